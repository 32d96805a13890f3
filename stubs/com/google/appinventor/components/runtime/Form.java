/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

/**
 * The screen: an Activity that holds its components and receives their events, as an App
 * Inventor screen's event blocks do. A screen handles them by overriding dispatchEvent.
 */
public class Form extends Activity implements ComponentContainer {
  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }

  /** Receives the event eventName of component with its values; a screen with no block for it ignores it. */
  public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
  }
}
