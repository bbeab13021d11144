/*
 * An empty package-private class with no members, state or behaviour.
 */
package veldavik.co.uk.android;

class App_ComponentTreeDeps {
}
