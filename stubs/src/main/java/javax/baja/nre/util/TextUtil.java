// Stand-in for the host's javax.baja.nre.util.TextUtil: the string helpers the module calls.
package javax.baja.nre.util;

import java.util.regex.Pattern;

public final class TextUtil
{
  /**
   * Replaces every occurrence of from with to.
   */
  public static String replace(String s, String from, String to)
  {
    return s.replace(from, to);
  }

  /**
   * Splits at each separator, keeping empty parts: "/a/b" gives "", "a" and "b".
   */
  public static String[] split(String s, char separator)
  {
    return s.split(Pattern.quote(String.valueOf(separator)), -1);
  }

  /**
   * Pads s with leading zeros to width characters: "7" and 3 give "007".
   */
  public static String padZeros(String s, int width)
  {
    StringBuilder sb = new StringBuilder(s);
    while (sb.length() < width) sb.insert(0, '0');
    return sb.toString();
  }

  private TextUtil()
  {
  }
}
