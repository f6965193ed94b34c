// Stand-in for the host's javax.baja.sys.BAbsTime: an instant, in milliseconds since the epoch.
package javax.baja.sys;

public final class BAbsTime
  extends BObject
{
  /**
   * Now.
   */
  public static BAbsTime make()
  {
    return new BAbsTime(System.currentTimeMillis());
  }

  private BAbsTime(long millis)
  {
    this.millis = millis;
  }

  public long getMillis()
  {
    return millis;
  }

  /**
   * The millisecond within the second, 0 to 999.
   */
  public int getMillisecond()
  {
    return (int)(millis % 1000);
  }

  private final long millis;
}
