// Stand-in for the host's javax.baja.sys.BEnumRange: tags with the ordinals 0 to n-1.
package javax.baja.sys;

public final class BEnumRange
  extends BObject
{
  public static BEnumRange make(String[] tags)
  {
    return new BEnumRange(tags.clone());
  }

  private BEnumRange(String[] tags)
  {
    this.tags = tags;
  }

  public int size()
  {
    return tags.length;
  }

  public String getTag(int ordinal)
  {
    return tags[ordinal];
  }

  private final String[] tags;
}
