// Stand-in for the host's javax.baja.file.BIFile: a file or folder of the host's file system.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFile
{
  public boolean isDirectory();

  /**
   * The local file behind this one, which a BDirectory lists.
   */
  public File getStore();

  public String getFileName();

  public InputStream getInputStream()
    throws IOException;

  public OutputStream getOutputStream()
    throws IOException;
}
