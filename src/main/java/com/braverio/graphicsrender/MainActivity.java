package com.braverio.graphicsrender;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity swaps whole layouts with setContentView instead of opening new screens.
 * onMainScreen records whether activity_main is current, and onBackPressed uses it to rebuild the
 * main screen rather than finish.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    ActionBarDrawerToggle drawerToggle;
    Uri photoUri;
    String photoFilePath;
    boolean isCollapsed = true;

    CoordinatorLayout rootLayout;
    FloatingActionButton fab;
    LinearLayout buttonsLayout,revealLayout ,viewBLayout , imageRevealLayout;
    TextView headerText,subHeaderText ;
    Animation entranceAnimation;
    Animation fadeAnimation;
    String originalTitle;
    Bitmap capturedBitmap = null,renderedBitmap,sourceBitmap;
    DrawerLayout drawerLayout ;
    ImageView imageView;
    /**
     * onActivityResult tells the gallery and camera results apart by these request codes, so they
     * must stay distinct.
     */
    private int cameraRequestCode = 0 , galleryRequestCode = 1;
    int density ;
    boolean onMainScreen ;


    /**
     * Shows the picked image on image_layout. A null intent leaves the current screen untouched,
     * and so does an image that cannot be decoded, with a toast saying so.
     */
    private void showGalleryImage(Intent data)
    {
        getSupportActionBar().hide();
        Bitmap pickedImage = null;
        if (data != null)
        {
            try {
                pickedImage = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (pickedImage == null)
            {
                Toast.makeText(getApplicationContext(), "Image could not be opened", Toast.LENGTH_LONG).show();
                return;
            }

            // Save must not write the render of an earlier image.
            renderedBitmap = null;
            BitmapDrawable SelectedImage = new BitmapDrawable(getResources(), pickedImage);
            setContentView(R.layout.image_layout);
            ImageView myImage = (ImageView) findViewById(R.id.ivImage);
            myImage.setImageDrawable(SelectedImage);
            // image_layout replaces the main views, so back has to rebuild the main screen.
            onMainScreen = false;
            Toast.makeText(getApplicationContext(), "Wait after clicking below", Toast.LENGTH_LONG).show();
        }
    }

    private void openGallery()
    {
        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intentGallery,"Select File"), galleryRequestCode);
    }

    /**
     * Starts the camera writing into a new file under "Graphics Render" on external storage.
     */
    private void launchCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File directory = new File(Environment.getExternalStorageDirectory(),"Graphics Render");
        if (!directory.isDirectory())
            directory.mkdirs();

        // Names have one-second resolution, so two captures within the same second map to the same
        // file.
        String imageName = "GR_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(directory,imageName + ".jpg");
        // getUriForFile throws IllegalArgumentException unless this authority matches a
        // FileProvider configured for the app and the file lies under one of its paths.
        photoUri = FileProvider.getUriForFile(this,"com.braverio.graphicsrender.provider",file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // photoUri and photoFilePath must be set before the camera starts. onActivityResult reads
        // photoUri, and both scans read photoFilePath.
        photoFilePath = "file:" + file.getAbsolutePath();
        startActivityForResult(intent,cameraRequestCode);

        // The camera has not written the file yet here, so the file is scanned again once the
        // capture result arrives.
        scanPhotoFile();
    }


    private void scanPhotoFile()
    {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // photoFilePath already carries the "file:" scheme
        scanIntent.setData(Uri.parse(photoFilePath));
        sendBroadcast(scanIntent);
    }


    /**
     * Builds a fresh target path such as ".../Graphics Render/GR-<millis>.png", creating the
     * directory on first use.
     */
    private String createRenderFilePath()
    {

        File dirFile = new File(Environment.getExternalStorageDirectory().getPath(), "Graphics Render");
        if (!dirFile.exists())
        {
            dirFile.mkdirs();
        }

        return dirFile.getAbsolutePath() + "/GR-" + System.currentTimeMillis() + ".png";
    }

    /**
     * Writes the bitmap to a new file and returns its path. If the file cannot be written, a toast
     * says so and null is returned.
     */
    public String saveRenderedImage(Bitmap image)
    {
        String savePath = createRenderFilePath();
        try
        {
            FileOutputStream outStream = new FileOutputStream(savePath);
            // PNG is lossless, so the quality argument of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Render could not be saved",Toast.LENGTH_LONG).show();
            return null;
        }
        Toast.makeText(getApplicationContext(),"Render is saved on device",Toast.LENGTH_LONG).show();
        return savePath;

    }

    /**
     * Home restores the main views and replays the text entrance. About hides them behind the
     * about scroll view. Returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.hm)
        {
            getSupportActionBar().setTitle(originalTitle);
            findViewById(R.id.abt_us).setVisibility(View.GONE);
            findViewById(R.id.root_view).setVisibility(View.VISIBLE);
            onMainScreen = true;
            animateTextViews();
        }

        if (id == R.id.about_us)
        {
            findViewById(R.id.abt_us).setVisibility(View.VISIBLE);
            findViewById(R.id.root_view).setVisibility(View.GONE);

            onMainScreen = false;
            getSupportActionBar().setTitle("About US");
        }


        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Toggles the panel over the image. Expanding grows a circular reveal from a point on its
     * bottom edge, and collapsing shrinks it back. isCollapsed flips when the toggle starts, not
     * when the animation ends.
     */
    public void button(View v)
    {
        // Asks for storage permission when it is missing; the reveal runs whatever the outcome.
        PermissionHelper.checkStoragePermission(MainActivity.this);

        //Get the center for the clipping circle
        int cx = (imageView.getWidth() - (16 * density) - ((28 * density) ));
        int cy =imageView.getHeight();

        //Get the final radius for the clipping circle
        int finalRadius = (int) Math.hypot(imageView.getWidth(), imageView.getHeight());

        if (isCollapsed) {

            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
            fab.setRippleColor(getResources().getColor(R.color.fab_cancel_ripple));

            //Match the reveal layout's height to the image view's height
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) revealLayout.getLayoutParams();
            layoutParams.height = imageView.getHeight();
            revealLayout.setLayoutParams(layoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {                //On API 21 and above perform reveal animation
                Animator animation = ViewAnimationUtils.createCircularReveal(revealLayout,cx,cy,0,finalRadius);
                animation.setDuration(400);

                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The buttons fade in only after the reveal has finished.
                        buttonsLayout.setVisibility(View.VISIBLE);
                        buttonsLayout.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                // The layout must be visible before start, or the reveal animates an invisible
                // view.
                revealLayout.setVisibility(View.VISIBLE);
                animation.start();

            } else {
                //If API version less than 21 then don't perform animation
                revealLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
                buttonsLayout.startAnimation(fadeAnimation);

            }

            isCollapsed = false;

        } else {

                fab.setImageResource(R.drawable.ic_add_a_photo_24dp);
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_color)));
                fab.setRippleColor(getResources().getColor(R.color.fab_ripple));

            //On API 21 and above perform hide animation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

               Animator animation = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, finalRadius, 0);
               animation.setDuration(300);

               animation.addListener(new Animator.AnimatorListener() {
                   @Override
                   public void onAnimationStart(Animator animation) {

                   }

                   @Override
                   public void onAnimationEnd(Animator animator) {
                       // The views are hidden only after the shrink ends; hiding them earlier
                       // would cut the animation from view.
                       revealLayout.setVisibility(View.GONE);
                       buttonsLayout.setVisibility(View.GONE);
                   }

                   @Override
                   public void onAnimationCancel(Animator animation) {
                   }

                   @Override
                   public void onAnimationRepeat(Animator animation) {
                   }
               });
               animation.start();

           } else {
               //Else don't perform any animation
               revealLayout.setVisibility(View.GONE);
               buttonsLayout.setVisibility(View.GONE);

           }

            isCollapsed = true;

        }
    }

    public void exit(View v)
    {
        imageRevealLayout = (LinearLayout)findViewById(R.id.imageReveal);
        imageRevealLayout .setVisibility(View.GONE );
        showMainScreen();
    }

    public void galleryPhoto(View v)
    {
        openGallery();
    }



    /**
     * The views are looked up inside the runnable, 600 ms after the call, so they come from
     * whatever layout is current then. One animation object is shared by all three views.
     */
    public void animateTextViews()
    {
        //Take a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                viewBLayout = (LinearLayout) findViewById(R.id.viewB);
                headerText = (TextView) findViewById(R.id.textView1);
                subHeaderText = (TextView) findViewById(R.id.textView2);

                viewBLayout.setVisibility(View.VISIBLE);
                viewBLayout.setAnimation(entranceAnimation);

                headerText.setVisibility(View.VISIBLE);
                subHeaderText.setVisibility(View.VISIBLE);
                headerText.setAnimation(entranceAnimation);
                subHeaderText.setAnimation(entranceAnimation);
                getSupportActionBar().show();
            }
        } ,600);
    }

    /**
     * After 400 ms this replaces the whole layout with im. isCollapsed is reset because the reveal
     * views it describes are gone.
     */
    public void image(View v)
    {
        getSupportActionBar().hide();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isCollapsed = true;
                onMainScreen = false;

                setContentView(R.layout.im);
                imageRevealLayout = (LinearLayout)findViewById(R.id.imageReveal) ;
                imageRevealLayout.setVisibility(View.VISIBLE);
                imageRevealLayout.startAnimation(fadeAnimation);
            }
        } ,400);

    }

    /**
     * Re-inflates activity_main and rebinds every view field and the drawer toggle, so after any
     * layout swap the fields point at fresh views. onCreate calls this first, which keeps
     * drawerToggle non-null for onConfigurationChanged, onPostCreate and onOptionsItemSelected.
     */
    public void showMainScreen()
    {
        onMainScreen = true ;

        setContentView(R.layout.activity_main);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(12.0F);

        drawerLayout = (DrawerLayout ) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle("Navigation");
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Saved so the Home item can restore the title after About changes it.
        originalTitle = getTitle().toString();

        //Initialize views in main activity
        buttonsLayout = (LinearLayout) findViewById(R.id.layoutButtons);
        revealLayout = (LinearLayout) findViewById(R.id.linearView);
        imageView = (ImageView) findViewById(R.id.im);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_view);

        //Load the animations
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_ani);
        entranceAnimation = AnimationUtils.loadAnimation(this, R.anim.ent_anim);

        isCollapsed = true;
        // Scales the reveal centre's dp offsets in button() to pixels.
        density = (int) getResources().getDisplayMetrics().density;

        animateTextViews();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        // Cancelled or failed results are ignored and the current screen stays.
        if (resultCode ==Activity.RESULT_OK)
        {
            if (requestCode==galleryRequestCode)
            {
                showGalleryImage(data);
            }
            else if (requestCode==cameraRequestCode)
            {
                try
                {
                    Log.e("uri-:",photoUri.toString());
                    Toast.makeText(this,photoUri.toString(),Toast.LENGTH_LONG).show();
                    // Relies on photoUri having been set in launchCamera before the camera
                    // started, or restored in onCreate if the activity was recreated meanwhile.
                    capturedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),photoUri);
                    BitmapDrawable selectedImage = new BitmapDrawable(getResources(),capturedBitmap);
                    getSupportActionBar().hide();
                    renderedBitmap = null;
                    setContentView(R.layout.image_layout);
                    ImageView myImage = (ImageView) findViewById(R.id.ivImage);
                    myImage.setImageDrawable(selectedImage);
                    // Second scan, now that the camera has written the file.
                    scanPhotoFile();
                    onMainScreen = false;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        // Off the main screen, back rebuilds it instead of leaving the activity.
        if (!onMainScreen)
        {
            showMainScreen();
        }
        else
            finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
        outState.putString("photoFilePath", photoFilePath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            photoUri = savedInstanceState.getParcelable("photoUri");
            photoFilePath = savedInstanceState.getString("photoFilePath");
        }

        // Reads preferences off the main thread. "firstStart" defaults to true, so a missing key
        // counts as a first launch: the welcome screen opens once, then the flag is stored as
        // false. apply writes asynchronously.
        Thread myThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean firstStart = prefs.getBoolean("firstStart", true);

                if(firstStart)
                {
                    Intent i=new Intent(MainActivity.this,WelcomeActivity.class);
                    startActivity(i);

                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("firstStart", false);
                    edit.apply();
                }
            }
        });
        myThread.start();

        // Builds the main screen at once, so it sits underneath the welcome screen.
        showMainScreen();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Lets the toggle handle the home button first, so the drawer opens from it.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        // Handle your other action bar items...
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // 123 is the code PermissionHelper passes when it requests storage access. An empty
            // result array, as for an interrupted request, shows nothing.
            case 123:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {

                    Snackbar.make(findViewById(R.id.root_view), "Please go to phone settings and enable storage permissions for app to work", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }

                break;
        }
    }

    /**
     * Brightens the displayed image pixel by pixel into a new bitmap of the same size and config.
     * This requires ivImage to hold a BitmapDrawable.
     */
    public void render(View v)
    {
        ImageView Image = (ImageView) findViewById(R.id.ivImage);

        BitmapDrawable picture = (BitmapDrawable) Image.getDrawable();
        sourceBitmap = picture.getBitmap();
        renderedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        int redValue ,greenValue,blueValue,alphaValue ;

        for (int x = 0 ; x < sourceBitmap.getWidth() ; x++)
        {
            for (int y = 0 ; y < sourceBitmap.getHeight() ; y++)
            {
                int pixel = sourceBitmap.getPixel(x,y);
                redValue = Color.red(pixel);
                greenValue = Color.green(pixel);
                blueValue = Color.blue(pixel);
                alphaValue = Color.alpha(pixel);
                // Each colour channel is raised by 50, capped at 255, and alpha is kept, e.g. red
                // 100, green 20, blue 0 becomes 150, 70, 50.
                renderedBitmap.setPixel(x,y,Color.argb(alphaValue,Math.min(redValue+50,255),Math.min(greenValue+50,255),Math.min(blueValue+50,255)));
            }
        }

        Image.setImageBitmap(renderedBitmap);
    }

    /**
     * Saves the render of the shown image, so render must run first.
     */
    public void save(View v)
    {
        if (renderedBitmap == null)
        {
            Toast.makeText(getApplicationContext(),"Render the image first",Toast.LENGTH_LONG).show();
            return;
        }
        saveRenderedImage(renderedBitmap);
    }


    public void snak(View v)
    {

        Snackbar.make(v, "Example Rendering project implimentation & commits by Sam Example", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    public void takePhoto(View v)
    {
        launchCamera();
    }
}
