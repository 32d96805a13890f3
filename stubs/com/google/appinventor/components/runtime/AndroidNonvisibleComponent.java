/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.runtime;

/** A component with no view of its own, kept by its screen. */
public abstract class AndroidNonvisibleComponent {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
