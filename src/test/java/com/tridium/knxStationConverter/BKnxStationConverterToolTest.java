package com.tridium.knxStationConverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Before
  public void newHost()
    throws Exception
  {
    System.setProperty("baja.home", home.getRoot().getPath());
    newProcess();
  }

////////////////////////////////////////////////////////////////
// Start
////////////////////////////////////////////////////////////////

  @Test
  public void listsStationsAndCancelWritesNothing()
    throws Exception
  {
    new File(home.getRoot(), "stations/Alpha").mkdirs();
    new File(home.getRoot(), "stations/My Site").mkdirs();

    String out = run("cancel\n");

    assertTrue(out, out.contains("--- EIB to KNX Station Converter ---\nStation to convert:\n* 0 Alpha\n  1 My Site\n"));
    assertArrayEquals(new String[] { "stations" }, home.getRoot().list());
    assertEquals(0, new File(home.getRoot(), "stations/My Site").list().length);
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  /**
   * Forgets the options that the tool keeps in memory, as a new process of the host would.
   */
  private static void newProcess()
    throws Exception
  {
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
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try
    {
      BWbShell.main(new String[] { BKnxStationConverterTool.class.getName() });
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString("UTF-8");
  }
}
