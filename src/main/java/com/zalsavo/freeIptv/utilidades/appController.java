/*
 * Adds no behaviour to Application; TAG resolves to the plain class name "appController".
 */
package com.zalsavo.freeIptv.utilidades;

import android.app.Application;

/**
 * The application class named in the manifest. TAG is the log tag the screens and services share.
 */
public class appController extends Application {
    public static final String TAG = appController.class.getSimpleName();
}
