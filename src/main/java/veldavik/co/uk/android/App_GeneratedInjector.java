/*
 * Declares a one-method interface whose implementer receives the App to inject.
 */
package veldavik.co.uk.android;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
