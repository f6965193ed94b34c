/*
 * Keeps the name of the last station converted as a user option, and hands out one shared options
 * object that make() creates on its first call and returns from then on.
 */
package com.tridium.knxStationConverter;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetApplication;
import javax.baja.ui.options.BUserOptions;

public final class BStationConverterOptions
  extends BUserOptions
{
  public final String getLastStationConverted() { return getString(lastStationConverted); }
  public final void setLastStationConverted(String v) { setString(lastStationConverted, v, null); }
  
  /**
   * Default is the empty string, so the getter returns "" until a station name has been set.
   */
  public static final Property lastStationConverted = newProperty(1, "", null);
  
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationConverterOptions.class);
  
  /**
   * The instance is cached in the static field, so later calls skip loading. When a widget
   * application is running, the options come from its options manager. Otherwise a plain
   * unparented instance is made.
   */
  public static final BStationConverterOptions make()
  {
    if (options == null)
    {
      // Try to get options from BWidgetApplication
      BWidgetApplication wa = BWidget.getApplication();
    
      if (wa != null)
      {
        options = (BStationConverterOptions)wa.getOptionsManager().load(TYPE);
      }
      else
      {
        // Create a new, unparented instance
        options = new BStationConverterOptions();
      }
    }
    
    return options;
  }
  
  ////////////////////////////////////////////////////////////////
// Class Initialization
////////////////////////////////////////////////////////////////
  
  private static BStationConverterOptions options;
}
