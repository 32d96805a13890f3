/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.runtime.util;

public final class AsynchUtil {
  private AsynchUtil() {
  }

  /** Runs the task on a new background thread. */
  public static void runAsynchronously(Runnable task) {
    new Thread(task).start();
  }
}
