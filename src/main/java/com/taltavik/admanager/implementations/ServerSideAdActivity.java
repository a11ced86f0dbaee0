/*
 * Hosts an AdView full screen, with the title and status bars hidden and, from KitKat on, the
 * navigation bar too. Text, click URL and beacons come from intent extras set by ServersideAd,
 * while the bitmap is read from the static ServersideAd.cacheImage, so the launcher must set that
 * field before starting the activity.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.platform.Debug;

import java.lang.reflect.Method;

public class ServerSideAdActivity extends Activity
{
	Context context;
	
	AdView adView = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        useImmersiveMode();

        context = this;
        
        String text = (String)getIntent().getSerializableExtra("text");
        String clickUrl = (String)getIntent().getSerializableExtra("clickUrl");
        String[] beacons = (String[])getIntent().getSerializableExtra("beacons");
        // The bitmap travels through the static field instead of the intent; it is null for a
        // text-only ad.
        Bitmap bitmap = ServersideAd.cacheImage;

        adView = new AdView(this, text, clickUrl, beacons, bitmap);
		setContentView(adView);
    }

	public void onBackPressed()
	{
		// The default handling finishes the activity; returnToGame then notifies AdManager and
		// releases the images, and its own guard makes the repeated finish call a no-op.
		super.onBackPressed();
		
		if(adView != null)
		{
			adView.returnToGame();
		}
	}
	
	public void useImmersiveMode()
	{
		// Sticky immersive flags keep the bars hidden until the user swipes them in. The method is
		// looked up by reflection; any failure is only logged, leaving plain full screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			View view = getWindow().getDecorView();
			
			try
			{
				Method m = View.class.getMethod("setSystemUiVisibility", int.class);
		
				int code = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		
				m.invoke(view, code);
			}
			catch(Exception e)
			{
				Debug.print("Can't set immersive mode");
			}
	    }
	}
}
