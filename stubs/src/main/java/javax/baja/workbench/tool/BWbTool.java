// Stand-in for the host's javax.baja.workbench.tool.BWbTool: a tool that the user picks in the
// workbench; the host calls invoke.
package javax.baja.workbench.tool;

import javax.baja.sys.BObject;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;

public abstract class BWbTool
  extends BObject
{
  public abstract CommandArtifact invoke(BWbShell shell)
    throws Exception;
}
