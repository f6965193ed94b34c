// Stand-in for the KNX driver's project import pane: only its time stamp helper, which the module
// uses to name backups.
package com.tridium.knxnetIp.wb;

import java.text.SimpleDateFormat;
import java.util.Date;
import javax.baja.sys.BAbsTime;
import javax.baja.ui.pane.BEdgePane;

public class BImportEtsProjectFilePane
  extends BEdgePane
{
  /**
   * Appends the local date and time as "yyyy-MM-dd HH:mm:ss".
   */
  public static void appendTime(StringBuffer sb, BAbsTime time)
  {
    sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time.getMillis())));
  }
}
