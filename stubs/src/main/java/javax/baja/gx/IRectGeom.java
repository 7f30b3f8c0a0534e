// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

public interface IRectGeom {
  double x();
  double y();
  double width();
  double height();
}
