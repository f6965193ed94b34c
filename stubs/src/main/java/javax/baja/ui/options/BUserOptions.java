// Stand-in for the host's javax.baja.ui.options.BUserOptions: string options, each named after the
// static field that holds its Property, kept in "!options/<type name>.properties" under the home
// folder once loaded through the OptionsManager.
package javax.baja.ui.options;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;

public class BUserOptions
  extends BObject
{
  protected static Property newProperty(int flags, Object defaultValue, Object facets)
  {
    return new Property(defaultValue);
  }

  public String getString(Property property)
  {
    String value = values.get(property);
    return (value != null) ? value : (String)property.getDefaultValue();
  }

  public void setString(Property property, String value, Object context)
  {
    values.put(property, value);
  }

  /**
   * Writes the options file; an instance that was not loaded through the OptionsManager has none.
   */
  public void save()
    throws Exception
  {
    if (typeName == null) return;
    Properties file = new Properties();
    for (Map.Entry<String, Property> p : properties().entrySet())
      file.setProperty(p.getKey(), getString(p.getValue()));
    try (OutputStream out = BFileSystem.INSTANCE.makeFile(filePath()).getOutputStream())
    {
      file.store(out, null);
    }
  }

  void load(String typeName)
    throws Exception
  {
    this.typeName = typeName;
    BIFile options = BFileSystem.INSTANCE.findFile(filePath());
    if (!options.getStore().isFile()) return;
    Properties file = new Properties();
    try (InputStream in = options.getInputStream())
    {
      file.load(in);
    }
    for (Map.Entry<String, Property> p : properties().entrySet())
      if (file.getProperty(p.getKey()) != null) values.put(p.getValue(), file.getProperty(p.getKey()));
  }

  private FilePath filePath()
  {
    return new FilePath("!options/" + typeName + ".properties");
  }

  /**
   * The properties of this options type, by the names of the static fields that hold them.
   */
  private Map<String, Property> properties()
    throws IllegalAccessException
  {
    Map<String, Property> found = new HashMap<String, Property>();
    for (Field field : getClass().getFields())
      if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof Property)
        found.put(field.getName(), (Property)field.get(null));
    return found;
  }

  private final Map<Property, String> values = new HashMap<Property, String>();
  private String typeName;
}
