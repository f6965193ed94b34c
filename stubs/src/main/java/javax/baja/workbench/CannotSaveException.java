// Stand-in for the host's javax.baja.workbench.CannotSaveException: an editor's value cannot be
// saved.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
}
