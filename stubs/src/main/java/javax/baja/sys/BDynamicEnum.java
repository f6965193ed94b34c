// Stand-in for the host's javax.baja.sys.BDynamicEnum: an ordinal in a range of tags.
package javax.baja.sys;

public final class BDynamicEnum
  extends BObject
{
  public static BDynamicEnum make(int ordinal, BEnumRange range)
  {
    return new BDynamicEnum(ordinal, range);
  }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  public int getOrdinal()
  {
    return ordinal;
  }

  public BEnumRange getRange()
  {
    return range;
  }

  /**
   * The range's tag at this ordinal.
   */
  public String getTag()
  {
    return range.getTag(ordinal);
  }

  private final int ordinal;
  private final BEnumRange range;
}
