// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BDynamicEnum extends BEnum {
  private final int ordinal;
  private final BEnumRange range;

  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range == null ? BEnumRange.DEFAULT : range; }

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }
  public static BDynamicEnum make(int ordinal) { return make(ordinal, null); }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return range.getTag(ordinal); }
  public BEnumRange getRange() { return range; }
  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum) o).ordinal == ordinal && ((BDynamicEnum) o).range.equals(range); }
  public BObject decodeFromString(String s) { return range.get(s); }

  public static final BDynamicEnum DEFAULT = make(0);
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);
  public Type getType() { return TYPE; }
}
