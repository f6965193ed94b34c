// Stand-in for the host's javax.baja.file.FileUtil: moves a local file.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil
{
  public static void move(File from, File to)
    throws IOException
  {
    Files.move(from.toPath(), to.toPath());
  }

  private FileUtil()
  {
  }
}
