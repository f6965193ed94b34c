// Stand-in for the host's javax.baja.nre.util.Array: a growable list whose trim() gives a real
// array of the element class, so callers can cast it (e.g. to XElem[]).
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Array<T>
{
  public Array(Class<T> elementClass)
  {
    this.elementClass = elementClass;
  }

  public void add(T value)
  {
    list.add(value);
  }

  public void addAll(T[] values)
  {
    list.addAll(Arrays.asList(values));
  }

  public void clear()
  {
    list.clear();
  }

  public int size()
  {
    return list.size();
  }

  @SuppressWarnings("unchecked")
  public T[] trim()
  {
    return list.toArray((T[])java.lang.reflect.Array.newInstance(elementClass, list.size()));
  }

  private final Class<T> elementClass;
  private final List<T> list = new ArrayList<T>();
}
