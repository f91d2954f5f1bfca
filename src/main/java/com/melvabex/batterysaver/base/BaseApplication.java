/*
 * Base of the app's Application class.
 */
package com.melvabex.batterysaver.base;

import android.app.Application;

public class BaseApplication extends Application {
}
