// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public interface Cursor<T> extends AutoCloseable {
  boolean next();
  T get();
  void close();
}
