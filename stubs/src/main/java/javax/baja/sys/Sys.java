// Stand-in for the host's javax.baja.sys.Sys: gives the Type of a class.
package javax.baja.sys;

public final class Sys
{
  public static Type loadType(Class<?> typeClass)
  {
    return new Type(typeClass);
  }

  private Sys()
  {
  }
}
