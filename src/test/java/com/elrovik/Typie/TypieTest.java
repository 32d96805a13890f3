/*
 * Checks how Typie sorts the packages that Robolectric's package manager knows. Before each test,
 * two user apps, one FLAG_SYSTEM app and one app with both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP
 * are registered. The tests expect the updated system app to count as a system app, and a name
 * never registered to count as neither kind.
 */
package com.elrovik.Typie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypieTest {
  private Typie typie;

  @Before
  public void setUp() {
    Form form = Robolectric.buildActivity(Form.class).setup().get();
    // A flags value of 0 is what makes a package a user app in these tests.
    install(form, "com.example.notes", 0);
    install(form, "com.example.game", 0);
    install(form, "android.settings", ApplicationInfo.FLAG_SYSTEM);
    install(form, "android.dialer", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
    typie = new Typie(form);
  }

  /**
   * Registers the package with the shadow of the form's package manager, so Typie, built on the
   * same form, sees it; both PackageInfo and its ApplicationInfo carry the name.
   */
  private static void install(Form form, String name, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.flags = flags;
    shadowOf(form.getPackageManager()).installPackage(info);
  }

  @Test
  public void installedAppsListHoldsOnlyUserApps() {
    List<String> apps = typie.InstalledAppsList();
    assertTrue(apps.containsAll(Arrays.asList("com.example.notes", "com.example.game")));
    assertFalse(apps.contains("android.settings"));
    assertFalse(apps.contains("android.dialer"));
  }

  @Test
  public void systemAppsListHoldsOnlySystemApps() {
    List<String> apps = typie.SystemAppsList();
    // Exactly two entries, the settings and dialer packages, so no user app is counted here.
    assertEquals(2, apps.size());
    assertTrue(apps.containsAll(Arrays.asList("android.settings", "android.dialer")));
  }

  @Test
  public void isSystemPackageTellsSystemFromUserAndUnknownApps() {
    assertTrue(typie.IsSystemPackage("android.dialer"));
    assertFalse(typie.IsSystemPackage("com.example.notes"));
    // A name that was never registered gives false rather than an exception.
    assertFalse(typie.IsSystemPackage("com.example.missing"));
  }
}
