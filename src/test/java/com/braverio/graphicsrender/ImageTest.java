/*
 * Drives MainActivity's image flow under Robolectric. Each test opens the image source screen and
 * then either picks a PNG from the cache directory through the gallery chooser or fakes a camera
 * capture. It then checks the bitmap in ivImage, the rendered pixels and the PNG written to
 * external storage. ShadowImagesMedia makes MediaStore return the real decoded picture, so exact
 * pixel values survive the round trip. Test images are one-row ARGB_8888 bitmaps, so each test can
 * state exact colors and compare them with getPixel.
 */
package com.braverio.graphicsrender;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import static com.braverio.graphicsrender.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: the gallery, the camera, the render and the save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageTest.ShadowImagesMedia.class)
public class ImageTest
{
    /**
     * Test shadow: does what Android does in MediaStore.Images.Media.getBitmap, decoding what the
     * content resolver opens for the uri, where Robolectric's own returns a blank bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia
    {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
        {
            // A uri whose file was never written makes openInputStream throw. The gallery test
            // expects the app to turn that into a toast.
            try (InputStream in = resolver.openInputStream(uri))
            {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openImageSourceScreen()
    {
        // setup() runs create, start and resume. The controller is kept so the camera test can
        // save instance state from this same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        showImageSources();
    }

    private void showImageSources()
    {
        // The fab's row of buttons is given 500 ms to show, and then the source screen opened by
        // the row's first button is given 400 ms, so later clicks land on visible views.
        activity.findViewById(R.id.fab).performClick();
        idle(500);
        ((ViewGroup) activity.findViewById(R.id.layoutButtons)).getChildAt(0).performClick();
        idle(400);
    }

    /**
     * button indexes the children of imageReveal: 0 opens the gallery chooser and 1 the camera.
     * Returns the activity-for-result that the click started, or null if it started none.
     */
    private IntentForResult press(int button)
    {
        ((ViewGroup) activity.findViewById(R.id.imageReveal)).getChildAt(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Bitmap image(int... pixels)
    {
        // One pixel per argument in a single row. For example, image(a, b) is 2×1 with a at x=0
        // and b at x=1.
        Bitmap image = Bitmap.createBitmap(pixels.length, 1, Bitmap.Config.ARGB_8888);
        image.setPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return image;
    }

    private static void write(Bitmap image, OutputStream out) throws IOException
    {
        // Always closes the stream, including one opened by a content resolver. PNG is lossless,
        // so the exact pixel values can be compared afterwards.
        try (OutputStream stream = out)
        {
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private Bitmap shown()
    {
        // Fails the test with a cast or null error unless ivImage currently holds a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
    }

    /** Picks an image of these pixels in the gallery and returns to the app with it. */
    private void pick(int... pixels) throws IOException
    {
        // The same file is rewritten on every call, so a second pick replaces the first image
        // behind the same uri.
        File file = new File(activity.getCacheDir(), "picked.png");
        write(image(pixels), new FileOutputStream(file));
        IntentForResult chooser = press(0);
        // The result answers the chooser's own intent, so the activity receives it for the request
        // it made.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void galleryShowsPickedImageAndCancelKeepsScreen() throws IOException
    {
        IntentForResult chooser = press(0);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        // A cancel with no data must leave the source screen showing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.findViewById(R.id.imageReveal).isShown());

        // This file is never written, so opening its uri fails.
        Uri unreadable = Uri.fromFile(new File(activity.getCacheDir(), "deleted.png"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(unreadable));
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.imageReveal).isShown());

        pick(0xFF102030);
        assertEquals(0xFF102030, shown().getPixel(0, 0));
    }

    @Test
    public void cameraWritesToProviderFileAndShowsPhotoAfterRecreation() throws IOException
    {
        IntentForResult camera = press(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content uri under the app's provider authority, not a file uri.
        assertEquals("com.braverio.graphicsrender.provider", output.getAuthority());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The first scan broadcast names the target file before the photo exists. Its path must be
        // in the Graphics Render folder and named GR_ plus 8 digits, an underscore, 6 digits and
        // .jpg.
        Uri scanned = broadcasts.get(0).getData();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertTrue(scanned.getPath().matches(".*/Graphics Render/GR_\\d{8}_\\d{6}\\.jpg"));

        // The system may recreate the activity while the camera app is in front.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The result is delivered to this restored activity, not to the one that launched the
        // camera, so it must recover the target from the bundle.
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // Writes as a camera app would, through the provider uri. The file then appears at the
        // scanned path, which ties that uri to that file.
        write(image(0xFF405060), activity.getContentResolver().openOutputStream(output));
        assertTrue(new File(scanned.getPath()).isFile());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(0xFF405060, shown().getPixel(0, 0));
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void renderRaisesEachChannelBy50CappedAt255() throws IOException
    {
        // Pixel 0 is (100, 20, 0) and should become (150, 70, 50). Pixel 1 is (230, 240, 250);
        // adding 50 gives 280, 290 and 300, all capped at 255, which is white.
        pick(0xFF641400, 0xFFE6F0FA);
        activity.render(null);
        assertEquals(Color.argb(255, 150, 70, 50), shown().getPixel(0, 0));
        assertEquals(Color.WHITE, shown().getPixel(1, 0));
    }

    @Test
    public void saveWritesTheRenderAsPng() throws IOException
    {
        pick(0xFF641400);
        activity.render(null);
        activity.save(null);
        assertEquals("Render is saved on device", ShadowToast.getTextOfLatestToast());
        // Exactly one file may be in the folder, named GR- plus digits and .png, so one save
        // writes one file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Graphics Render").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("GR-\\d+\\.png"));
        // The saved file must hold the rendered (150, 70, 50), not the picked (100, 20, 0).
        assertEquals(Color.argb(255, 150, 70, 50), BitmapFactory.decodeFile(saved[0].getPath()).getPixel(0, 0));
    }

    @Test
    public void saveBeforeRenderOrOnUnwritableStorageSavesNothing() throws IOException
    {
        pick(0xFF641400);
        // Saving before any render must refuse with a toast.
        activity.save(null);
        assertEquals("Render the image first", ShadowToast.getTextOfLatestToast());
        activity.render(null);
        // Going back, reopening the source screen and picking anew must drop the earlier render,
        // so save refuses again.
        activity.onBackPressed();
        idle(600);
        showImageSources();
        pick(0xFF102030);
        activity.save(null);
        assertEquals("Render the image first", ShadowToast.getTextOfLatestToast());

        activity.render(null);
        File directory = new File(Environment.getExternalStorageDirectory(), "Graphics Render");
        // A plain file named Graphics Render sits where the folder should be, so the folder cannot
        // be created and save must report failure.
        directory.getParentFile().mkdirs();
        new FileOutputStream(directory).close();
        activity.save(null);
        assertEquals("Render could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
