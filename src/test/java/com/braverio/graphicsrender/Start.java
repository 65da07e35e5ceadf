/*
 * Walks the app from its launcher activity through each activity it starts and prints the texts on
 * each screen; there are no assertions. Each pass builds the activity from the intent the previous
 * one queued, after pausing and stopping that previous one. It then runs the main looper for a
 * second and prints the decor view and any showing dialog. It waits through
 * AppStartTest.nextStarted for the next intent, and the walk ends when none arrives within five
 * seconds.
 */
package com.braverio.graphicsrender;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, under Robolectric: the launcher activity first, then each
 * activity that the app asks for, printing every screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the package has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        while (intent != null)
        {
            // Keeps one activity resumed at a time. The previous one is paused and stopped but
            // never destroyed.
            if (previous != null)
                previous.pause().stop();
            // The intent must name an explicit component, or getComponent returns null and this
            // line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            previous = Robolectric.buildActivity(type, intent).setup();
            // One second of looper time lets the new screen run its scheduled work before it is
            // printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Activity activity = previous.get();
            System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "   ");
            // getLatestDialog is not tied to this activity; isShowing filters out dialogs already
            // closed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
            {
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView(), "     ");
            }
            // Waits as the host does while the app works, up to five seconds for its next activity.
            intent = AppStartTest.nextStarted(activity, 5000);
        }
    }

    private static void print(View view, String indent)
    {
        // A hidden view, or one with no visible area, is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Only non-empty texts are printed, all at the same indent whatever their depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
