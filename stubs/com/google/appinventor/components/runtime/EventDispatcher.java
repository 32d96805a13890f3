/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.runtime;

/** Hands a component's event to the screen that holds it. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  public static void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
    component.form.dispatchEvent(component, eventName, args);
  }
}
