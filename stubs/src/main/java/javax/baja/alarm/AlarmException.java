// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

public class AlarmException extends Exception {}
