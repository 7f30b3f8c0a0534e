// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm;

/** What happened to an alarm sent back to the alarm service. */
public enum AlarmActionEnum { ACKED, FORCE_CLEARED }
