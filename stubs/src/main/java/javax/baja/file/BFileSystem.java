// Stand-in for the host's javax.baja.file.BFileSystem: the host's file system on the local disk.
// '!' at the start of a path is the home folder named by the system property baja.home (default
// the working directory), read at each call.
package javax.baja.file;

import java.io.File;
import java.io.IOException;

public final class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem()
  {
  }

  /**
   * Never null: a missing path is simply not a directory.
   */
  public BIFile findFile(FilePath path)
  {
    return new BLocalFile(pathToLocalFile(path));
  }

  public File pathToLocalFile(FilePath path)
  {
    String body = path.getBody();
    if (!body.startsWith("!")) return new File(body);
    return new File(System.getProperty("baja.home", System.getProperty("user.dir")), body.substring(1));
  }

  /**
   * Creates the file, and any missing parent folders, unless it exists.
   */
  public BIFile makeFile(FilePath path)
    throws IOException
  {
    File file = pathToLocalFile(path);
    File parent = file.getAbsoluteFile().getParentFile();
    if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create folder " + parent);
    file.createNewFile();
    return new BLocalFile(file);
  }
}
