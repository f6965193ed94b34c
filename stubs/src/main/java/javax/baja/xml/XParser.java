// Stand-in for the host's javax.baja.xml.XParser: reads an XML document, plain or zipped (a zip
// holding one XML entry), with the JDK's SAX parser, into XElems that know their line.
package javax.baja.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

public final class XParser
{
  public static XParser make(File file)
    throws IOException
  {
    return make(new FileInputStream(file));
  }

  public static XParser make(InputStream in)
  {
    return new XParser(in);
  }

  private XParser(InputStream in)
  {
    this.in = in;
  }

  /**
   * Reads the document and gives its root element.
   */
  public XElem parse()
    throws Exception
  {
    InputStream input = new BufferedInputStream(in);
    try
    {
      input.mark(2);
      boolean zipped = input.read() == 'P' && input.read() == 'K';
      input.reset();
      if (zipped)
      {
        ZipInputStream zip = new ZipInputStream(input);
        if (zip.getNextEntry() == null) throw new IOException("The zip holds no XML file");
        input = zip;
      }
      Handler handler = new Handler();
      SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
      return handler.root;
    }
    finally
    {
      input.close();
    }
  }

  /**
   * Character data is not handled here, so text between tags is dropped, unlike the host's parser,
   * which keeps it as the element's text content.
   */
  private static final class Handler
    extends DefaultHandler
  {
    public void setDocumentLocator(Locator locator)
    {
      this.locator = locator;
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs)
    {
      XElem elem = new XElem(qName);
      elem.line = locator.getLineNumber();
      for (int i = 0; i < attrs.getLength(); i++)
        elem.addAttr(attrs.getQName(i), attrs.getValue(i));
      if (open.isEmpty()) root = elem;
      else open.peek().addContent(elem);
      open.push(elem);
    }

    public void endElement(String uri, String localName, String qName)
    {
      open.pop();
    }

    private Locator locator;
    private XElem root;
    private final Deque<XElem> open = new ArrayDeque<XElem>();
  }

  private final InputStream in;
}
