/*
 * Runs the EIB-to-KNX station converter end to end by calling BWbShell.main with System.in and
 * System.out swapped, so scripted lines answer its console dialogs and the printed dialogs are
 * returned as text. Each test gets a new temporary home folder set as baja.home, writes
 * stations/<name>/config.bog files into it, then checks the printed dialogs and the files the tool
 * leaves. Converted and updated stations are read back through unzip, which requires a zipped
 * config.bog and strips indentation so that expected fragments can be matched as plain substrings.
 * newProcess clears the tool's static options before each test, so a choice remembered in memory
 * cannot leak from one test into the next.
 */
package com.tridium.knxStationConverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;
import javax.baja.workbench.BWbShell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tool as the host's start does, in a home folder of its own, with scripted answers to
 * its console dialogs.
 */
public class BKnxStationConverterToolTest
{
  /**
   * A new, empty folder for each test, which JUnit deletes afterwards; all station paths below are
   * built from it.
   */
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Before
  public void newHost()
    throws Exception
  {
    // The stub BFileSystem reads baja.home at each call, so '!' paths resolve into this test's
    // folder.
    System.setProperty("baja.home", home.getRoot().getPath());
    // Without this, the station chosen in an earlier test would stay preselected in the first
    // dialog.
    newProcess();
  }

////////////////////////////////////////////////////////////////
// Start
////////////////////////////////////////////////////////////////

  @Test
  public void listsStationsAndCancelWritesNothing()
    throws Exception
  {
    // These folders have no config.bog; the list is sorted by name, so Alpha is entry 0.
    new File(home.getRoot(), "stations/Alpha").mkdirs();
    new File(home.getRoot(), "stations/My Site").mkdirs();

    // A single cancel answers the first dialog, which is the station list.
    String out = run("cancel\n");

    // With no remembered choice, entry 0 is marked with "* ".
    assertTrue(out, out.contains("--- EIB to KNX Station Converter ---\nStation to convert:\n* 0 Alpha\n  1 My Site\n"));
    // Cancelling leaves nothing in home except the stations folder.
    assertArrayEquals(new String[] { "stations" }, home.getRoot().list());
    assertEquals(0, new File(home.getRoot(), "stations/My Site").list().length);
  }

////////////////////////////////////////////////////////////////
// EIB to KNX
////////////////////////////////////////////////////////////////

  @Test
  public void convertsEibStation()
    throws Exception
  {
    File input = station("S", resource("eib_station.xml"));

    // One answer is enough because the closing message dialog reads no input.
    String out = run("ok\n");

    assertTrue(out, out.contains("EIB Station 'S' has been converted to KNX Station 'S_Knx'."));
    // The source station's config.bog is left byte for byte as it was.
    assertArrayEquals(resource("eib_station.xml"), Files.readAllBytes(input.toPath()));
    for (String snapshot : new String[] { "config_eib.xml", "config_knx.xml", "config_knx_29.xml" })
      assertTrue(snapshot, new File(home.getRoot(), "stations/S_Knx/" + snapshot).isFile());
    String knx = unzip("S_Knx");
    // Fragments are matched one by one, so only the order inside each fragment matters. 2563 is
    // 1/2/3 (1<<11 | 2<<8 | 3 = 2048+512+3), and 4196 is the two-level 2/100 (2<<11 | 100), as the
    // stub BGroupAddress computes them.
    String[] expected = {
      // services
      "<p n=\"services\" v=\"baja$3aStation;knxnetIp$3aKnxNetwork;\"/>",
      "<p n=\"Remote\" h=\"5\" t=\"nd:ProviderStation\">\n<p n=\"services\" v=\"knxnetIp$3aKnxNetwork;\"/>",
      // network: actions, worker, delay and tunnel gone; link layer replaced above handle 1e
      "<p n=\"EibnetIpNetwork\" h=\"6\" m=\"knx=knxnetIp\" t=\"knx:KnxNetwork\">\n<p n=\"pollScheduler\" t=\"knx:KnxPollScheduler\"/>\n"
        + "<p n=\"localInterfaces\" t=\"knx:LocalInterfaces\" h=\"1f\">\n<p n=\"localInterface\" t=\"knx:LocalInterface\" h=\"20\">\n"
        + "<p n=\"localInterfaceId\" v=\"1\"/>\n<p n=\"adapterId\">\n<p n=\"adapterId\" v=\"eth0\"/>\n<p n=\"description\" v=\"Main Card\"/>\n"
        + "<p n=\"ipAddress\" v=\"127.0.0.1\"/>\n</p>\n</p>\n</p>\n<p n=\"Lights\"",
      // devices, numbered container by container
      "<p n=\"Lights\" h=\"8\" t=\"knx:KnxDevice\">\n<p n=\"alarmSourceInfo\" m=\"a=alarm\" t=\"a:AlarmSourceInfo\"/>\n<p n=\"deviceId\" v=\"1\"/>\n"
        + "<p n=\"knxInstallation\" t=\"knx:KnxInstallationRef\">\n<p n=\"knxInstallationIdEnum\" t=\"b:DynamicEnum\" v=\"1\"/>\n</p>\n"
        + "<p n=\"friendlyName\" v=\"Hall lights\"/>\n<p n=\"points\" h=\"9\" t=\"knx:KnxPointDeviceExt\">",
      "<p n=\"Floor1\" h=\"f\" t=\"knx:KnxDeviceFolder\">\n<p n=\"Blinds\" h=\"10\" t=\"knx:KnxDevice\">\n<p n=\"alarmSourceInfo\" t=\"a:AlarmSourceInfo\"/>\n<p n=\"deviceId\" v=\"2\"/>",
      // points
      "<p n=\"proxyExt\" t=\"knx:KnxBooleanProxyExt\">\n<p n=\"groupAddresses\" t=\"knx:GroupAddresses\">\n<p n=\"a1\" t=\"knx:GroupAddress\">\n"
        + "<p n=\"address\" v=\"2563\"/>\n<p n=\"style\" t=\"knx:KnxAddressStyleEnum\" v=\"threeLevel\"/>\n</p>\n<p n=\"a2\" t=\"knx:GroupAddress\">\n"
        + "<p n=\"address\" v=\"4196\"/>\n<p n=\"style\" t=\"knx:KnxAddressStyleEnum\" v=\"twoLevel\"/>\n</p>\n</p>\n<p n=\"dataValueTypeId\" v=\"DPST-5-1\"/>",
      "<p n=\"facets\" t=\"b:NameMap\" v=\"on=%lexicon(knxnetIp:boolean.on)%;\"/>\n<p n=\"triggerOn\" t=\"knx:KnxSwitchOnAction\"/>\n"
        + "<p n=\"demux\" t=\"eib:Knx3ByteDemux\" m=\"eib=eibnetIp\"/>",
      "<p n=\"Folder\" h=\"b\" t=\"knx:KnxPointFolder\">\n<p n=\"Mode\" h=\"c\" t=\"c:EnumPoint\">\n<p n=\"proxyExt\" t=\"knx:KnxEnumProxyExt\">\n<p n=\"dataValueTypeId\" v=\"DPST-0-4\"/>",
      "<p n=\"proxyExt\" t=\"knx:KnxNumericProxyExt\">\n<p n=\"dataValueTypeId\" v=\"DPST-0-16\"/>",
      "<p n=\"proxyExt\" t=\"knx:KnxStringProxyExt\">\n<p n=\"dataValueTypeId\" v=\"DPST-1-1\"/>"
    };
    for (String part : expected)
      assertTrue(part + "\nin\n" + knx, knx.contains(part));
    // The check targets network and group-address type names rather than every "eib:" prefix,
    // because eib:Knx3ByteDemux is kept on purpose.
    assertFalse(knx, knx.contains("eib:Eibnet") || knx.contains("eibnetIp:") || knx.contains("eib:GroupAddress"));
  }

  /**
   * Points outside any device, the data type names beyond the job's, and the mapping on the
   * earliest demux whatever its type.
   */
  @Test
  public void convertsPointsOutsideDevicesAndMapsEarliestDemux()
    throws Exception
  {
    // The point sits directly under the station rather than in a device, and the network holds
    // only its poll scheduler.
    station("S", ("<bajaObjectGraph>\n<p t=\"b:Station\">\n<p t=\"d:DriverContainer\">\n"
      + "<p t=\"nd:NiagaraNetwork\">\n<p t=\"nd:LocalSysDefStation\">\n<p n=\"services\"/>\n</p>\n</p>\n"
      + "<p t=\"eib:EibnetIpNetwork\">\n<p t=\"basic:BasicPollScheduler\"/>\n</p>\n</p>\n"
      + "<p n=\"Logic\" t=\"c:NumericWritable\">\n"
      + "<p n=\"x\" t=\"eib:KnxNumericProxyExt\">\n<p n=\"dataType\" v=\"dpt14068_temp\"/>\n</p>\n"
      + "<p n=\"y\" t=\"eib:KnxNumericProxyExt\">\n<p n=\"dataType\" v=\"custom\"/>\n</p>\n"
      + "<p n=\"first\" t=\"eib:KnxStatusWithModeDemux\"/>\n<p n=\"second\" t=\"eib:Knx3ByteDemux\"/>\n"
      + "</p>\n</p>\n</bajaObjectGraph>\n").getBytes(StandardCharsets.UTF_8));

    run("ok\n");

    String knx = unzip("S_Knx");
    // A data type name such as dpt14068_temp is rewritten to DPST-14-68.
    assertTrue(knx, knx.contains("<p n=\"x\" t=\"knx:KnxNumericProxyExt\">\n<p n=\"dataValueTypeId\" v=\"DPST-14-68\"/>"));
    // A name the conversion does not recognise, such as custom, is copied unchanged.
    assertTrue(knx, knx.contains("<p n=\"y\" t=\"knx:KnxNumericProxyExt\">\n<p n=\"dataValueTypeId\" v=\"custom\"/>"));
    // Only the earliest demux gets the module mapping m="eib=eibnetIp", whatever its type; the
    // later one stays without it.
    assertTrue(knx, knx.contains("<p n=\"first\" t=\"eib:KnxStatusWithModeDemux\" m=\"eib=eibnetIp\"/>\n<p n=\"second\" t=\"eib:Knx3ByteDemux\"/>"));
  }

////////////////////////////////////////////////////////////////
// KNX update
////////////////////////////////////////////////////////////////

  @Test
  public void updatesKnxStationsInPlace()
    throws Exception
  {
    station("K", resource("knx_station.xml"));

    String out = run("ok\n");

    assertTrue(out, out.contains("KNX Station 'K' has been updated to the latest 'Properties Version'."));
    File folder = new File(home.getRoot(), "stations/K");
    // Backup names carry the date, the time with dashes and a three-digit millisecond.
    File[] backups = folder.listFiles((dir, name) -> name.matches("config_backup \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d-\\d{3}\\.bog"));
    // Exactly one backup is made per update.
    assertEquals(1, backups.length);
    // The backup holds the original, unchanged bytes.
    assertArrayEquals(resource("knx_station.xml"), Files.readAllBytes(backups[0].toPath()));
    assertTrue(new File(folder, "config_before.xml").isFile() && new File(folder, "config_after.xml").isFile());
    String knx = unzip("K");
    for (String gone : new String[] { "knx:ActionGroupDef", "hideDynamicActions", "actionName", "parentPointType", "parameterTypeSpec", "returnTypeSpec", "%lexicon" })
      assertFalse(gone + " in\n" + knx, knx.contains(gone));
    // The action keeps its enabled value, and the lexicon facet entry is gone while the user's own
    // entry stays.
    assertTrue(knx, knx.contains("<p n=\"setOn\" t=\"knx:KnxSwitchOnAction\">\n<p n=\"enabled\" v=\"true\"/>\n</p>\n<p n=\"facets\" t=\"b:NameMap\" v=\"mine=Mine;\"/>"));

    // a station that the EIB conversion wrote, zipped, updates too
    station("A", resource("eib_station.xml"));
    // Stations are A and K, with K remembered from the update above, so 0 must be typed to choose
    // A.
    run("0\nok\n");
    // A_Knx now sorts between A and K, so it is entry 1.
    out = run("1\nok\n");
    assertTrue(out, out.contains("KNX Station 'A_Knx' has been updated to the latest 'Properties Version'."));
    // One backup means the EIB conversion made none; this one comes from the update.
    assertEquals(1, new File(home.getRoot(), "stations/A_Knx").list((dir, name) -> name.startsWith("config_backup")).length);
    assertTrue(unzip("A_Knx").contains("t=\"knx:KnxNetwork\""));
  }

  @Test
  public void reportsStationWithoutNetwork()
    throws Exception
  {
    // NO_NETWORK contains a driver container but no network.
    File input = station("N", NO_NETWORK);

    String out = run("ok\n");

    assertTrue(out, out.contains("KNX Station 'N' does not contain any instances of 'KnxNetwork' or 'EibnetIpNetwork' to convert."));
    // No backup or snapshot files are written next to the input.
    assertArrayEquals(new String[] { "config.bog" }, input.getParentFile().list());
    // No N_Knx folder is created.
    assertArrayEquals(new String[] { "N" }, new File(home.getRoot(), "stations").list());
  }

////////////////////////////////////////////////////////////////
// Options and retry
////////////////////////////////////////////////////////////////

  @Test
  public void remembersLastStationInNextProcess()
    throws Exception
  {
    station("A", NO_NETWORK);
    station("B", NO_NETWORK);
    // Entry 1 is B, which becomes the remembered station.
    run("1\nok\n");

    // Clears only the in-memory options, so B can be preselected below only if the choice was
    // stored elsewhere.
    newProcess();
    String out = run("cancel\n");

    assertTrue(out, out.contains("  0 A\n* 1 B\n"));
  }

  @Test
  public void failedConversionsOfferRetry()
    throws Exception
  {
    // A has no config.bog, so converting it fails with FileNotFoundException.
    new File(home.getRoot(), "stations/A").mkdirs();
    // "1/2/x" is not a valid group address part, so B fails with IllegalArgumentException.
    station("B", new String(resource("eib_station.xml"), StandardCharsets.UTF_8).replace("1/2/3", "1/2/x").getBytes(StandardCharsets.UTF_8));

    // The answers are: choose A, ok, ok on the error dialog, choose B, ok, ok on the error dialog,
    // then cancel the third station list.
    String out = run("0\nok\nok\n1\nok\nok\ncancel\n");

    // The output starts with "--- ", so piece 0 is empty and pieces 1 to 5 are the five dialogs:
    // list, error, list, error, list.
    String[] dialogs = out.split("--- ");
    assertEquals(out, 6, dialogs.length);
    assertTrue(out, dialogs[2].startsWith("Error converting Station ---\nCould not convert the selected Station.\njava.io.FileNotFoundException"));
    assertTrue(out, dialogs[3].startsWith("EIB to KNX Station Converter"));
    assertTrue(out, dialogs[4].startsWith("Error converting Station ---\nCould not convert the selected Station.\njava.lang.IllegalArgumentException"));
    assertTrue(out, dialogs[5].startsWith("EIB to KNX Station Converter"));
    // Failed conversions write no config.bog, including B_Knx.
    assertFalse(new File(home.getRoot(), "stations/A/config.bog").exists());
    assertFalse(new File(home.getRoot(), "stations/B_Knx/config.bog").exists());
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  private static final byte[] NO_NETWORK =
    "<bajaObjectGraph>\n<p t=\"b:Station\">\n<p t=\"d:DriverContainer\"/>\n</p>\n</bajaObjectGraph>\n".getBytes(StandardCharsets.UTF_8);

  /**
   * Forgets the options that the tool keeps in memory, as a new process of the host would.
   */
  private static void newProcess()
    throws Exception
  {
    // Reflection reaches the private static field "options"; setting it to null with a null target
    // resets it for the whole JVM.
    Field options = BStationConverterOptions.class.getDeclaredField("options");
    options.setAccessible(true);
    options.set(null, null);
  }

  /**
   * Starts the tool as the host does, answers its dialogs with the given lines, and gives what it
   * printed.
   */
  private static String run(String answers)
    throws Exception
  {
    // The original streams are restored in finally so that a failing run does not leave later
    // tests reading this script.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
    // Autoflush and UTF-8 make sure that all printed text is in printed before toString decodes
    // it.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try
    {
      // The tool's class name is the only argument, as the host is given when it starts the tool.
      BWbShell.main(new String[] { BKnxStationConverterTool.class.getName() });
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString("UTF-8");
  }

  private File station(String name, byte[] config)
    throws Exception
  {
    File file = new File(home.getRoot(), "stations/" + name + "/config.bog");
    // Creates stations/<name> if it is missing; an existing config.bog is overwritten.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), config);
    return file;
  }

  private static byte[] resource(String name)
    throws Exception
  {
    // The leading "/" makes the name absolute from the class path root.
    try (InputStream in = BKnxStationConverterToolTest.class.getResourceAsStream("/" + name))
    {
      return in.readAllBytes();
    }
  }

  /**
   * The station's config.bog, which must be zipped, with its indentation dropped.
   */
  private String unzip(String station)
    throws Exception
  {
    try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(home.getRoot(), "stations/" + station + "/config.bog"))))
    {
      // getNextEntry gives null for a file that is not a zip, which fails here with this message.
      assertNotNull("config.bog is not zipped", zip.getNextEntry());
      // Only the first entry is read; each line's leading whitespace is removed, so fragments are
      // written without indentation.
      return new String(zip.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s+", "");
    }
  }
}
