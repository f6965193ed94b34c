// Stand-in for the host's javax.baja.ui.BWidgetApplication: the application the host's start
// makes; making it makes it BWidget.getApplication(). It keeps the user options.
package javax.baja.ui;

import javax.baja.sys.BObject;
import javax.baja.ui.options.OptionsManager;

public class BWidgetApplication
  extends BObject
{
  public BWidgetApplication()
  {
    BWidget.application = this;
  }

  public OptionsManager getOptionsManager()
  {
    return optionsManager;
  }

  private final OptionsManager optionsManager = new OptionsManager();
}
