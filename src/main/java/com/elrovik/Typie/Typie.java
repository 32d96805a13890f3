/*
 * Exposes an App Inventor extension component that reports installed package names, split into
 * system and non-system apps. Both list functions fetch every installed application from the
 * PackageManager of the context captured in the constructor. They then classify each package by
 * calling IsSystemPackage, which looks the package up again by name and tests its FLAG_SYSTEM bit.
 */
package com.elrovik.Typie;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The QUERY_ALL_PACKAGES permission lets getInstalledApplications see packages beyond those that
 * Android 11 and later make visible by default; without it both lists would be filtered.
 */
@DesignerComponent(version = 1, category = ComponentCategory.EXTENSION,
    description = "", nonVisible = true, iconName = "")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.QUERY_ALL_PACKAGES")
@UsesLibraries(libraries = "")
public class Typie extends AndroidNonvisibleComponent {
  private Activity activity;
  private Context context;

  public Typie(ComponentContainer container) {
    super(container.$form());
    context= container.$context();
    activity= container.$context();

  }
  
  @SimpleFunction(
      description = "Returns a list of all apps installed by users")
  public List<String> InstalledAppsList(){
    PackageManager pm = context.getPackageManager();
    ArrayList<String> appslist = new ArrayList<String>();
    // Flags 0 requests the plain list with no extra data, since only the package names are used
    // here.
    final List<ApplicationInfo> pkgs = pm.getInstalledApplications(0);
    for (ApplicationInfo pkg:pkgs){
      boolean result = IsSystemPackage(pkg.packageName);
      // A package removed between the listing and its lookup by name fails that lookup, counts as
      // non-system and so still appears in this list.
      if (result == false){
        appslist.add(pkg.packageName);
      }      
    }
    return appslist;
  }
  
  @SimpleFunction(
      description = "Returns true if app is system app")
  public boolean IsSystemPackage(String packagename){
    boolean issystempackage=false;
    try{
      PackageManager pm = context.getPackageManager();
      // Any lookup failure, such as an unknown name, skips the assignment below and leaves the
      // result false.
      int flags = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA).flags;
      // Only the system bit is tested, so flags that have FLAG_SYSTEM set alongside other bits
      // still yield true.
      if ((flags & ApplicationInfo.FLAG_SYSTEM)!=0){
        issystempackage = true;
      }
    }
    catch (Exception e){
      // Unknown package: treated as not a system app
    }
    return issystempackage;
  }
  
  @SimpleFunction(
      description = "Returns a list of all system apps")
  public List<String> SystemAppsList(){
    PackageManager pm = context.getPackageManager();
    ArrayList<String> appslist = new ArrayList<String>();
    // Each call takes its own snapshot of installed apps, so the results of this function and
    // InstalledAppsList can disagree if packages change between the two calls.
    final List<ApplicationInfo> pkgs = pm.getInstalledApplications(0);
    for (ApplicationInfo pkg:pkgs){
      boolean result = IsSystemPackage(pkg.packageName);
      if (result == true){
        appslist.add(pkg.packageName);
      }      
    }
    return appslist;
  }
  
}
