/*
 * Builds a pane where the user picks one entry under the stations directory and reads the chosen
 * name back. getStationsEnum turns the directory listing into an enum of escaped names with one
 * entry preselected. The one-argument constructor loads that enum into a frozen enum editor and
 * lays it out beside a label. getStationConverterOptions then saves the editor value and unescapes
 * its tag.
 */
package com.tridium.knxStationConverter;

import com.tridium.workbench.fieldeditors.BFrozenEnumFE;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;

public final class BStationConverterOptionsPane
  extends BEdgePane
{
  public class StationConverterOptions
  {
    public String stationName;
  }
  
  public StationConverterOptions getStationConverterOptions()
    throws CannotSaveException, Exception
  {
    StationConverterOptions sco = new StationConverterOptions();
    // The cast expects the editor to hold the enum loaded by the one-argument constructor.
    BDynamicEnum de = (BDynamicEnum)station.saveValue();
    String tag = de.getTag();

    // Tags were built with SlotPath.escape in getStationsEnum, so unescaping gives back the
    // original file name.
    sco.stationName = SlotPath.unescape(tag);
    
    return sco;
  }
  
  public static final BDynamicEnum getStationsEnum(String stationPreselected)
  {
    Array<String> stationNames = new Array<String>(String.class);
    int selectedOrdinal = 0;
    
    BIFile stationsF = BFileSystem.INSTANCE.findFile(STATIONS_FILE_PATH);
    
    // If the path is not a directory, the enum has an empty range and ordinal 0.
    if (stationsF.isDirectory())
    {
      BIFile[] stations = new BDirectory(stationsF.getStore()).listFiles();
      
      for (int i = 0; i < stations.length; i++)
      {
        String s = stations[i].getFileName();
        
        // The raw name is compared before escaping, and size() is the index the next add will
        // take. For example, with "a" then "b" and "b" preselected, the ordinal is 1. With no
        // match, the first entry stays selected.
        if (s.equals(stationPreselected))
          selectedOrdinal = stationNames.size(); 

        stationNames.add(SlotPath.escape(s));
      }
    }
    
    return BDynamicEnum.make(
      selectedOrdinal,
      BEnumRange.make(
        stationNames.trim()));
  }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  private void initialize()
  {
    stationFileLabel = new BLabel("Station to convert:");
    station = new BFrozenEnumFE();
  }
  
  public BStationConverterOptionsPane()
  {
    initialize();
  }

  public BStationConverterOptionsPane(String selectedStation)
  {
    initialize();

    station.loadValue(getStationsEnum(selectedStation));

    // Two columns place the label and the editor on one row.
    BGridPane comp = new BGridPane(2);
    comp.add("stationFileLabel", stationFileLabel);
    comp.add("station", station);
    this.setTop(comp);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationConverterOptionsPane.class);

////////////////////////////////////////////////////////////////
// Class Initialization
////////////////////////////////////////////////////////////////
  
  private BLabel stationFileLabel;
  private BFrozenEnumFE station;

  private final static FilePath STATIONS_FILE_PATH = new FilePath("!stations");
}
