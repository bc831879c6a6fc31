// Stand-in for the React Native fork that hosts the modules (not served): a screen that hosts a React root view; a plain Activity here, with no
// JS engine. It takes the React instance of the project in its "projectId" extra from the application, and tells it when it resumes.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivity extends Activity {
    private ReactInstanceManager reactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactInstanceManager = ((ReactApplication) getApplication()).getReactInstanceManager(getIntent().getStringExtra("projectId"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this);
    }
}
