// Stand-in for the host's javax.baja.file.FilePath: a path in the host's file system, e.g.
// "!stations/Site/config.bog", where '!' is the host's home folder (see BFileSystem).
package javax.baja.file;

public final class FilePath
{
  public FilePath(String body)
  {
    this.body = body;
  }

  /**
   * The path text as given.
   */
  public String getBody()
  {
    return body;
  }

  private final String body;
}
