// Stand-in for the host's javax.baja.xml.XWriter: writes XML as UTF-8 to a stream, plain or as a
// zip holding one entry, file.xml.
package javax.baja.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XWriter
{
  public XWriter(OutputStream out)
  {
    this.out = out;
  }

  /**
   * Must be set before anything is written.
   */
  public void setZipped(boolean zipped)
  {
    this.zipped = zipped;
  }

  /**
   * Writes the XML declaration.
   */
  public void prolog()
  {
    write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
  }

  public void close()
  {
    try
    {
      writer().close();
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }

  XWriter write(String s)
  {
    try
    {
      writer().write(s);
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
    return this;
  }

  /**
   * Writes an attribute value: markup characters and control characters as references.
   */
  XWriter escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '"') sb.append("&quot;");
      else if (c < 0x20) sb.append("&#x").append(Integer.toHexString(c)).append(';');
      else sb.append(c);
    }
    return write(sb.toString());
  }

  private Writer writer()
    throws IOException
  {
    if (writer == null)
    {
      OutputStream target = out;
      if (zipped)
      {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("file.xml"));
        target = zip;
      }
      writer = new BufferedWriter(new OutputStreamWriter(target, StandardCharsets.UTF_8));
    }
    return writer;
  }

  private final OutputStream out;
  private boolean zipped;
  private Writer writer;
}
