/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.annotations;

public @interface DesignerComponent {
  int version();
  com.google.appinventor.components.common.ComponentCategory category();
  String description();
  boolean nonVisible();
  String iconName();
}
