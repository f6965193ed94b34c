// Stand-in for the host's javax.baja.ui.BLabel: a text, printed by the console dialog.
package javax.baja.ui;

import java.io.PrintStream;

public class BLabel
  extends BWidget
{
  public BLabel(String text)
  {
    this.text = text;
  }

  public void print(PrintStream out)
  {
    out.println(text);
  }

  private final String text;
}
