/*
 * An empty Application subclass that adds nothing to Android's default Application.
 */
package com.cytara.mobile.helpers;

import android.app.Application;

public class MyApplication extends Application {
}
