/*
 * Checks how ReactActivityStack hands out its activity classes on a fresh instance: all twenty in
 * order, then only a class whose screen has been destroyed, then a RuntimeException once none is
 * free.
 */
package com.obdetro.react.activityfork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.obdetro.react.RnHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;

/** ReactActivityStack hands out ReactActivity1..20 and reuses finished classes. */
public class ReactActivityStackTest extends RnHost {
    @Test
    public void handsOutTwentyClassesThenFinishedOnesThenThrows() throws Exception {
        // A stack of its own: the app's one is shared with the screens other tests open.
        Constructor<ReactActivityStack> constructor = ReactActivityStack.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ReactActivityStack stack = constructor.newInstance();
        // Registered with the app, so the stack sees the ReactActivity7 screen built below go
        // through its lifecycle.
        stack.register(app());
        for (int i = 1; i <= 20; i++) {
            assertEquals("ReactActivity" + i, stack.nextActivityClass().getSimpleName());
        }
        ActivityController<ReactActivity7> finished = Robolectric.buildActivity(ReactActivity7.class).setup();
        // Finishing and destroying the screen frees ReactActivity7, the only class free
        // afterwards; the next request finds none.
        finished.get().finish();
        finished.destroy();

        assertEquals(ReactActivity7.class, stack.nextActivityClass());
        assertThrows(RuntimeException.class, stack::nextActivityClass);
    }
}
