/*
 * Checks how the app starts under Robolectric. The splash hands over to MainActivity after about
 * four seconds. MainActivity opens WelcomeActivity only until it has stored firstStart as false.
 * The welcome pager's next and skip buttons both lead back to MainActivity. The app starts
 * activities from threads, so every check of a started activity goes through nextStarted, which
 * polls the shadow activity's queue of started intents rather than reading it once.
 */
package com.braverio.graphicsrender;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the splash, the first start and the welcome intro. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /** Waits up to the given time for the activity that the app asks for next, as the app starts them from threads. */
    static Intent nextStarted(Activity activity, long millis) throws InterruptedException
    {
        // Each read takes the head of the started-intent queue, so a later call never sees the
        // same intent again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Polls every 20 ms. With millis 0 it checks only once, so tests that pass 0 expect the
        // click to have queued the intent already.
        for (long waited = 0; next == null && waited < millis; waited += 20)
        {
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashStartsMainActivityAfterFourSeconds() throws Exception
    {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        long start = System.currentTimeMillis();
        Intent next = nextStarted(splash, 6000);
        // Allows 100 ms under four seconds for timer slack. The 6000 ms wait caps how long a
        // stalled splash can hold up the test.
        assertTrue(System.currentTimeMillis() - start >= 3900);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartOpensWelcomeAndStoresFalse() throws Exception
    {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(first, 2000).getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
        // The preference can be written after the intent is queued, so this waits up to 100 × 20
        // ms = 2 s for the key to appear.
        for (int i = 0; i < 100 && !prefs.contains("firstStart"); i++)
            Thread.sleep(20);
        assertFalse(prefs.getBoolean("firstStart", true));

        // A second MainActivity reads the same default preferences, so with firstStart now false
        // it must start nothing within 500 ms.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted(later, 500));
    }

    @Test
    public void nextTurnsPagesThenOpensMainActivity() throws Exception
    {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = welcome.findViewById(R.id.view_pager1);
        Button next = welcome.findViewById(R.id.btn_next);
        // Two dots mean two pages, so one press of next already reaches the last page.
        assertEquals(2, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());

        next.performClick();
        // The second press on the last page must leave the intro and finish it.
        assertEquals(MainActivity.class.getName(), nextStarted(welcome, 0).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipOnFirstPageOpensMainActivity() throws Exception
    {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome, 0).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
