// Stand-in for the host's javax.baja.workbench.BWbShell: the owner of the dialogs a tool opens.
// Its main is the console host's start: it does what the host does when a user picks a tool.
package javax.baja.workbench;

import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetApplication;
import javax.baja.workbench.tool.BWbTool;

public class BWbShell
  extends BWidget
{
  /**
   * Makes the widget application, makes the tool class named by args[0] and invokes it.
   */
  public static void main(String[] args)
    throws Exception
  {
    new BWidgetApplication();
    BWbTool tool = (BWbTool)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    tool.invoke(new BWbShell());
  }
}
