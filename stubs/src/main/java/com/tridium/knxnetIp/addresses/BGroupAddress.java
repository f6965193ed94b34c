// Stand-in for the KNX driver's group address: parses the three written forms of a KNX group
// address, "main/middle/sub" (0-31/0-7/0-255), "main/sub" (0-31/0-2047) and a plain number
// (0-65535), into its 16-bit value.
package com.tridium.knxnetIp.addresses;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;

public final class BGroupAddress
  extends BObject
{
  /**
   * Throws IllegalArgumentException for anything that is not a group address.
   */
  public static BGroupAddress make(String s)
  {
    String[] parts = TextUtil.split(s, '/');
    if (parts.length == 3)
      return new BGroupAddress(part(parts[0], 31) << 11 | part(parts[1], 7) << 8 | part(parts[2], 255), 0);
    if (parts.length == 2)
      return new BGroupAddress(part(parts[0], 31) << 11 | part(parts[1], 2047), 1);
    return new BGroupAddress(part(s, 65535), 2);
  }

  private static int part(String s, int max)
  {
    if (!s.matches("[0-9]{1,5}") || Integer.parseInt(s) > max)
      throw new IllegalArgumentException("Not a KNX group address part (0-" + max + "): '" + s + "'");
    return Integer.parseInt(s);
  }

  private BGroupAddress(int address, int style)
  {
    this.address = address;
    this.style = style;
  }

  public int getAddress()
  {
    return address;
  }

  /**
   * The written form: threeLevel, twoLevel or free.
   */
  public BDynamicEnum getStyle()
  {
    return BDynamicEnum.make(style, STYLES);
  }

  private static final BEnumRange STYLES = BEnumRange.make(new String[] { "threeLevel", "twoLevel", "free" });

  private final int address;
  private final int style;
}
