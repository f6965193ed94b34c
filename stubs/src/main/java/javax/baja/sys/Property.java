// Stand-in for the host's javax.baja.sys.Property: a slot of an options type with its default
// value. Its name is the name of the static field that holds it (see BUserOptions).
package javax.baja.sys;

public final class Property
{
  public Property(Object defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public Object getDefaultValue()
  {
    return defaultValue;
  }

  private final Object defaultValue;
}
