// Stand-in for the host's javax.baja.ui.BDialog: console dialogs. They print to System.out and
// read the answer one line at a time straight from System.in: a number chooses that entry of the
// content, "ok" or an empty line answers OK, "cancel" answers Cancel, and the end of the input
// answers Cancel, so nothing waits when there is no standard input.
package javax.baja.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BDialog
{
  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final String ERROR_ICON = "error";

  public static int open(BWidget owner, String title, BWidget content, int buttons)
  {
    System.out.println("--- " + title + " ---");
    content.print(System.out);
    return answer(content);
  }

  public static int open(BWidget owner, String title, String message, int buttons, String icon, Throwable exception)
  {
    System.out.println("--- " + title + " ---");
    System.out.println(message);
    System.out.println(exception.getClass().getName() + ": " + exception.getMessage());
    return answer(null);
  }

  public static void info(BWidget owner, String title, String message)
  {
    System.out.println("--- " + title + " ---");
    System.out.println(message);
  }

  private static int answer(BWidget content)
  {
    while (true)
    {
      System.out.print((content == null) ? "ok or cancel: " : "number, ok or cancel: ");
      System.out.flush();
      String line = readLine();
      if (line == null)
      {
        System.out.println();
        return CANCEL;
      }
      line = line.trim();
      if (line.isEmpty() || line.equalsIgnoreCase("ok")) return OK;
      if (line.equalsIgnoreCase("cancel")) return CANCEL;
      if (content != null && line.matches("[0-9]{1,9}"))
      {
        content.select(Integer.parseInt(line));
        content.print(System.out);
      }
    }
  }

  /**
   * One line from System.in, read a byte at a time so that nothing is read ahead; null at the end
   * of the input.
   */
  private static String readLine()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try
    {
      for (int b = System.in.read(); b != '\n'; b = System.in.read())
      {
        if (b < 0) return (bytes.size() == 0) ? null : bytes.toString();
        bytes.write(b);
      }
    }
    catch (IOException e) { return null; }
    return bytes.toString();
  }

  private BDialog()
  {
  }
}
