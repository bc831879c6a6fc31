// Stand-in for the React Native fork that hosts the modules (not served): a screen that hosts a React root view; a plain Activity here, with no JS engine.
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
}
