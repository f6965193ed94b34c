// Stand-in for the host's javax.baja.sys.Type: knows the class it describes, to make instances,
// and its name, which names the options file of an options type.
package javax.baja.sys;

public final class Type
{
  Type(Class<?> typeClass)
  {
    this.typeClass = typeClass;
  }

  public Class<?> getTypeClass()
  {
    return typeClass;
  }

  /**
   * The class name without its "B" prefix, e.g. "StationConverterOptions".
   */
  public String getTypeName()
  {
    String name = typeClass.getSimpleName();
    return name.startsWith("B") ? name.substring(1) : name;
  }

  private final Class<?> typeClass;
}
