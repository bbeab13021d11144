/*
 * Makes App a Hilt application whose generated base, Hilt_App, extends Embryo.
 */
package veldavik.co.uk.android;

import cz.dorvezo.startup.Embryo;

import dagger.hilt.android.HiltAndroidApp;

@HiltAndroidApp(Embryo.class)
public class App extends Hilt_App {}
