// Stand-in for the host's javax.baja.xml.XElem: an XML element with its attributes in document
// order, its child elements, and the line the parser read it from.
package javax.baja.xml;

import java.util.ArrayList;
import java.util.List;

public class XElem
{
  public XElem()
  {
  }

  public XElem(String name)
  {
    this.name = name;
  }

////////////////////////////////////////////////////////////////
// Name
////////////////////////////////////////////////////////////////

  public String ns()
  {
    return ns;
  }

  public void setNs(String ns)
  {
    this.ns = ns;
  }

  public String name()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * The line the parser read this element from, or 0 for an element made in code.
   */
  public int line()
  {
    return line;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public int attrSize()
  {
    return attrNames.size();
  }

  public String attrName(int index)
  {
    return attrNames.get(index);
  }

  public String attrValue(int index)
  {
    return attrValues.get(index);
  }

  /**
   * The index of the named attribute, or -1 when it is absent.
   */
  public int attrIndex(String name)
  {
    return attrNames.indexOf(name);
  }

  public void addAttr(String name, String value)
  {
    attrNames.add(name);
    attrValues.add(value);
  }

  /**
   * Replaces the named attribute's value, or appends the attribute.
   */
  public void setAttr(String name, String value)
  {
    int index = attrIndex(name);
    if (index < 0) addAttr(name, value);
    else setAttr(index, value);
  }

  public void setAttr(int index, String value)
  {
    attrValues.set(index, value);
  }

  public void removeAttr(String name)
  {
    int index = attrIndex(name);
    if (index < 0) return;
    attrNames.remove(index);
    attrValues.remove(index);
  }

////////////////////////////////////////////////////////////////
// Content
////////////////////////////////////////////////////////////////

  public XElem[] elems()
  {
    return content.toArray(new XElem[content.size()]);
  }

  /**
   * The direct children with this name.
   */
  public XElem[] elems(String name)
  {
    List<XElem> found = new ArrayList<XElem>();
    for (XElem e : content)
      if (e.name.equals(name)) found.add(e);
    return found.toArray(new XElem[found.size()]);
  }

  public void addContent(XElem child)
  {
    content.add(child);
  }

  public void addContent(int index, XElem child)
  {
    content.add(index, child);
  }

  /**
   * Does nothing for null or an element that is not a child.
   */
  public void removeContent(XElem child)
  {
    int index = contentIndex(child);
    if (index >= 0) content.remove(index);
  }

  public void replaceContent(int index, XElem child)
  {
    content.set(index, child);
  }

  /**
   * The index of this very child, or -1 when it is absent.
   */
  public int contentIndex(XElem child)
  {
    for (int i = 0; i < content.size(); i++)
      if (content.get(i) == child) return i;
    return -1;
  }

////////////////////////////////////////////////////////////////
// Copy and Write
////////////////////////////////////////////////////////////////

  /**
   * The name and attributes, without children.
   */
  public XElem copy()
  {
    XElem copy = new XElem(name);
    copy.ns = ns;
    copy.attrNames.addAll(attrNames);
    copy.attrValues.addAll(attrValues);
    return copy;
  }

  /**
   * The whole subtree.
   */
  public XElem deepcopy()
  {
    XElem copy = copy();
    for (XElem e : content)
      copy.content.add(e.deepcopy());
    return copy;
  }

  /**
   * Writes the element, its attributes and its children, one element a line, indented.
   */
  public void write(XWriter out)
  {
    write(out, "");
  }

  private void write(XWriter out, String indent)
  {
    String qname = (ns == null) ? name : ns + ":" + name;
    out.write(indent).write("<").write(qname);
    for (int i = 0; i < attrSize(); i++)
      out.write(" ").write(attrName(i)).write("=\"").escape(attrValue(i)).write("\"");
    if (content.isEmpty())
    {
      out.write("/>\n");
      return;
    }
    out.write(">\n");
    for (XElem e : content)
      e.write(out, indent + "  ");
    out.write(indent).write("</").write(qname).write(">\n");
  }

  int line;
  private String ns;
  private String name;
  private final List<String> attrNames = new ArrayList<String>();
  private final List<String> attrValues = new ArrayList<String>();
  private final List<XElem> content = new ArrayList<XElem>();
}
