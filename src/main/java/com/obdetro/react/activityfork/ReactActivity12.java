/*
 * One of twenty identical empty ReactActivity subclasses; nothing is overridden.
 */
package com.obdetro.react.activityfork;

import com.facebook.react.ReactActivity;

public class ReactActivity12 extends ReactActivity {
}
