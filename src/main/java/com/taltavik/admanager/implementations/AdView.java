/*
 * Shows a server-delivered ad full screen, drawing in a fixed game-sized coordinate space that
 * onDraw scales up to the real screen and onTouch scales back down. The ad image is centred,
 * optional text sits below it (or near the centre when there is no image), and two asset images
 * mark the bottom corners. A touch inside the bottom-left box closes the ad; any other touch opens
 * the click URL first and then closes it. Both paths end in returnToGame, which runs once, drops
 * the images, tells AdManager and finishes the hosting activity.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.admanager.AdManager;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;

import java.io.InputStream;

class AdView extends View implements View.OnTouchListener
{	
	/**
	 * Corner images read from the app's assets; each stays null if loading fails, and drawing then
	 * skips it.
	 */
	Bitmap yesBitmap; 
	Bitmap noBitmap; 
	/**
	 * The ad creative handed over by the activity; null for a text-only ad.
	 */
	Bitmap bitmap;
 
	String text;
	String[] beacons;
	String clickUrl;
	
	Context context;
	
	Matrix matrix = new Matrix();
	
	/**
	 * Lets onDraw report the ad as shown on the first draw only, though the view may be redrawn
	 * many times.
	 */
	boolean isDrawn = false;
	/**
	 * Guards returnToGame so a back press and a touch together still notify AdManager and finish
	 * the activity just once.
	 */
	boolean isReturned = false;

	public AdView(Context context, String text, String clickUrl, String[] beacons, Bitmap bitmap)
	{
		super(context);
		this.context = context;
		this.text = text;
		this.clickUrl = clickUrl;
		this.bitmap = bitmap;
		
		setOnTouchListener(this);
		yesBitmap = loadBitmap("/donotdelete/yes.png");
		noBitmap = loadBitmap("/donotdelete/no.png");
	}
	
	protected void onDraw(Canvas g)
	{
		try
		{
			if(isDrawn == false)
			{
				isDrawn = true;
				AdManager.onAdShown();
			}
			
			// The matrix is reset each frame because preScale on a reused matrix would multiply
			// the factors again. Example: a 1920x1080 screen with a 960x540 game size gives a
			// scale of 2 on both axes, so every coordinate below is in game units.
			matrix.reset();
			matrix.preScale(Utility.getScreenWidth() / (float)Utility.getGameScreenWidth(),
							Utility.getScreenHeight() / (float)Utility.getGameScreenHeight());
			g.setMatrix(matrix);
			g.drawRGB(0, 0, 0);
			
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			
			if(bitmap != null)
			{
				// Centres the image: with game width 960 and a 400 px wide bitmap, x = 480 - 200 =
				// 280.
				g.drawBitmap(bitmap, Utility.getGameScreenWidth() / 2 - bitmap.getWidth() / 2, Utility.getGameScreenHeight() / 2 - bitmap.getHeight() / 2, paint);
			}
			
			if(text != null)
			{
				Paint myPaint = new Paint(Paint.FILTER_BITMAP_FLAG);  
				myPaint.setColor(Color.rgb(255, 255, 255));
				myPaint.setTypeface(Typeface.DEFAULT_BOLD);
				// Integer division of the larger game side by 32, e.g. 960 / 32 = 30.
				myPaint.setTextSize(Math.max(Utility.getGameScreenWidth(), Utility.getGameScreenHeight()) / 32);
				
				if(bitmap == null)
				{
					// The y passed to drawText is the baseline, so without an image the text ends
					// half a text size above the vertical centre.
					g.drawText(text, Utility.getGameScreenWidth() / 2 - myPaint.measureText(text) / 2, Utility.getGameScreenHeight() / 2 - myPaint.getTextSize() / 2, myPaint);
				}
				else
				{
					// Baseline one text size below the image's bottom edge.
					g.drawText(text, Utility.getGameScreenWidth() / 2 - myPaint.measureText(text) / 2, Utility.getGameScreenHeight() / 2 + bitmap.getHeight() / 2 + myPaint.getTextSize(), myPaint);
				}
			}
			
			if(yesBitmap != null)
			{
				// Anchored to the bottom-right corner; pointerPressed tests only the bottom-left
				// box.
				g.drawBitmap(yesBitmap, Utility.getGameScreenWidth() - yesBitmap.getWidth(), Utility.getGameScreenHeight() - yesBitmap.getHeight(), paint);
			}
			
			if(noBitmap != null)
			{
				g.drawBitmap(noBitmap, 0, Utility.getGameScreenHeight() - noBitmap.getHeight(), paint);
			}
		}
		catch(Throwable t)
		{
			// Any drawing failure closes the ad instead of leaving the user on a broken screen.
			t.printStackTrace();
			
			returnToGame();
		}
	}

	/**
	 * Coordinates arrive in game units from onTouch. A touch inside the bottom-left box the size
	 * of the no image closes the ad; anywhere else opens clickUrl and then closes it. If noBitmap
	 * is null the test throws, and the catch also returns to the game.
	 */
	public void pointerPressed(int x, int y, int pointerID)
	{
		try
		{
			if(x < noBitmap.getWidth() && y > Utility.getGameScreenHeight() - noBitmap.getHeight())
			{
				returnToGame();
			}
			else
			{
				Utility.openURL(clickUrl);
				
				returnToGame();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			returnToGame();
		}
	}
	
	/**
	 * The flag is set first so a second call returns at once; images are released before AdManager
	 * is told, and the context must be the Activity hosting this view for the finish cast to
	 * succeed.
	 */
	public void returnToGame()
	{
		if(isReturned)
			return;
		isReturned = true;
		
		deallocate();
		
		AdManager.onReturnFromAd();
		
		((Activity)context).finish();
	}

	public void pointerReleased(int x, int y, int pointerID) {}
	public void pointerDragged(int x, int y, int pointerID) {}
	
	private void deallocate()
	{
		// Also clears the static image the activity read, so the bitmap is no longer held once the
		// ad closes.
		ServersideAd.cacheImage = null;
		
		bitmap = null;
		noBitmap = null;
		yesBitmap = null;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		 // The masked action lets down and up events of extra fingers reach their own pointer
		 // cases.
		 int action = event.getActionMasked();
         int xx;
         int yy;
         int id;

		 switch (action)
         {
			 
			 case MotionEvent.ACTION_DOWN:
	         {
	                 for (int i = 0; i < event.getPointerCount(); i++)
	                 {
	                        xx = (int)event.getX(i);
	                        yy = (int)event.getY(i);
	                        id = event.getPointerId(i);
	                        
	        				// Screen to game units, the inverse of the scale in onDraw: with a
	        				// scale of 2, a touch at x 1000 becomes 500.
	        				xx = (int)(xx / (Utility.getScreenWidth() / (float)Utility.getGameScreenWidth()));
	        				yy = (int)(yy / (Utility.getScreenHeight() / (float)Utility.getGameScreenHeight()));
	        				
	        				// Passes pointer id 0; pointerPressed does not use the id.
	        				pointerPressed(xx, yy, 0);
	                 }
	                 break;
	         }
			 
	         case MotionEvent.ACTION_MOVE:
	         {
	                 for (int i = 0; i < event.getPointerCount(); i++)
	                 {
	                         xx = (int)event.getX(i);
	                         yy = (int)event.getY(i);
	                         id = event.getPointerId(i);
	                         
	        				 xx = (int)(xx / (Utility.getScreenWidth() / (float)Utility.getGameScreenWidth()));
	        				 yy = (int)(yy / (Utility.getScreenHeight() / (float)Utility.getGameScreenHeight()));
	        				
	                         pointerDragged(xx, yy, id);
	                 }
	                 break;
	         }
	
	         case MotionEvent.ACTION_UP:
	         {
	                 for (int i = 0; i < event.getPointerCount(); i++)
	                 {
	                        xx = (int)event.getX(i);
	                        yy = (int)event.getY(i);
	                        id = event.getPointerId(i);
	                        
	                        xx = (int)(xx / (Utility.getScreenWidth() / (float)Utility.getGameScreenWidth()));
	       				 	yy = (int)(yy / (Utility.getScreenHeight() / (float)Utility.getGameScreenHeight()));
	        				
	                        pointerReleased(xx, yy, 0);
	                 }
	                 break;
	         }
			 
			 case MotionEvent.ACTION_POINTER_DOWN:
	         {
	        	 // Index of the finger that changed, taken from the index bits of the action; only
	        	 // that finger's coordinates are used.
	        	 int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	
	        	 xx = (int)event.getX(pointerIndex);
	             yy = (int)event.getY(pointerIndex);
	             
	        	 xx = (int)(xx / (Utility.getScreenWidth() / (float)Utility.getGameScreenWidth()));
				 yy = (int)(yy / (Utility.getScreenHeight() / (float)Utility.getGameScreenHeight()));
	
	        	 pointerPressed(xx, yy, pointerIndex);
	        	 break;
	         }
	
	         case MotionEvent.ACTION_POINTER_UP:
	         {
	        	 int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        	 
	        	 xx = (int)event.getX(pointerIndex);
	             yy = (int)event.getY(pointerIndex);
	
	             xx = (int)(xx / (Utility.getScreenWidth() / (float)Utility.getGameScreenWidth()));
				 yy = (int)(yy / (Utility.getScreenHeight() / (float)Utility.getGameScreenHeight()));
	
	             pointerReleased(xx, yy, pointerIndex);
	             break;
	         }
         }
		
		// Returning true consumes the gesture so later move and up events keep arriving here.
		return true;
	}
	
	/**
	 * Reads a PNG from the assets folder, returning null on any failure.
	 */
	private Bitmap loadBitmap (String path)
	{
		Debug.print("Loding..."+path);
		
		Bitmap image = null;
		
		// Adds the extension when missing, then drops a leading slash, since asset paths are
		// relative to the assets root: "/donotdelete/yes.png" becomes "donotdelete/yes.png".
		if(!path.endsWith(".png"))
			path += ".png";
		
		path = (path.startsWith("/"))?path.substring(1,path.length()):path;

		try
		{
			AssetManager assetManager = context.getAssets();
	        InputStream inputStream = assetManager.open(path);
	        image = BitmapFactory.decodeStream(inputStream);
	        inputStream.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
        }
	
		return image;
	}
}
