// Stand-in for the host's javax.baja.ui.pane.BEdgePane: a pane with a top widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  /**
   * Top is the only region here, so it replaces all the children.
   */
  public void setTop(BWidget top)
  {
    children.clear();
    children.add(top);
  }
}
