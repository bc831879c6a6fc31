// Stand-in for the React Native fork that hosts the modules (not served): the React context over the application.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context, String projectID) {
        super(context.getApplicationContext(), projectID);
    }
}
