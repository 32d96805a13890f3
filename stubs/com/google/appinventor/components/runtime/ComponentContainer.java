/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What holds a component: the screen it lives on. */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
