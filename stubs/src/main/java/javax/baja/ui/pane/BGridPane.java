// Stand-in for the host's javax.baja.ui.pane.BGridPane: widgets in a grid, printed in the order
// they were added.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns)
  {
  }

  public void add(String name, BWidget child)
  {
    children.add(child);
  }
}
