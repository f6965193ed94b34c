// Stand-in for the host's javax.baja.naming.BOrd: resolves "local:|module://<module>/<path>" to a
// read-only file that reads the class-path resource <path>, as the module's own files are.
package javax.baja.naming;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.file.BIFile;
import javax.baja.sys.BObject;

public final class BOrd
{
  public static BOrd make(String s)
  {
    return new BOrd(s);
  }

  private BOrd(String s)
  {
    this.s = s;
  }

  /**
   * This stub resolves only module ords: it skips the scheme and the module name and reads a
   * class-path resource, whereas the host resolves each scheme in the ord.
   */
  public BObject get()
  {
    String modulePath = s.substring(s.indexOf(MODULE) + MODULE.length());
    String resource = modulePath.substring(modulePath.indexOf('/') + 1);
    return new ModuleFile(resource);
  }

  private static final class ModuleFile
    extends BObject
    implements BIFile
  {
    ModuleFile(String resource)
    {
      this.resource = resource;
    }

    public boolean isDirectory()
    {
      return false;
    }

    public File getStore()
    {
      return null;
    }

    public String getFileName()
    {
      return resource.substring(resource.lastIndexOf('/') + 1);
    }

    public InputStream getInputStream()
      throws IOException
    {
      InputStream in = BOrd.class.getClassLoader().getResourceAsStream(resource);
      if (in == null) throw new FileNotFoundException("module file " + resource);
      return in;
    }

    public OutputStream getOutputStream()
      throws IOException
    {
      throw new IOException("module file " + resource + " is read-only");
    }

    private final String resource;
  }

  private static final String MODULE = "module://";

  private final String s;
}
