/*
 * Runs both extensions on one screen in a single test that prints each event instead of checking
 * it. A three-row Fruits sheet is served from a loopback SheetsServer, and three packages are
 * registered with Robolectric's package manager. Each sheet call is followed by await, so its
 * event is printed before the next call changes the sheet. The Typie calls return their results
 * directly and are printed as they come.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elrovik.Typie.Typie;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;
import com.valrinex.googlespreadsheet.Spreadsheet_Extension;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sheets.SheetsServer;

/**
 * The start: does App Inventor's part for both extensions on one screen, against the Sheets
 * stand-in and Robolectric's phone, and prints every result. It asserts nothing.
 * Run it with: mvn -q test -Dtest=ExampleScreen
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScreen {
  /** The screen: its event blocks print each event's name and values. */
  public static class Screen extends Form {
    /**
     * Counts every event dispatched; await compares against it to tell when a new one has arrived.
     */
    int eventCount;

    @Override
    public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
      eventCount++;
      // Newlines in CSV results are escaped so each event stays on one printed line.
      System.out.println("event " + eventName + ": " + Arrays.toString(args).replace("\n", "\\n"));
    }
  }

  private Screen screen;

  @Test
  public void run() throws Exception {
    SheetsServer server = new SheetsServer("example-sheet");
    server.addSheet("Fruits", Arrays.asList("Fruit", "Price", "Stock"),
        Arrays.asList("Apple", 3, 40), Arrays.asList("Pear", 4, 12), Arrays.asList("Plum", 2, 75));
    server.start(0);
    System.setProperty("gviz.url", server.gvizUrl());
    // The screen must exist before install, which registers packages with its package manager.
    screen = Robolectric.buildActivity(Screen.class).setup().get();
    install("com.example.notes", 0);
    install("com.example.weather", 0);
    install("android.settings", ApplicationInfo.FLAG_SYSTEM);

    Spreadsheet_Extension sheet = new Spreadsheet_Extension(screen);
    sheet.ScriptURL(server.scriptUrl());
    sheet.SpreadsheetID("example-sheet");
    sheet.SheetNumber("1");
    sheet.SheetName("Fruits");
    Typie typie = new Typie(screen);

    // The server places values by header name, so Kiwi, 5, 9 becomes a fourth row under the
    // header.
    sheet.SetData(new YailList(Arrays.asList("Fruit", "Price", "Stock")), new YailList(Arrays.asList("Kiwi", 5, 9)));
    sheet.StoreData();
    await();
    sheet.GetAllData();
    await();
    sheet.GetOneRow(2);
    await();
    // Row 1 is Apple and column B is its price, so 3 becomes 6, which GetCell("B", 1) then reads
    // back.
    sheet.UpdateCell(1, "B", "6");
    await();
    sheet.GetCell("B", 1);
    await();
    sheet.GetColumn("A");
    await();
    sheet.GetColumnsWithRange("C", 2, 3);
    await();
    // End row 2 reaches one row past it: the header, Apple and Pear, in columns A and C.
    sheet.GetMultipleColumnsWithRange("A,C", "A", "C", 1, 2);
    await();
    // The header plus Apple, Pear, Plum and Kiwi gives 5.
    sheet.GetColumnLenght("A");
    await();
    // Removes Pear, so the last print shows the header, Apple at 6, Plum and Kiwi.
    sheet.DeleteRow(2);
    await();
    System.out.println("encodeSymbol(\"1+1=2 & 5% #3\"): " + sheet.encodeSymbol("1+1=2 & 5% #3"));
    System.out.println("InstalledAppsList: " + typie.InstalledAppsList());
    System.out.println("SystemAppsList: " + typie.SystemAppsList());
    System.out.println("IsSystemPackage(android.settings): " + typie.IsSystemPackage("android.settings"));
    System.out.println("IsSystemPackage(com.example.notes): " + typie.IsSystemPackage("com.example.notes"));
    System.out.println("sheet Fruits now: " + server.rows("Fruits"));
    server.stop();
  }

  private void install(String name, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.flags = flags;
    shadowOf(screen.getPackageManager()).installPackage(info);
  }

  /** Waits for the next event, running what the background request posts to the UI thread. */
  private void await() throws InterruptedException {
    int before = screen.eventCount;
    // The loop ends at the first new event, or after about ten seconds without one; unlike the
    // test's await it does not fail, so the run goes on.
    for (int i = 0; i < 1000 && screen.eventCount == before; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
