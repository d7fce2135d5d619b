/*
 * Checks that a push-click activity, started with a body extra, forwards it to MainActivity in a
 * new task under the message extra and then finishes itself. The main activity is set up first. It
 * is then paused, handed the relayed intent and resumed, which confirms that the running instance
 * takes on the new intent.
 */
package io.github.bravirex.umeng_analytics_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obteza.paibanbiao.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfflineNotifyClickActivityTest {
    @Test
    public void pushBodyIsRelayedToTheRunningMainActivity() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), OfflineNotifyClickActivity.class).putExtra("body", "明天早班");
        OfflineNotifyClickActivity click = Robolectric.buildActivity(OfflineNotifyClickActivity.class, push).create().get();

        // The relayed intent is the next activity start recorded on the click activity's shadow.
        Intent relayed = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relayed.getComponent().getClassName());
        assertTrue((relayed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("明天早班", relayed.getStringExtra("message"));
        assertTrue(click.isFinishing());

        // Pause, newIntent, resume is how a running activity receives an intent; getIntent then
        // showing the message means it replaced its old intent.
        main.pause().newIntent(relayed).resume();
        assertEquals("明天早班", main.get().getIntent().getStringExtra("message"));
    }
}
