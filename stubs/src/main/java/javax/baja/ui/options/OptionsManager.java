// Stand-in for the host's options manager: loads an options type from its file under the home
// folder.
package javax.baja.ui.options;

import javax.baja.sys.Type;

public final class OptionsManager
{
  /**
   * An instance of that options type, with its values read from its options file.
   */
  public BUserOptions load(Type type)
  {
    try
    {
      BUserOptions options = (BUserOptions)type.getTypeClass().getDeclaredConstructor().newInstance();
      options.load(type.getTypeName());
      return options;
    }
    catch (Exception e) { throw new IllegalStateException("Cannot load the options " + type.getTypeName(), e); }
  }
}
