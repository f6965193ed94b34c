// Part of the stand-in host: a BIFile over a local java.io.File.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.sys.BObject;

final class BLocalFile
  extends BObject
  implements BIFile
{
  BLocalFile(File file)
  {
    this.file = file;
  }

  public boolean isDirectory()
  {
    return file.isDirectory();
  }

  public File getStore()
  {
    return file;
  }

  public String getFileName()
  {
    return file.getName();
  }

  public InputStream getInputStream()
    throws IOException
  {
    return new FileInputStream(file);
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return new FileOutputStream(file);
  }

  private final File file;
}
