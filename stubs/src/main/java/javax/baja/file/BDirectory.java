// Stand-in for the host's javax.baja.file.BDirectory: lists a folder of the local disk.
package javax.baja.file;

import java.io.File;
import java.util.Arrays;
import javax.baja.sys.BObject;

public final class BDirectory
  extends BObject
{
  public BDirectory(File store)
  {
    this.store = store;
  }

  /**
   * The folder's entries, sorted by name.
   */
  public BIFile[] listFiles()
  {
    File[] files = store.listFiles();
    if (files == null) return new BIFile[0];
    Arrays.sort(files);
    BIFile[] result = new BIFile[files.length];
    for (int i = 0; i < files.length; i++)
      result[i] = new BLocalFile(files[i]);
    return result;
  }

  private final File store;
}
