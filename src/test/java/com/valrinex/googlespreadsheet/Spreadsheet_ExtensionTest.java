/*
 * Drives Spreadsheet_Extension against a SheetsServer on a loopback port that holds a Teachers
 * sheet and a Students sheet in memory. Each test checks the event a call fires and, for writes,
 * the rows the server then holds. Requests post their events to the main looper, so each test
 * waits in await, which idles that looper until the event name shows up. Rows are counted under
 * the header: row 1 is Bob, row 2 Cid, row 3 Dee.
 */
package com.valrinex.googlespreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sheets.SheetsServer;

@RunWith(RobolectricTestRunner.class)
public class Spreadsheet_ExtensionTest {
  /** A screen whose event blocks keep the value each event brought. */
  public static class Screen extends Form {
    /**
     * Maps each event name to the first value of its latest firing; a second firing of the same
     * event overwrites the first.
     */
    final Map<String, Object> events = new HashMap<>();

    @Override
    public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
      events.put(eventName, args[0]);
    }
  }

  private SheetsServer server;
  private Screen screen;
  private Spreadsheet_Extension sheet;

  @Before
  public void setUp() throws Exception {
    server = new SheetsServer("sheet-1");
    server.addSheet("Teachers", Arrays.asList("Name", "Subject"), Arrays.asList("Kim", "Maths"));
    server.addSheet("Students", Arrays.asList("Name", "Age", "City"),
        Arrays.asList("Bob", 25, "Oslo"), Arrays.asList("Cid", 41, "Rome"), Arrays.asList("Dee", 33, "Lima"));
    // Port 0 takes a free port; the script and gviz URLs are built from it, so they can only be
    // read after start.
    server.start(0);
    System.setProperty("gviz.url", server.gvizUrl());
    screen = Robolectric.buildActivity(Screen.class).setup().get();
    sheet = new Spreadsheet_Extension(screen);
    sheet.ScriptURL(server.scriptUrl());
    sheet.SpreadsheetID("sheet-1");
    // The script picks a sheet by its number in the order sheets were added, so 2 is Students,
    // while gviz queries pick it by SheetName; both must name the same sheet.
    sheet.SheetNumber("2");
    sheet.SheetName("Students");
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  /** Waits for the event, running what the background requests post to the UI thread. */
  private Object await(String eventName) throws InterruptedException {
    // 1000 rounds of about 10 ms give the event roughly ten seconds before the test fails.
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (screen.events.containsKey(eventName)) {
        return screen.events.get(eventName);
      }
      Thread.sleep(10);
    }
    fail("no " + eventName + " event");
    return null;
  }

  private List<String> row(int index) {
    return server.rows("Students").get(index);
  }

  @Test
  public void storeDataAppendsTheRowThatSetDataBuilt() throws Exception {
    sheet.SetData(new YailList(Arrays.asList("City", "Name")), new YailList(Arrays.asList("Kyiv", "Eve")));
    sheet.StoreData();
    assertEquals(true, await("DataStored"));
    // The server fills the new row in header order, so columns given out of order still land right
    // and the missing Age stays empty, giving Eve, "", Kyiv at index 4, after the header and three
    // rows.
    assertEquals(Arrays.asList("Eve", "", "Kyiv"), row(4));
  }

  @Test
  public void getAllDataHandsOnEveryRow() throws Exception {
    sheet.GetAllData();
    assertEquals("Name,Age,City\nBob,25,Oslo\nCid,41,Rome\nDee,33,Lima\n", await("GotAllData"));
  }

  @Test
  public void getOneRowHandsOnTheNthRowUnderTheHeader() throws Exception {
    sheet.GetOneRow(2);
    assertEquals("Cid,41,Rome\n", await("GotOneRow"));
  }

  @Test
  public void updateCellSetsTheCell() throws Exception {
    // Row 3 is Dee and column B is index 1, so Age 33 becomes 34.
    sheet.UpdateCell(3, "B", "34");
    assertEquals(true, await("CellUpdated"));
    assertEquals(Arrays.asList("Dee", "34", "Lima"), row(3));
  }

  @Test
  public void deleteRowRemovesTheRow() throws Exception {
    sheet.DeleteRow(1);
    assertEquals(true, await("RowDeleted"));
    assertEquals(3, server.rows("Students").size());
    // With Bob gone, Cid moves up to row 1.
    assertEquals("Cid", row(1).get(0));
  }

  @Test
  public void getColumnHandsOnTheWholeColumn() throws Exception {
    sheet.GetColumn("C");
    assertEquals("\"City\"\n\"Oslo\"\n\"Rome\"\n\"Lima\"\n", await("GotColumn"));
  }

  @Test
  public void getColumnsWithRangeReadsFromTheStartRowToOnePastTheEnd() throws Exception {
    sheet.GetColumnsWithRange("A", 2, 3);
    // An end of 3 yields three rows, Bob to Dee, which are sheet rows 2 to 4 when the header is
    // sheet row 1.
    assertEquals("\"Bob\"\n\"Cid\"\n\"Dee\"\n", await("GotColumnsWithRange"));
  }

  @Test
  public void getMultipleColumnsWithRangeSelectsColumnsOfTheBlock() throws Exception {
    sheet.GetMultipleColumnsWithRange("A,C", "A", "C", 1, 1);
    // End row 1 yields the header and Bob; only columns A and C of the A-to-C block are selected.
    assertEquals("\"Name\",\"City\"\n\"Bob\",\"Oslo\"\n", await("GotMultipleColumnsWithRange"));
  }

  @Test
  public void getCellHandsOnTheCellWithoutQuotes() throws Exception {
    sheet.GetCell("C", 2);
    assertEquals("Rome", await("GotCell"));
  }

  @Test
  public void getColumnLenghtCountsTheHeaderAndEveryRow() throws Exception {
    sheet.GetColumnLenght("A");
    assertEquals("4", await("GotColumnLenght"));
  }

  @Test
  public void readsUndoEncodeSymbol() throws Exception {
    sheet.UpdateCell(1, "C", sheet.encodeSymbol("5+5=10 & 50% #1"));
    await("CellUpdated");
    // The sheet holds the encoded text, and reading the cell back gives the original.
    assertEquals("5plus**5equal**10 and** 50percent** hastag**1", row(1).get(2));
    sheet.GetCell("C", 1);
    assertEquals("5+5=10 & 50% #1", await("GotCell"));
  }

  @Test
  public void setDataWithListsOfDifferentLengthsFiresErrorOccurred() {
    sheet.SetData(new YailList(Arrays.asList("Name", "Age")), new YailList(Arrays.asList("Eve")));
    // No await is needed: the length check fires ErrorOccurred during the SetData call itself.
    assertEquals("Error For Column And Value List Length", screen.events.get("ErrorOccurred"));
  }

  @Test
  public void storeDataOfAColumnTheHeaderLacksFiresDataStoredFalse() throws Exception {
    sheet.SetData(new YailList(Arrays.asList("Name", "Phone")), new YailList(Arrays.asList("Eve", "555")));
    sheet.StoreData();
    assertEquals(false, await("DataStored"));
    // The header has no Phone column, so the server refuses the whole row and the sheet keeps its
    // four rows.
    assertEquals(4, server.rows("Students").size());
  }

  @Test
  public void deleteRowThatIsNotThereFiresRowDeletedFalse() throws Exception {
    // Only rows 1 to 3 exist under the header, so 4 is refused.
    sheet.DeleteRow(4);
    assertEquals(false, await("RowDeleted"));
    assertEquals(4, server.rows("Students").size());
  }

  @Test
  public void writesToAServerThatIsDownFireFalse() throws Exception {
    // The server is stopped before the calls, so every request's connection fails.
    server.stop();
    sheet.SetData(new YailList(Arrays.asList("Name")), new YailList(Arrays.asList("Eve")));
    sheet.StoreData();
    sheet.UpdateCell(1, "B", "26");
    sheet.DeleteRow(1);
    assertEquals(false, await("DataStored"));
    assertEquals(false, await("CellUpdated"));
    assertEquals(false, await("RowDeleted"));
  }

  @Test
  public void readsFromAServerThatIsDownFireErrorOccurredNotData() throws Exception {
    server.stop();
    sheet.GetAllData();
    String error = (String) await("ErrorOccurred");
    // The error's text is expected to mention the refused connection.
    assertTrue(error, error.contains("refused"));
    // await returns on any ErrorOccurred already stored, so without this clear the second wait
    // would pass on the first error.
    screen.events.clear();
    sheet.GetCell("C", 2);
    await("ErrorOccurred");
    assertFalse(screen.events.containsKey("GotAllData") || screen.events.containsKey("GotCell"));
  }
}
