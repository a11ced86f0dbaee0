/*
 * Drives screen switching and ad timing: startGame resets state and opens the splash view,
 * changeView tears down the current view and then either shows a downloaded ad or switches at
 * once, and the ad listener callbacks finish a pending switch once the ad closes. The pending
 * target lives in viewIDAfterAdReturn, which changeView and onReturnFromAdEvent share. A single
 * click sound is loaded on first use and released when sound is off on entering gameplay.
 */
package com.taltavik.bikestunt;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Debug;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Sound;
import com.taltavik.stub.AdManager;

public class Game extends AdManager implements AdManager.AdManagerEvents{
	
	public static boolean disableAds = false;
	public static boolean isEndAdDownloaded = false , isEndAdShown = false;
	
	static boolean firstTimeLoad = false;

	public static void startGame()
    {
    	isEndAdShown = false;
    	disableAds = IAPManager.isIAPDone();
    	// Registers a fresh instance as the listener, so the callbacks below run on it, then
    	// requests the "start" ad ahead of its use in changeView.
    	AdManager.setListener(new Game());
    	AdManager.downloadAd("start");
    	
        clickSound = null;        
        
        LevelInfo.retrieveStoredLevelData();
        
        Debug.currentFilter = 135;
        
        // Reset so the next menu opening takes the first-time branch in showView and skips
        // defaultStartState.
        firstTimeLoad = false;
        
        GameManager.currentView = new SplashView();
    }
	
	
	public static void showView(int viewID)
    {        	
		if (viewID == Constants.VIEW_GAME_PLAY)
        {
			MenuView.stopMenuMusic();
			MenuView.unloadMenuMusic();
			MenuView.unloadSounds();
			if(!isSoundEnabled)
				unloadClickSound();
			
			GameManager.currentView = new GamePlayView();
            
        }
    	else if (viewID == Constants.VIEW_CREDITS)
        {
            GameManager.currentView = new CreditView();
            
        }
    	else if (viewID == Constants.VIEW_HELP)
        {
            GameManager.currentView = new HelpView();
        }
    	else if (viewID == Constants.VIEW_LEVEL_SELECT)
        {
            GameManager.currentView = new LevelSelectView();
        }
    	else if (viewID == Constants.VIEW_MENU && firstTimeLoad == false)
        {
            GameManager.currentView = new MenuView();
            firstTimeLoad = true;
        }
    	else if (viewID == Constants.VIEW_MENU)
        {
            MenuView menuView = new MenuView();
            menuView.defaultStartState();
            GameManager.currentView = menuView;
        }
    	
    }
	
	private static Sound clickSound = null;
	public static boolean isSoundEnabled = true;
	
	public static void loadClickSound(){
		clickSound = new Sound(100, "/audio/click.ogg", 1);
	}
	
	public static void playClickSound(){
		if(isSoundEnabled){
			if(clickSound != null)
				clickSound.play();
			else{
				// Loads on demand and then recurses once; the second call finds clickSound set and
				// plays it.
				loadClickSound();
				playClickSound();
			}
		}
	}
	
	public static void unloadClickSound(){
		if(clickSound != null){
			clickSound.unload();
			clickSound = null;
		}
	}


	@Override
	public void onAdShownEvent() {
		Debug.print("onadshown" , (short) 1);
	}
	
	private static int viewIDAfterAdReturn = -1;
	
	@Override
	public void onReturnFromAdEvent() {
		Debug.print("return" ,(short) 1);
		// A set isEndAdShown means the closed ad ends the app; otherwise the view that changeView
		// stored is opened on a new thread.
		if(isEndAdShown){
			GameGDX.instance.exit();
		}
		else{		
			new Thread(){
				public void run(){
					showView(viewIDAfterAdReturn);					
				}
			}.start();			
		}			
	}

	@Override
	public void onRewardUserEvent() {
		
	}

	@Override
	public void onSkipUserEvent() {
		
	}
	
	/**
	 * Deallocates the current view and clears GameManager.currentView before anything else. It
	 * stores the target ID so onReturnFromAdEvent can finish the switch after an ad closes; when
	 * no ad is shown, showView runs at once.
	 */
	public static void changeView(int viewID) {
		// GameManager.currentView must be non-null here, since deallocate is called on it.
		GameView currentView = GameManager.currentView;
		GameManager.currentView = null;
		currentView.deallocate();
		
		viewIDAfterAdReturn = viewID;
		
  // Leaving gameplay for the menu prefers the "start" ad, then "middle"; entering gameplay uses
  // "start" and queues "middle" and "end" downloads for later.
  if (currentView instanceof GamePlayView &&  viewID == Constants.VIEW_MENU) {
			
			if(AdManager.isDownloaded("start")){
				AdManager.showAd("start");              
			}
			else if(AdManager.isDownloaded("middle")){
				AdManager.showAd("middle");              			
			}
			else{
				showView(viewID);
			}
			
		}
		else if(viewID == Constants.VIEW_GAME_PLAY){
			
			if(AdManager.isDownloaded("start")){
				AdManager.showAd("start");
				
				AdManager.downloadAd("middle");
				AdManager.downloadAd("end");
			}
			else{
				showView(viewID);
			}
		}
		else{
			showView(viewID);
		}
	}

}
