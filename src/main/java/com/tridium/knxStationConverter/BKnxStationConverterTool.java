/*
 * Converts a station's config.bog, parsed into an XML element tree. It either turns an EIB driver
 * layout into a KNX layout or updates an older KNX layout, then writes the result back as a zipped
 * bog. invoke stores the shell and runs convertStation, which loops on an options dialog and hands
 * the chosen station to convertStationFile. That method picks a branch by which network element it
 * finds, runs transformEibStationToKnx and/or transformKnxStationToPropsVer29 on the same tree in
 * place, and writes plain XML snapshots plus the final file. All lookups go through a small path
 * matcher (findElements, findChildElements, findAllElements) that understands only child steps
 * with a single attribute test, and one conversion shares the lastDeviceId counter and a handle
 * counter.
 */
package com.tridium.knxStationConverter;

import com.tridium.knxnetIp.addresses.BGroupAddress;
import com.tridium.knxnetIp.wb.BImportEtsProjectFilePane;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.FileUtil;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.tool.BWbTool;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

/**
 * BKnxStationConverterTool is a workbench tool designed to convert EIB
 * Stations to KNX Stations.
 * <p>
 * In particular, the conversion involves:
 * <ul>
 * <li>converting EIB components to KNX components
 * <li>converting demux types and actions to KNX names
 * <li>converting EIB Device and Device Folders to KNX components
 * <li>converting EIB Points and Point Folders to KNX components
 * <li>adding an "Installation" reference to each Device beneath a Network.
 * <li>converting GA addressing from string representation to integer
 * represention
 * <li>converting data types to a representation that matches the new Data
 * Value enumeration
 * </ul>
 * <p>
 * Additionally, KnxStationConverterTool is capable of converting from an
 * <b>earlier</b> "Properties Version" version of a KNX Station to
 * the <b>latest</b> "Properties Version".
 */
public final class BKnxStationConverterTool
  extends BWbTool
{

  /**
   * Type handle for this tool class; getType returns it so the framework sees each instance as
   * this registered type.
   */
  public static final Type TYPE = Sys.loadType(BKnxStationConverterTool.class);

  public final Type getType()
  {
    return TYPE;
  }

  // Standard KNX proxy extension display names, stripped from point name maps
  private static final String[] KNX_STANDARD_PROXY_EXT_DISPLAY_NAMES = new String[] {
    "emergencyActive=%lexicon(knxnetIp:boolean.emergencyActive)%;", "emergencyInactive=%lexicon(knxnetIp:boolean.emergencyInactive)%;", "emergencyAuto=%lexicon(knxnetIp:boolean.emergencyAuto)%;",
    "active=%lexicon(knxnetIp:boolean.active)%;", "inactive=%lexicon(knxnetIp:boolean.inactive)%;", "auto=%lexicon(knxnetIp:boolean.auto)%;", "set=%lexicon(knxnetIp:boolean.set)%;", "emergencyOverride=%lexicon(knxnetIp:enum.emergencyOverride)%;",
    "emergencyAuto=%lexicon(knxnetIp:enum.emergencyAuto)%;", "override=%lexicon(knxnetIp:enum.override)%;", "auto=%lexicon(knxnetIp:enum.auto)%;", "set=%lexicon(knxnetIp:enum.set)%;", "emergencyOverride=%lexicon(knxnetIp:numeric.emergencyOverride)%;",
    "emergencyAuto=%lexicon(knxnetIp:numeric.emergencyAuto)%;", "override=%lexicon(knxnetIp:numeric.override)%;", "auto=%lexicon(knxnetIp:numeric.auto)%;", "set=%lexicon(knxnetIp:numeric.set)%;", "emergencyOverride=%lexicon(knxnetIp:string.emergencyOverride)%;",
    "emergencyAuto=%lexicon(knxnetIp:string.emergencyAuto)%;", "override=%lexicon(knxnetIp:string.override)%;", "auto=%lexicon(knxnetIp:string.auto)%;", "set=%lexicon(knxnetIp:string.set)%;"
  };

  /**
   * Demux element types that keep their eib: prefix after conversion; they are used only to find
   * the earliest one, which receives the module mapping.
   */
  private static final String[] DEMUX_TYPES = new String[] {
    "eib:Knx3ByteDemux", "eib:KnxBoilerModeDemux", "eib:KnxStatusWithModeDemux"
  };

  /**
   * Root under which station folders are resolved: input is read from <root>/<name>/config.bog and
   * EIB output goes to <root>/<name>_Knx/config.bog.
   */
  public static final String STATIONS_HOME = "!stations";

  private static final String STATION_CONVERTER_DIALOG_TITLE = "EIB to KNX Station Converter";

  /**
   * Used for both the KNX update result and the message shown when neither network type is found.
   */
  private static final String STATION_UPDATER_DIALOG_TITLE = "KNX Station Updater";

  /**
   * Template KNX station bundled with this module; it is parsed anew on each conversion and
   * supplies the LocalInterfaces structure that replaces the EIB link layer.
   */
  private static final BOrd DEFAULT_KNX_STATION_ORD = BOrd.make("local:|module://knxStationConverter/knx/knx_station.xml");

  /**
   * Parallel to KNX_ACTION_TYPES: transformPoint retypes an element of EIB_ACTION_TYPES[i] to
   * KNX_ACTION_TYPES[i], so both arrays must keep their 14 entries in the same order, e.g. index
   * 10 maps eib:KnxTriggerOffAction to knx:KnxSwitchOffAction.
   */
  private static final String[] EIB_ACTION_TYPES = new String[] {
    "eib:KnxCounterDecrementAction", "eib:KnxCounterIncrementAction", "eib:KnxCounterPresetAction", "eib:KnxCounterResetAction", "eib:KnxStepBreakAction", "eib:KnxStepDownAction", "eib:KnxStepUpAction",
    "eib:KnxSwitchControlAutoAction", "eib:KnxSwitchControlOffAction", "eib:KnxSwitchControlOnAction", "eib:KnxTriggerOffAction", "eib:KnxTriggerOnAction", "eib:KnxSetAction", "eib:KnxToggleAction"
  };

  /**
   * Besides being the rename targets, these types drive the properties-version cleanup, which
   * strips outdated properties from actions of each type.
   */
  private static final String[] KNX_ACTION_TYPES = new String[] {
    "knx:KnxCounterDecrementAction", "knx:KnxCounterIncrementAction", "knx:KnxCounterPresetAction", "knx:KnxCounterResetAction", "knx:KnxStepBreakAction", "knx:KnxStepDownAction", "knx:KnxStepUpAction",
    "knx:KnxSwitchControlAutoAction", "knx:KnxSwitchControlOffAction", "knx:KnxSwitchControlOnAction", "knx:KnxSwitchOffAction", "knx:KnxSwitchOnAction", "knx:KnxSwitchSetAction", "knx:KnxSwitchToggleAction"
  };

  /**
   * The KNX type is derived by replacing "eib:" with "knx:", e.g. eib:KnxEnumProxyExt becomes
   * knx:KnxEnumProxyExt, so every entry must carry the eib: prefix.
   */
  private static final String[] PROXY_EXT_TYPES = new String[] {
    "eib:KnxBooleanProxyExt", "eib:KnxEnumProxyExt", "eib:KnxNumericProxyExt", "eib:KnxStringProxyExt"
  };

  /**
   * Both transforms search the whole tree for each of these point types and then work on the
   * matching points' direct children.
   */
  private static final String[] POINT_TYPES = new String[] {
    "c:BooleanPoint", "c:BooleanWritable", "c:EnumPoint", "c:EnumWritable", "c:NumericPoint", "c:NumericWritable", "c:StringPoint", "c:StringWritable"
  };

  /**
   * The shell is stored before convertStation runs because every dialog opened during conversion
   * is parented on it; the tool returns no command artifact.
   */
  public final CommandArtifact invoke(BWbShell shell)
    throws Exception
  {
    this.shell = shell;
    convertStation();
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Lifecycle
  ////////////////////////////////////////////////////////////////

  public BKnxStationConverterTool()
  {
  }

  ////////////////////////////////////////////////////////////////
  // Conversion Logic
  ////////////////////////////////////////////////////////////////

  private final void convertStation()
    throws Exception
  {
    // Persistent options supply the last converted station name, which pre-fills the options pane.
    BStationConverterOptions scOptions = BStationConverterOptions.make();
    BStationConverterOptionsPane optionsPane = new BStationConverterOptionsPane(scOptions.getLastStationConverted());

    boolean bFinished = false;
    // The options dialog reopens until the user cancels or a conversion finishes; after a failure,
    // OK on the error dialog returns to the options dialog for another try and Cancel ends the
    // loop.
    while (!bFinished)
    {
      int dialogResult = BDialog.open(shell, STATION_CONVERTER_DIALOG_TITLE, optionsPane, BDialog.OK_CANCEL);
      if (dialogResult == BDialog.CANCEL) bFinished = true;
      else if (dialogResult == BDialog.OK)
      {
        try
        {
          BStationConverterOptionsPane.StationConverterOptions options = optionsPane.getStationConverterOptions();

          // save off the last converted station into persistent options
          scOptions.setLastStationConverted(options.stationName);
          // Saved before converting, so the chosen station is remembered even when the conversion
          // throws.
          scOptions.save();

          // Output name is the input plus "_Knx", e.g. "Plant" becomes "Plant_Knx"; only the EIB
          // branch writes there, while the KNX branch rewrites the input station's own file.
          convertStationFile(options.stationName, options.stationName + "_Knx");
          bFinished = true;
        }
        catch (Exception ex)
        {
          if (BDialog.open(shell, "Error converting Station", "Could not convert the selected Station.", BDialog.OK_CANCEL, BDialog.ERROR_ICON, ex) == BDialog.CANCEL)
          {
            bFinished = true;
          }
        }
      }
      else
      {
        // OK_CANCEL should yield only OK or CANCEL; any other value aborts the tool with an
        // exception out of invoke.
        throw new Exception("The \"" + STATION_CONVERTER_DIALOG_TITLE + "\" dialog returned a value (" + dialogResult + ") other than \"BDialog.OK\" (" + BDialog.OK + ") or \"BDialog.CANCEL\" ("
          + BDialog.CANCEL + ").");
      }
    }
  }

  /**
   * Reads the station tree and the template tree, then chooses EIB conversion, KNX update or a
   * "nothing to convert" message by which network sits directly under the driver container.
   */
  private final void convertStationFile(String inputStationName, String outputStationName)
    throws Exception
  {
    // e.g. station "Plant" resolves to "!stations/Plant/config.bog".
    FilePath stationFilePath = new FilePath(STATIONS_HOME + "/" + inputStationName + "/config.bog");

    // get the root station element
    XElem station = XParser.make(BFileSystem.INSTANCE.pathToLocalFile(stationFilePath)).parse();
    // get the root station element of a "default" KNX station
    XElem defaultStation = XParser.make(((BIFile)DEFAULT_KNX_STATION_ORD.get()).getInputStream()).parse();

    FilePath outputFilePath = new FilePath(STATIONS_HOME + "/" + outputStationName + "/config.bog");

    // check for the presence of an EIB network
    XElem eibNetworkElem = findElement(station, "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='eib:EibnetIpNetwork']");

    // findElement returns null for zero or several matches, so a station with two EIB networks is
    // not converted here and falls through to the KNX check.
    if (eibNetworkElem != null) // convert EIB -> KNX
    {
      // debug: write original EIB xml file
      FilePath eibOutputFilePath = new FilePath(TextUtil.replace(outputFilePath.getBody(), ".bog", "_eib.xml"));
      // The first of three unzipped snapshots, each named from the output path by swapping ".bog"
      // for a suffix (config_eib.xml, config_knx.xml, config_knx_29.xml), capturing the tree
      // before conversion, after the EIB transform and after the properties update.
      BIFile eibOutputIFile = BFileSystem.INSTANCE.makeFile(eibOutputFilePath);

      XWriter eibWriter = new XWriter(eibOutputIFile.getOutputStream());
      eibWriter.prolog();
      writeStation(station, eibWriter);
      eibWriter.close();

      // transform components and properties
      transformEibStationToKnx(station, defaultStation);

      // debug: write KNX xml file
      FilePath knxOutputFilePath = new FilePath(TextUtil.replace(outputFilePath.getBody(), ".bog", "_knx.xml"));
      BIFile knxOutputIFile = BFileSystem.INSTANCE.makeFile(knxOutputFilePath);

      XWriter knxWriter = new XWriter(knxOutputIFile.getOutputStream());
      knxWriter.prolog();
      writeStation(station, knxWriter);
      knxWriter.close();

      // transform the KNX Station XML to remove out-of-date elements/properties
      transformKnxStationToPropsVer29(station, defaultStation);

      // debug: write updated KNX xml file
      FilePath knx29OutputFilePath = new FilePath(TextUtil.replace(outputFilePath.getBody(), ".bog", "_knx_29.xml"));
      // The properties update must follow the EIB transform: it strips display names written with
      // the knxnetIp: lexicon prefix, which transformPoint produces by rewriting eibnetIp: in the
      // name maps.
      BIFile knx29OutputIFile = BFileSystem.INSTANCE.makeFile(knx29OutputFilePath);

      XWriter knx29Writer = new XWriter(knx29OutputIFile.getOutputStream());
      knx29Writer.prolog();
      writeStation(station, knx29Writer);
      knx29Writer.close();

      // The final config.bog is zipped (setZipped before prolog) and written into the new station
      // folder, while the source station's file is left as it was.
      BIFile outputIFile = BFileSystem.INSTANCE.makeFile(outputFilePath);
      XWriter outputWriter = new XWriter(outputIFile.getOutputStream());
      // write the zipped config.bog
      outputWriter.setZipped(true);
      outputWriter.prolog();
      writeStation(station, outputWriter);
      outputWriter.close();

      BDialog.info(shell, STATION_CONVERTER_DIALOG_TITLE, "EIB Station '" + inputStationName + "' has been converted to KNX Station '" + outputStationName + "'.");
    }
    else
    {
      // check for the presence of a KNX network
      XElem knxNetworkElem = findElement(station, "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='knx:KnxNetwork']");

      // Update branch: the station already has exactly one KnxNetwork and only gets the
      // properties-version transform.
      if (knxNetworkElem != null) // update KNX -> newest Props version
      {
        // create backup copy of config.bog
        FilePath backupFilePath = getBackupFilePath(stationFilePath);
        // The original file is moved to a timestamped backup first; the tree was parsed into
        // memory beforehand, so the move does not affect the data being updated, and the rewritten
        // file then takes the original path.
        FileUtil.move(BFileSystem.INSTANCE.pathToLocalFile(stationFilePath), BFileSystem.INSTANCE.pathToLocalFile(backupFilePath));

        // debug: write the KNX xml file before the update
        FilePath beforeFilePath = new FilePath(TextUtil.replace(stationFilePath.getBody(), ".bog", "_before.xml"));

        // The _before and _after snapshots are written beside config.bog in the source station
        // folder, unzipped, for comparing the tree around the update.
        BIFile beforeOutputIFile = BFileSystem.INSTANCE.makeFile(beforeFilePath);

        XWriter beforeWriter = new XWriter(beforeOutputIFile.getOutputStream());
        beforeWriter.prolog();
        writeStation(station, beforeWriter);
        beforeWriter.close();

        // transform the KNX Station XML to remove any out-of-date properties
        transformKnxStationToPropsVer29(station, defaultStation);

        // debug: write the KNX xml file after the update
        FilePath afterFilePath = new FilePath(TextUtil.replace(stationFilePath.getBody(), ".bog", "_after.xml"));
        BIFile afterOutputIFile = BFileSystem.INSTANCE.makeFile(afterFilePath);

        XWriter afterWriter = new XWriter(afterOutputIFile.getOutputStream());
        afterWriter.prolog();
        writeStation(station, afterWriter);
        afterWriter.close();

        // Overwrites the original path that was just vacated by the backup move.
        BIFile outputIFile = BFileSystem.INSTANCE.makeFile(stationFilePath);
        XWriter outputWriter = new XWriter(outputIFile.getOutputStream());
        // write the zipped config.bog
        outputWriter.setZipped(true);
        outputWriter.prolog();
        writeStation(station, outputWriter);
        outputWriter.close();

        BDialog.info(shell, STATION_UPDATER_DIALOG_TITLE, "KNX Station '" + inputStationName + "' has been updated to the latest 'Properties Version'.");
      }
      else
      {
        // Reached when neither network type is found once under the driver container, including
        // when either appears more than once.
        BDialog.info(shell, STATION_UPDATER_DIALOG_TITLE, "KNX Station '" + inputStationName + "' does not contain any instances of 'KnxNetwork' or 'EibnetIpNetwork' to convert.");
      }
    }
  }

  /**
   * Computes a file path for a backup "config.bog" given the base file path for
   * the existing file, ex. "config.bog" -> "config_backup &lt;time&gt;-&lt;millis&gt;.bog"
   * with ':' replaced by '-'.
   */
  private static final FilePath getBackupFilePath(FilePath existingFilePath)
  {
    // e.g. body "!stations/Plant/config.bog" at millisecond 7 becomes
    // "!stations/Plant/config_backup <time>-007.bog", where the time text comes from appendTime;
    // the body must contain ".bog", or lastIndexOf gives -1 and substring throws.
    String sFileName = existingFilePath.getBody();

    // The extra 31 characters only presize the buffer for the suffix; a longer result still grows
    // it.
    StringBuffer sb = new StringBuffer(sFileName.length() + 31);
    sb.append(sFileName.substring(0, sFileName.lastIndexOf(".bog")));
    sb.append("_backup ");
    BAbsTime now = BAbsTime.make();
    BImportEtsProjectFilePane.appendTime(sb, now);
    sb.append('-');
    // Milliseconds padded to three digits (7 becomes "007") so two backups made within the same
    // second get different names.
    sb.append(TextUtil.padZeros(String.valueOf(now.getMillisecond()), 3));
    sb.append(".bog");

    return new FilePath(sb.toString().replace(':', '-'));
  }

  /**
   * Removes properties and elements that the current KNX properties version no longer uses:
   * ActionGroupDef components anywhere, then per point the hideDynamicActions slots, outdated
   * action properties and standard display-name entries.
   */
  private final void transformKnxStationToPropsVer29(XElem station, XElem defaultStation)
    throws Exception
  {
    // remove all ActionGroupDef's from the tree
    XElem[] agDefParents = findAllElements(station, "p[p[@t='knx:ActionGroupDef']]");
    // The nested-form search returns a parent once per matching child, so a parent can repeat; on
    // a repeat the inner search finds nothing left and removes nothing.
    for (int j = 0; j < agDefParents.length; j++)
    {
      XElem[] agDefs = findChildElements(agDefParents[j], "p[@t='knx:ActionGroupDef']");
      for (int k = 0; k < agDefs.length; k++)
        agDefParents[j].removeContent(agDefs[k]);
    }

    // Points are found at any depth, but the action and name-map steps below look only at each
    // point's direct children.
    for (int i = 0; i < POINT_TYPES.length; i++)
    {
      XElem[] elems = findAllElements(station, "p[@t='" + POINT_TYPES[i] + "']");
      for (int j = 0; j < elems.length; j++)
      {
        XElem point = elems[j];

        // remove hideDynamicActions
        XElem[] hdaParents = findAllElements(point, "p[p[@n='hideDynamicActions']]");
        // The nested pattern matches the point itself when it has a hideDynamicActions child, as
        // well as any descendant that does.
        for (int k = 0; k < hdaParents.length; k++)
        {
          XElem hdaParent = hdaParents[k];
          XElem[] hdaElems = findChildElements(hdaParent, "p[@n='hideDynamicActions']");
          for (int l = 0; l < hdaElems.length; l++)
            hdaParent.removeContent(hdaElems[l]);
        }

        // remove the "parentPointType" and "actionName" properties on
        // KnxAction
        for (int k = 0; k < KNX_ACTION_TYPES.length; k++)
        {
          // Each property is removed only if exactly one such child exists, because
          // findChildElement returns null otherwise.
          XElem[] actions = findChildElements(point, "p[@t='" + KNX_ACTION_TYPES[k] + "']");
          for (int l = 0; l < actions.length; l++)
          {
            XElem actionElem = actions[l];
            XElem actionNameElem = findChildElement(actionElem, "p[@n='actionName']");
            if (actionNameElem != null) actionElem.removeContent(actionNameElem);
            XElem parentPointTypeElem = findChildElement(actionElem, "p[@n='parentPointType']");
            if (parentPointTypeElem != null) actionElem.removeContent(parentPointTypeElem);

            // remove "parameterTypeSpec" and "returnTypeSpec"
            XElem parameterTypeSpecElem = findChildElement(actionElem, "p[@n='parameterTypeSpec']");
            if (parameterTypeSpecElem != null) actionElem.removeContent(parameterTypeSpecElem);

            XElem returnTypeSpecElem = findChildElement(actionElem, "p[@n='returnTypeSpec']");
            if (returnTypeSpecElem != null) actionElem.removeContent(returnTypeSpecElem);
          }
        }

        // strip the standard proxy ext display names from the name maps
        XElem[] nameMapElems = findChildElements(point, "p[@t='b:NameMap']");
        for (int k = 0; k < nameMapElems.length; k++)
        {
          XElem elem = nameMapElems[k];
          // The v attribute holds the map text; each standard entry, including its trailing ';',
          // is deleted by plain text replacement, so
          // "active=%lexicon(knxnetIp:boolean.active)%;custom=Foo;" becomes "custom=Foo;" and
          // custom entries survive.
          int vAttrIdx = elem.attrIndex("v");
          if (vAttrIdx >= 0)
          {
            String attrValue = elem.attrValue(vAttrIdx);
            for (int l = 0; l < KNX_STANDARD_PROXY_EXT_DISPLAY_NAMES.length; l++)
            {
              attrValue = TextUtil.replace(attrValue, KNX_STANDARD_PROXY_EXT_DISPLAY_NAMES[l], "");
            }
            elem.setAttr(vAttrIdx, attrValue);
          }
        }
      }
    }
  }

  private final void transformEibStationToKnx(XElem station, XElem defaultStation)
    throws Exception
  {
    // Largest existing handle in the tree, so each handle assigned below by pre-incrementing it
    // cannot collide with an existing one.
    int lastHandle = findLargestHandle(station);

    // change the EIB services tag name to the KNX services tag name
    XElem sysDefStationServices = findElement(station,
      "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='nd:NiagaraNetwork']/p[@t='nd:LocalSysDefStation']/p[@n='services']");
    // The services value of the local station definition is rewritten by text replacement in the
    // escaped form it is stored in; this lookup must find exactly one element, as the result is
    // used without a null check.
    int sysDefStationServicesAttrIdx = sysDefStationServices.attrIndex("v");
    if (sysDefStationServicesAttrIdx >= 0)
    {
      String sysDefStationServicesV = sysDefStationServices.attrValue(sysDefStationServicesAttrIdx);
      sysDefStationServices.setAttr(sysDefStationServicesAttrIdx, TextUtil.replace(sysDefStationServicesV, "eibnetIp$3aEibnetIpNetwork;", "knxnetIp$3aKnxNetwork;"));
    }

    // change the EIB services tag name to the KNX services tag name
    XElem[] providerStationElems = findElements(station, "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='nd:NiagaraNetwork']/p[@t='nd:BogProvider']/p[@t='nd:ProviderStation']");
    // Each provider station's direct services child gets the same replacement; the leading '/' is
    // skipped by findElements, so only direct children are searched.
    for (int i = 0; i < providerStationElems.length; i++)
    {
      XElem elem = findElement(providerStationElems[i], "/p[@n='services']");
      if (elem != null)
      {
        int attrIdx = elem.attrIndex("v");
        if (attrIdx >= 0)
        {
          String attrValue = elem.attrValue(attrIdx);
          elem.setAttr(attrIdx, TextUtil.replace(attrValue, "eibnetIp$3aEibnetIpNetwork;", "knxnetIp$3aKnxNetwork;"));
        }
      }
    }

    // check for the presence of an EIB network
    XElem eibNetworkElem = findElement(station, "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='eib:EibnetIpNetwork']");
    // Same lookup as in convertStationFile, repeated because this method receives only the tree.
    if (eibNetworkElem != null) // convert EIB -> KNX
    {
      // re-map the network tag name
      eibNetworkElem.setAttr("m", "knx=knxnetIp");
      // The m attribute, set just above, now maps only the knx prefix, which is why the demux
      // mapping is added again at the end.
      eibNetworkElem.setAttr("t", "knx:KnxNetwork");

      // remove upload/download actions
      XElem uploadElem = findChildElement(eibNetworkElem, "a[@n='upload']");
      if (uploadElem != null) eibNetworkElem.removeContent(uploadElem);
      XElem downloadElem = findChildElement(eibNetworkElem, "a[@n='download']");
      eibNetworkElem.removeContent(downloadElem);

      // remove all workers
      XElem[] workerElems = findChildElements(eibNetworkElem, "p[@t='eib:EibnetWorker']");
      // Every EIB worker child of the network is dropped; KNX networks carry no such element.
      for (int i = 0; i < workerElems.length; i++)
        eibNetworkElem.removeContent(workerElems[i]);

      // remove inter-message delay
      XElem imDelayElem = findChildElement(eibNetworkElem, "p[@n='interMessageDelay']");
      // Defaults to "" when the property or its v attribute is missing; the value read here is
      // passed through transformDevices to each transformDevice call.
      String interMessageDelay = "";
      if (imDelayElem != null)
      {
        int attrIdx = imDelayElem.attrIndex("v");
        if (attrIdx >= 0)
        {
          interMessageDelay = imDelayElem.attrValue(attrIdx);
        }
      }
      eibNetworkElem.removeContent(imDelayElem);

      // re-map the basic poll scheduler tag name
      XElem pollSchedulerElem = findChildElement(eibNetworkElem, "p[@t='basic:BasicPollScheduler']");
      // The scheduler's own module mapping is dropped; its new knx: prefix is mapped on the
      // network element above it.
      pollSchedulerElem.removeAttr("m");
      pollSchedulerElem.setAttr("t", "knx:KnxPollScheduler");

      // replace the EIB link layer with a KNX LocalInterfaces object
      XElem linkLayerElem = findChildElement(eibNetworkElem, "p[@t='eib:EibnetIpLinkLayer']");
      // The EIB link layer is rebuilt as a KNX LocalInterfaces containing one LocalInterface whose
      // adapter fields copy the EIB user's selections.
      if (linkLayerElem != null)
      {
        // retreive some values from the LinkLayer to be used in the
        // LocalInterface
        XElem adapterElem = findChildElement(linkLayerElem, "p[@n='localAdapter']");
        XElem adapterIdElem = findChildElement(linkLayerElem, "p[@n='localAdapterId']");
        XElem ipAddressElem = findChildElement(linkLayerElem, "p[@n='localIpAddress']");

        // get the Tag value of of string values to discover the currently
        // selected option
        String sAdapterId = getTagFromDynamicEnum(adapterIdElem);
        // Each of these EIB properties is a dynamic enum; its selected tag becomes the matching
        // adapterId, description or ipAddress value below.
        String sDescription = getTagFromDynamicEnum(adapterElem);
        String sIpAddress = getTagFromDynamicEnum(ipAddressElem);

        // find the template LocalInterfaces object in the "default station"
        XElem knxLocalInterfacesElem = findElement(defaultStation, "/p[@t='b:Station']/p[@t='d:DriverContainer']/p[@t='knx:KnxNetwork']/p[@t='knx:LocalInterfaces']");

        // and copy values into the new LocalInterfaces object we will create
        // from the LinkLayer (eib)
        if (knxLocalInterfacesElem != null)
        {
          // shallow-copy the template and assign a new "handle" property
          XElem localInterfacesElem = shallowCopy(knxLocalInterfacesElem);
          // Two fresh handles in hex, e.g. largest "1a3" (419) gives LocalInterfaces "1a4" and
          // LocalInterface "1a5".
          lastHandle++;
          localInterfacesElem.setAttr("h", Integer.toHexString(lastHandle));

          // shallow-copy the a LocalInterface object off of the template
          // LocalInterfaces
          XElem knxLocalInterfaceElem = findChildElement(knxLocalInterfacesElem, "p[@t='knx:LocalInterface']");
          // The shallow copy carries only the template element's own attributes; the children it
          // needs are added one by one below.
          XElem localInterfaceElem = shallowCopy(knxLocalInterfaceElem);
          // assign a new "handle" property
          lastHandle++;
          localInterfaceElem.setAttr("h", Integer.toHexString(lastHandle));
          // Nested before its children are added; XElem content order follows insertion, so
          // localInterfaceId precedes adapterId.
          localInterfacesElem.addContent(localInterfaceElem);

          // copy the template "localInterfaceId" property
          localInterfaceElem.addContent(findChildElement(knxLocalInterfaceElem, "p[@n='localInterfaceId']").copy());

          // deep copy the template "adapterId" property
          XElem newAdapterIdElem = findChildElement(knxLocalInterfaceElem, "p[@n='adapterId']").deepcopy();

          // assign the nested "adapterId", "description", and "ipAddress" based
          // on what the user had selected in the EIB driver.
          XElem subAdapterIdElem = findChildElement(newAdapterIdElem, "p[@n='adapterId']");
          // The deep-copied template adapterId keeps its structure and other values, and only
          // these three nested v attributes are replaced with the EIB selections.
          subAdapterIdElem.setAttr("v", sAdapterId);
          XElem subDescriptionElem = findChildElement(newAdapterIdElem, "p[@n='description']");
          subDescriptionElem.setAttr("v", sDescription);
          XElem subIpAddressElem = findChildElement(newAdapterIdElem, "p[@n='ipAddress']");
          subIpAddressElem.setAttr("v", sIpAddress);
          // After this, the finished LocalInterfaces replaces the link layer at the link layer's
          // own content index, keeping the network's child order.
          localInterfaceElem.addContent(newAdapterIdElem);

          // replace the EIB LinkLayer with the newly-created KNX
          // LocalInterfaces
          eibNetworkElem.replaceContent(eibNetworkElem.contentIndex(linkLayerElem), localInterfacesElem);
        }
        else
        {
          // Without a template LocalInterfaces there is nothing to build, so the link layer is
          // simply dropped.
          eibNetworkElem.removeContent(linkLayerElem);
        }
      }

      // remove tunnel layer
      XElem tunnelElem = findChildElement(eibNetworkElem, "p[@t='eib:EibnetIpTunnelLayer']");
      eibNetworkElem.removeContent(tunnelElem);

      // transform EIB devices to KNX devices
      lastDeviceId = 0;
      // lastDeviceId is reset just above, so device ids restart at 1 for each conversion and
      // follow the traversal order of transformDevices.
      transformDevices(eibNetworkElem, interMessageDelay);
    }

    // convert EIB -> KNX proxy extension objects
    for (int i = 0; i < POINT_TYPES.length; i++)
    {
      // Visits every point in the station, including points outside the network and ones already
      // transformed under devices; on the latter no eib: types remain and the name-map replace
      // changes nothing, so the repeat leaves them unchanged.
      XElem[] elems = findAllElements(station, "p[@t='" + POINT_TYPES[i] + "']");
      for (int j = 0; j < elems.length; j++)
      {
        XElem point = elems[j];
        transformPoint(point);
      }
    }

    // find the demux instance defined earliest in the XML and put the
    // module mapping on that one only
    int firstLine = -1;
    // line() gives each element's parse line; -1 marks "none yet", and the strict comparison keeps
    // the first found on equal lines.
    XElem firstDemux = null;
    for (int i = 0; i < DEMUX_TYPES.length; i++)
    {
      XElem[] demuxes = findAllElements(station, "p[@t='" + DEMUX_TYPES[i] + "']");
      for (int j = 0; j < demuxes.length; j++)
      {
        if ((firstLine == -1) || (demuxes[j].line() < firstLine))
        {
          firstLine = demuxes[j].line();
          firstDemux = demuxes[j];
        }
      }
    }
    // The eib prefix is still used by the demux types, and the mapping is set only when at least
    // one demux exists.
    if (firstDemux != null) firstDemux.setAttr("m", "eib=eibnetIp");
  }

  private static final XElem shallowCopy(XElem elem)
  {
    // Copies namespace, name and attributes but no child content, so the caller decides which
    // children the new element gets.
    XElem copy = new XElem();
    copy.setNs(elem.ns());
    copy.setName(elem.name());
    for (int i = 0; i < elem.attrSize(); i++)
      copy.addAttr(elem.attrName(i), elem.attrValue(i));
    return copy;
  }

  /**
   * Used to extract a string tag value from a BDynamicEnumeration.
   */
  private static final String getTagFromDynamicEnum(XElem dynamicEnumElem)
  {
    // Value format is "<ordinal>@{<tag>=<ordinal>,...}", e.g. "1@{Adapter1=0,Adapter2=1}" yields
    // "Adapter2"; the text must contain '@' and a numeric ordinal, or split indexing or parseInt
    // throws.
    int attrIdx = dynamicEnumElem.attrIndex("v");
    if (attrIdx >= 0)
    {
      String attrVal = dynamicEnumElem.attrValue(attrIdx);
      String[] vParts = TextUtil.split(attrVal, '@'); // eg. 0@{Adapter1=0,Adapter2=1}
      int currentOrdinal = Integer.parseInt(vParts[0]); // eg. 0
      // A range without surrounding braces gives "", as does a missing v attribute.
      if (vParts[1].startsWith("{") && vParts[1].endsWith("}"))
      {
        String[] enums = TextUtil.split(vParts[1].substring(1, vParts[1].length() - 1), ','); // eg. Adapter1=0,Adapter2=1
        for (int i = 0; i < enums.length; i++)
        {
          String[] enumParts = TextUtil.split(enums[i], '='); // eg. Adapter1=0
          int ordinal = Integer.parseInt(enumParts[1]);
          // Tags are stored escaped, so the matched tag is unescaped with SlotPath rules before
          // being copied into the KNX properties.
          if (ordinal == currentOrdinal) return SlotPath.unescape(enumParts[0]);
        }
        // No entry carries the current ordinal, so there is no selected tag.
        return "";
      }
    }
    return "";
  }

  private final void transformDevices(XElem topElem, String interMessageDelay)
    throws Exception
  {

    // Devices at this level are converted before folders are entered, so ids go depth-first in
    // that order, e.g. two devices then a folder holding one gives ids 1, 2, then 3.
    XElem[] elems = findChildElements(topElem, "p[@t='eib:EibnetIpDevice']");
    // re-map EIB tagname to KNX tag names
    for (int i = 0; i < elems.length; i++)
    {
      XElem device = elems[i];
      device.setAttr("t", "knx:KnxDevice");
      transformDevice(device, interMessageDelay);
    }
    XElem[] folders = findChildElements(topElem, "p[@t='eib:EibnetIpDeviceFolder']");
    // recursively process folders, renaming objects on the way in
    for (int i = 0; i < folders.length; i++)
    {
      folders[i].setAttr("t", "knx:KnxDeviceFolder");
      transformDevices(folders[i], interMessageDelay);
    }
  }

  /**
   * Counter behind the generated deviceId values; pre-incremented before use, so the first device
   * after a reset gets 1.
   */
  private int lastDeviceId;

  private final void transformDevice(XElem device, String interMessageDelay)
    throws Exception
  {
    // remove actions
    XElem uploadElem = findChildElement(device, "a[@n='upload']");
    if (uploadElem != null) device.removeContent(uploadElem);
    XElem downloadElem = findChildElement(device, "a[@n='download']");
    device.removeContent(downloadElem);
    XElem connectElem = findChildElement(device, "a[@n='connect']");
    device.removeContent(connectElem);
    XElem disconnectElem = findChildElement(device, "a[@n='disconnect']");
    device.removeContent(disconnectElem);

    // rename "description" to "friendlyName"
    XElem descriptionElem = findChildElement(device, "p[@n='description']");
    // Only the property name changes; the stored value is kept as it was.
    if (descriptionElem != null) descriptionElem.setAttr("n", "friendlyName");

    // remove old workers
    XElem[] workerElems = findChildElements(device, "p[@t='eib:EibnetWorker']");
    for (int i = 0; i < workerElems.length; i++)
    {
      device.removeContent(workerElems[i]);
    }

    // remove old connect workers
    XElem[] connectWorkerElems = findChildElements(device, "p[@t='eib:EibnetConnectWorker']");
    for (int i = 0; i < connectWorkerElems.length; i++)
    {
      device.removeContent(connectWorkerElems[i]);
    }

    // rename point extension
    XElem pointDeviceExtElem = findChildElement(device, "p[@t='eib:EibnetIpPointDeviceExt']");
    if (pointDeviceExtElem != null)
    {
      // Points under the extension, and in nested point folders, are converted right after the
      // retype.
      pointDeviceExtElem.setAttr("t", "knx:KnxPointDeviceExt");
      transformPoints(pointDeviceExtElem);
    }

    // add unique Device ID
    XElem deviceIdElem = new XElem("p");
    deviceIdElem.setAttr("n", "deviceId");
    deviceIdElem.setAttr("v", Integer.toString(++lastDeviceId));
    // The new deviceId goes immediately after the device's AlarmSourceInfo child, giving the order
    // AlarmSourceInfo, deviceId, knxInstallation.
    device.addContent(device.contentIndex(findChildElement(device, "p[@t='a:AlarmSourceInfo']")) + 1, deviceIdElem);

    // add KnxInstallation reference
    XElem knxInstallationElem = new XElem("p");
    knxInstallationElem.setAttr("n", "knxInstallation");
    knxInstallationElem.setAttr("t", "knx:KnxInstallationRef");
    XElem enumElem = new XElem("p");
    enumElem.setAttr("n", "knxInstallationIdEnum");
    enumElem.setAttr("t", "b:DynamicEnum");
    // Every converted device gets the same installation enum value "1".
    enumElem.setAttr("v", "1");
    knxInstallationElem.addContent(enumElem);
    device.addContent(device.contentIndex(deviceIdElem) + 1, knxInstallationElem);

  }

  private final void transformPoints(XElem pointFolderElem)
    throws Exception
  {
    // Only direct children of this folder are matched for each point type; nested points are
    // reached through the folder recursion below.
    for (int i = 0; i < POINT_TYPES.length; i++)
    {
      XElem[] elems = findChildElements(pointFolderElem, "p[@t='" + POINT_TYPES[i] + "']");
      for (int j = 0; j < elems.length; j++)
      {
        XElem point = elems[j];
        transformPoint(point);
      }
    }

    // EIB point folders are retyped and recursed into, so points at any folder depth are
    // converted.
    XElem[] folders = findChildElements(pointFolderElem, "p[@t='eib:KnxPointFolder']");
    for (int i = 0; i < folders.length; i++)
    {
      folders[i].setAttr("t", "knx:KnxPointFolder");
      transformPoints(folders[i]);
    }
  }

  /**
   * Converts one point's direct children: proxy extensions (group addresses and data type),
   * name-map lexicon prefixes and action types.
   */
  private final static void transformPoint(XElem point)
    throws Exception
  {
    for (int i = 0; i < PROXY_EXT_TYPES.length; i++)
    {
      XElem[] elems = findChildElements(point, "p[@t='" + PROXY_EXT_TYPES[i] + "']");
      for (int j = 0; j < elems.length; j++)
      {
        XElem proxyExtElem = elems[j];
        // Derived from the EIB name, e.g. eib:KnxNumericProxyExt becomes knx:KnxNumericProxyExt.
        proxyExtElem.setAttr("t", TextUtil.replace(PROXY_EXT_TYPES[i], "eib:", "knx:"));

        // Convert string-based group address addressing to integer
        // representation
        XElem gaFolderElem = findChildElement(proxyExtElem, "p[@t='eib:GroupAddressFolder']");
        if (gaFolderElem != null)
        {
          gaFolderElem.setAttr("t", "knx:GroupAddresses");
          XElem[] gaElems = findChildElements(gaFolderElem, "p[@t='eib:GroupAddress']");
          for (int k = 0; k < gaElems.length; k++)
          {
            XElem gaElem = gaElems[k];
            gaElem.setAttr("t", "knx:GroupAddress");
            XElem addressElem = findChildElement(gaElem, "p[@n='address']");

            // The address child must exist, as it is used without a null check; a missing v
            // attribute leaves the address and style untouched.
            int vAttrIdx = addressElem.attrIndex("v");
            if (vAttrIdx >= 0)
            {
              String addr = addressElem.attrValue(vAttrIdx);
              // BGroupAddress parses the stored address text; the integer from getAddress replaces
              // it and the tag of getStyle is kept in the new style property.
              BGroupAddress groupAddr = BGroupAddress.make(addr);
              // change and re-map the "address" property to an integer
              // representation
              addressElem.setAttr("v", Integer.toString(groupAddr.getAddress()));

              // add the new "style" property
              XElem styleElem = new XElem("p");
              styleElem.setAttr("n", "style");
              styleElem.setAttr("t", "knx:KnxAddressStyleEnum");
              styleElem.setAttr("v", groupAddr.getStyle().getTag());
              // Appended as the group address's last child, after the existing address property.
              gaElem.addContent(styleElem);
            }
          }
        }
        XElem dataTypeElem = findChildElement(proxyExtElem, "p[@n='dataType']");
        if (dataTypeElem != null)
        {
          // change and re-map the "dataType" property to the new "data value
          // type id"
          int attrIdx = dataTypeElem.attrIndex("v");
          if (attrIdx >= 0)
          {
            String dataType = dataTypeElem.attrValue(attrIdx);
            // The EIB name is converted by getDataValueTypeId, and the property is renamed with
            // its type attribute removed, leaving a plain name/value property.
            dataTypeElem.setAttr(attrIdx, getDataValueTypeId(dataType));
            dataTypeElem.setAttr("n", "dataValueTypeId");
            dataTypeElem.removeAttr("t");
          }
        }
        else
        {
          // add a new "dataValueTypeId" property
          XElem newDataTypeElem = new XElem("p");
          newDataTypeElem.setAttr("n", "dataValueTypeId");
          // Proxy extensions without a dataType property get "DPST-1-1" as their data value type
          // id.
          newDataTypeElem.setAttr("v", "DPST-1-1");
          proxyExtElem.addContent(newDataTypeElem);
        }
      }
    }

    // re-map lexicon module names in the name maps
    XElem[] nameMapElems = findChildElements(point, "p[@t='b:NameMap']");
    for (int i = 0; i < nameMapElems.length; i++)
    {
      XElem elem = nameMapElems[i];
      int vAttrIdx = elem.attrIndex("v");
      if (vAttrIdx >= 0)
      {
        String attrValue = elem.attrValue(vAttrIdx);
        // Rewrites lexicon references such as "%lexicon(eibnetIp:x)%" to the knxnetIp module.
        elem.setAttr(vAttrIdx, TextUtil.replace(attrValue, "eibnetIp:", "knxnetIp:"));
      }
    }

    // rename/remap all EIB actions to KNX equivalents
    for (int i = 0; i < EIB_ACTION_TYPES.length; i++)
    {
      XElem[] elems = findChildElements(point, "p[@t='" + EIB_ACTION_TYPES[i] + "']");
      for (int j = 0; j < elems.length; j++)
      {
        XElem elem = elems[j];
        // Index-aligned lookup: the same i selects the KNX counterpart of the matched EIB action
        // type.
        elem.setAttr("t", KNX_ACTION_TYPES[i]);
      }
    }
  }

  /**
   * Converts an EIB data type name to a KNX data value type id.
   */
  private static final String getDataValueTypeId(String dataType)
  {
    // e.g. "unknown_4bit" gives "DPST-0-4"; a non-bit value like "unknown_2byte" gives 2*8 = 16,
    // so "DPST-0-16".
    if (dataType.startsWith("unknown_"))
    {
      if (dataType.endsWith("bit"))
        return "DPST-0-" + dataType.substring("unknown_".length(), dataType.length() - "bit".length());
      else
      {
        // Any unknown_ value not ending in "bit" is assumed to end with a four-character suffix
        // such as "byte" around a whole number, or parseInt throws.
        int bits = Integer.parseInt(dataType.substring("unknown_".length(), dataType.length() - "byte".length())) * 8;
        return "DPST-0-" + Integer.toString(bits);
      }
    }
    if (dataType.startsWith("dpt"))
    {
      // Requires a '_' after the number: "dpt1001_switch" gives 1001, split as 1001/1000 = 1 and
      // 1001%1000 = 1, so "DPST-1-1"; "dpt9004_x" gives "DPST-9-4".
      int dt = Integer.parseInt(dataType.substring("dpt".length(), dataType.indexOf('_')));
      return "DPST-" + Integer.toString(dt / 1000) + '-' + Integer.toString(dt % 1000);
    }
    // Names matching neither prefix are returned unchanged as the type id.
    return dataType;
  }

  ////////////////////////////////////////////////////////////////
  // Low Level XML
  ////////////////////////////////////////////////////////////////

  private static final XElem findElement(XElem topElem, String xPath)
  {
    // Returns null unless exactly one element matches, so a duplicated path is treated the same as
    // a missing one.
    XElem[] elems = findElements(topElem, xPath);
    if (elems.length == 1) return elems[0];
    return null;
  }

  private static final XElem findChildElement(XElem topElem, String xPathPart)
  {
    XElem[] elems = findChildElements(topElem, xPathPart);
    if (elems.length == 1) return elems[0];
    return null;
  }

  private static final XElem[] findElements(XElem topElem, String xPath)
  {
    // Each '/' step narrows the set: the matches of one step become the parents searched by the
    // next.
    String[] xPathParts = TextUtil.split(xPath, '/');
    XElem[] searchElems = new XElem[] { topElem };
    Array resultElems = new Array(XElem.class);

    for (int i = 0; i < xPathParts.length; i++)
    {
      // A leading '/' gives an empty first part, which is skipped, so "/p[...]" and "p[...]" mean
      // the same thing.
      if (xPathParts[i].equals("")) continue;
      resultElems.clear();

      String xPathPart = xPathParts[i];
      for (int j = 0; j < searchElems.length; j++)
      {
        XElem searchElem = searchElems[j];
        resultElems.addAll(findChildElements(searchElem, xPathPart));
      }
      searchElems = (XElem[])resultElems.trim();
    }
    // A path with no non-empty parts never fills the result and yields an empty array.
    return (XElem[])resultElems.trim();
  }

  /**
   * Recursively find all elements matching the specified xPath part
   */
  private final XElem[] findAllElements(XElem topElem, String xPath)
  {
    // Collects matches among topElem's children, then recurses into every child element of any
    // name, so matches at all depths are gathered in document order.
    Array found = new Array(XElem.class);
    found.addAll(findChildElements(topElem, xPath));

    XElem[] elems = topElem.elems();
    for (int i = 0; i < elems.length; i++)
    {
      found.addAll(findAllElements(elems[i], xPath));
    }

    return (XElem[])found.trim();
  }

  private static final XElem[] findChildElements(XElem topElem, String xPathPart)
  {
    Array found = new Array(XElem.class);
    // Splits e.g. "p[@t='b:Station']" into name "p" and the text between the first '[' and the
    // last ']'.
    String elemName = xPathPart.substring(0, xPathPart.indexOf('['));
    String xPathCondition = xPathPart.substring(elemName.length() + 1, xPathPart.lastIndexOf(']'));
    if (xPathCondition.startsWith("@")) // can assume attribute name
    {
      // eg. "p[@name='value']"
      String attrName = xPathPart.substring(xPathPart.indexOf('@') + 1, xPathPart.indexOf('='));
      // Skips the "='" after the name and stops before "']", so "p[@t='b:Station']" gives
      // attribute t and value "b:Station"; values must not contain ']' or '=', which would cut the
      // parse short.
      String attrValue = xPathPart.substring(xPathPart.indexOf('=') + 2, xPathPart.indexOf(']') - 1);
      // Only direct children with the element name are tested, and an element without the
      // attribute never matches.
      XElem[] elems = topElem.elems(elemName);
      for (int j = 0; j < elems.length; j++)
      {
        XElem elem = elems[j];

        int attrIdx = elem.attrIndex(attrName);
        if (attrIdx >= 0)
        {
          if (elem.attrValue(attrIdx).equals(attrValue))
          {
            found.add(elem);
          }
        }
      }
    }
    else
    // assume nested expression
    {
      // Nested form "p[p[@t='x']]": the inner element name is ignored and children named by the
      // outer name are tested; topElem is added once for each matching child.
      String attrName = xPathCondition.substring(xPathCondition.indexOf('@') + 1, xPathCondition.indexOf('='));
      String attrValue = xPathCondition.substring(xPathCondition.indexOf('=') + 2, xPathCondition.indexOf(']') - 1);

      XElem[] elems = topElem.elems(elemName);
      for (int j = 0; j < elems.length; j++)
      {
        XElem elem = elems[j];
        int attrIdx = elem.attrIndex(attrName);
        if (attrIdx >= 0)
        {
          if (elem.attrValue(attrIdx).equals(attrValue))
          {
            found.add(topElem);
          }
        }
      }
    }

    return (XElem[])found.trim();
  }

  private static final void writeStation(XElem stationElem, XWriter writer)
  {
    // Writes the element tree only; callers call prolog before and close after, and set zipping
    // before prolog when needed.
    stationElem.write(writer);
  }

  private final int findLargestHandle(XElem stationElem)
  {
    // Handles are hex strings parsed in base 16; recursion visits only "p" elements, and the
    // result is 0 when none has an h attribute.
    int h = 0;
    XElem[] children = stationElem.elems("p");
    for (int i = 0; i < children.length; i++)
    {
      XElem child = children[i];
      int idx = child.attrIndex("h");

      if (idx >= 0)
      {
        int childH = Integer.parseInt(child.attrValue(idx), 16);
        if (childH > h) h = childH;
      }
      int childrenH = findLargestHandle(child);
      if (childrenH > h) h = childrenH;
    }
    return h;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private BWbShell shell;
}
