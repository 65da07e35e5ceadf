package com.braverio.graphicsrender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Shows the splash layout full screen for four seconds, then opens MainActivity.
 */
public class Splash extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        Thread splashThread = new Thread()
        {
            @Override
            public void run()
            {
                // Sleeps on a worker thread so the UI stays responsive. The finally block starts
                // MainActivity even if the sleep is interrupted, unless the splash was left.
                try
                {
                    sleep(4000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    Intent i = new Intent(Splash.this,MainActivity.class);
                    if (!isFinishing())
                        startActivity(i);
                }
            }
        };

        splashThread.start();
    }

    @Override
    public void onPause()
    {
        // Finishing on pause keeps the splash off the back stack.
        super.onPause();
        finish();
    }
}
