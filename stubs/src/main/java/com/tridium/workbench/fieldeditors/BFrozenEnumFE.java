// Stand-in for the workbench's field editor of an enum whose range is fixed: the console dialog
// prints its tags, unescaped and numbered from 0 with the chosen one marked, and a number typed
// there chooses that entry.
package com.tridium.workbench.fieldeditors;

import java.io.PrintStream;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;

public class BFrozenEnumFE
  extends BWidget
{
  /**
   * Takes a BDynamicEnum.
   */
  public void loadValue(BObject value)
  {
    this.value = (BDynamicEnum)value;
  }

  /**
   * A BDynamicEnum in the same range, at the ordinal the user chose.
   */
  public BObject saveValue()
  {
    return value;
  }

  public void print(PrintStream out)
  {
    for (int i = 0; i < value.getRange().size(); i++)
      out.println(((i == value.getOrdinal()) ? "* " : "  ") + i + " " + SlotPath.unescape(value.getRange().getTag(i)));
  }

  public void select(int index)
  {
    if (index < value.getRange().size()) value = BDynamicEnum.make(index, value.getRange());
  }

  private BDynamicEnum value;
}
