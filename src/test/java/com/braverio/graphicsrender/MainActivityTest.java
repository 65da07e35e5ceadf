/*
 * Exercises MainActivity's main screen under Robolectric with a paused main looper. Work the
 * activity schedules, such as animations, snackbars and dialog callbacks, only runs when idle
 * advances the looper's clock. Tests move through the drawer menu, the fab's reveal panel with its
 * storage-permission request, the image source screen and the credits view. After each step they
 * check visibility, the action bar title or the fab tint. ImageTest also uses idle, so its timing
 * is shared by both classes.
 */
package com.braverio.graphicsrender;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6 and 11: the drawer, the reveal panel, the image source screen and the credits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private MainActivity activity;

    @Before
    public void startMainActivity()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances 600 ms so anything scheduled during start-up has run before each test.
        idle(600);
    }

    static void idle(int millis)
    {
        // Moves the main looper's clock forward by millis and runs every task due by then. idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int visibility(int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    /** Runs the frames that move the drawer, as Robolectric draws none. */
    private void settleDrawer()
    {
        // 40 frames of 16 ms give 640 ms of scrolling, which the drawer tests take as enough to
        // finish opening or closing. Without computeScroll the drawer stays mid-slide and
        // isDrawerOpen does not change.
        for (int frame = 0; frame < 40; frame++)
        {
            activity.findViewById(R.id.drawer_layout).computeScroll();
            idle(16);
        }
    }

    private void select(int item)
    {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settleDrawer();
    }

    private String snackbarText()
    {
        // Waits for the snackbar to appear. Without it, findViewById returns null and the test
        // fails.
        idle(500);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void drawerSwitchesAboutAndHomeAndBackRebuildsThenFinishes()
    {
        String title = activity.getSupportActionBar().getTitle().toString();
        assertEquals(View.VISIBLE, visibility(R.id.textView1));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home item must open the drawer from the start edge.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        select(R.id.about_us);
        assertEquals(View.VISIBLE, visibility(R.id.abt_us));
        assertEquals(View.GONE, visibility(R.id.root_view));
        assertEquals("About US", activity.getSupportActionBar().getTitle());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        select(R.id.hm);
        assertEquals(View.GONE, visibility(R.id.abt_us));
        assertEquals(View.VISIBLE, visibility(R.id.root_view));
        assertEquals(title, activity.getSupportActionBar().getTitle());

        select(R.id.about_us);
        // The first back from About returns to the main view without finishing. Only the second
        // back finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.root_view));
        assertEquals(View.GONE, visibility(R.id.abt_us));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fabRevealsPanelAsksForStorageAndShrinksBack()
    {
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        // density is stored as an int, so the display density is truncated; for example, 2.75
        // gives 2.
        assertEquals((int) activity.getResources().getDisplayMetrics().density, activity.density);
        fab.performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result below is sent with this same request code 123 so that it reaches the
        // activity's handling.
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(View.VISIBLE, visibility(R.id.linearView));
        idle(500);
        assertEquals(View.VISIBLE, visibility(R.id.layoutButtons));
        assertEquals(activity.getResources().getColor(R.color.red), fab.getBackgroundTintList().getDefaultColor());

        // A denial must lead to a snackbar that points the user to the phone's settings.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(snackbarText().startsWith("Please go to phone settings"));

        // A second fab press hides both panels and restores the fab's own color.
        fab.performClick();
        idle(500);
        assertEquals(View.GONE, visibility(R.id.linearView));
        assertEquals(View.GONE, visibility(R.id.layoutButtons));
        assertEquals(activity.getResources().getColor(R.color.fab_color), fab.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void afterRefusalRationaleDialogMakesTheRequest()
    {
        // When a rationale is due, the fab shows a dialog instead of requesting at once. Only the
        // dialog's positive button makes the request, once the looper runs.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void imageButtonShowsSourceScreenAndExitRebuildsMainScreen()
    {
        activity.findViewById(R.id.fab).performClick();
        idle(500);
        ((ViewGroup) activity.findViewById(R.id.layoutButtons)).getChildAt(0).performClick();
        idle(400);
        ViewGroup sources = activity.findViewById(R.id.imageReveal);
        assertEquals(View.VISIBLE, sources.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Child 2 of imageReveal leaves the source screen. After 600 ms the action bar and main
        // text are back and the fab works again.
        sources.getChildAt(2).performClick();
        idle(600);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.textView1));
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.linearView));
    }

    @Test
    public void creditsShowSnackbar()
    {
        select(R.id.about_us);
        // The credits view tapped next is child 1 of the first child of abt_us.
        ViewGroup about = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.abt_us)).getChildAt(0);
        about.getChildAt(1).performClick();
        assertTrue(snackbarText().contains("Rendering project"));
    }
}
