/* Stands in for App Inventor's runtime, which no registry here serves: only what this project's extensions use. */
package com.google.appinventor.components.annotations;

public @interface SimpleProperty {}
