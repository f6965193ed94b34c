// Stand-in for the host's javax.baja.ui.BWidget: the base of the console host's widgets. A widget
// keeps its children so that the console dialog (BDialog) can print them and hand them a choice.
package javax.baja.ui;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BObject;

public class BWidget
  extends BObject
{
  /**
   * The application the host's start made, or null.
   */
  public static BWidgetApplication getApplication()
  {
    return application;
  }

  /**
   * Prints the widget in the console dialog: here its children, in order.
   */
  public void print(PrintStream out)
  {
    for (BWidget child : children)
      child.print(out);
  }

  /**
   * Takes the number of an entry that the user typed in the console dialog: here its children do.
   */
  public void select(int index)
  {
    for (BWidget child : children)
      child.select(index);
  }

  protected final List<BWidget> children = new ArrayList<BWidget>();

  static BWidgetApplication application;
}
