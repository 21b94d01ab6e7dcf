// Stand-in for the FBReader engine's ZLAndroidApplication (not served here): the Application the app's own extends.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public class ZLAndroidApplication extends Application {
}
