/*
 * Runs the gameplay screen of a Box2D bike game as a state machine on currentScreen. update steps
 * the physics world at a fixed 1/60 s, scrolls the polygon map and background by the bike frame's
 * movement, and applies touch and tilt input. paint draws the world and paintGUI draws the overlay
 * for the current screen. Contacts with the world decide death or level clear. Restart and next
 * level rebuild the world on a worker thread, then re-read the bike, ground and flag objects by
 * string key from Box2DHelper's static tables.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.gamemanager.Box2DHelper;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameBackground;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObjectManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.UserData;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SkeletonAnimation;
import com.taltavik.platform.Sound;

/**
 * The world built in createBox2dWorld reports contacts to this view. beginContact forwards to
 * onBeginContact, and the other three callbacks do nothing.
 */
public class GamePlayView extends GameView implements ContactListener
{
     /**
      * Static and replaced on every level load. The pause, clear and game over screens also paint
      * it behind their overlays.
      */
     public static GameBackground background;

     /**
      * Values held by currentScreen. update, paintGUI, pointerPressed and executeBackButtonAction
      * each branch on them, so a new screen needs a branch in each of these places.
      */
     public static int SCREEN_RUNNING = 1;
     public static int SCREEN_LOADING = 2;
     public static int SCREEN_GAMEOVER = 3;
     public static int SCREEN_CLEAR = 4;
     public static int SCREEN_RETRY = 5;
     public static int SCREEN_PAUSE =  6;

     /**
      * Shown while restartGame or loadNextLevel runs on a worker thread. Both of those methods set
      * SCREEN_RUNNING as their last step.
      */
     public static int SCREEN_LOADTEXT = 7;
     public static int SCREEN_VICTORY = 8;

     /**
      * paintLoad draws the bar from currentLoadingpercentage. loadGame sets it in 20-point steps,
      * and paintLoad adds 2 per frame only while it is below targetLoadingpercentage.
      */
     public int currentScreen;
     public int targetLoadingpercentage;
     public int currentLoadingpercentage;

     public static GamePlayView instance;
     public String saveCurrPlayTime;

     public static int currentLevel =  1;
     ColorRGBA LOADING_FILL_COLOR = new ColorRGBA(252,246,3,255); // yellow
     ColorRGBA CLEAR_TEXT_COLOR = new ColorRGBA(255,250,205,255); // yellow-white
     public ColorRGBA HUD_TEXT_COLOR;
     public ColorRGBA TOUCH_TO_START_COLOR ;
     /**
      * Stars earned for the run, 0 to 3, set by calculateTimeToGiveStars and read by
      * calculateDrawStarTime to choose filled or black star art.
      */
     int noOfStars;

     Bitmap loadScreenBG;
     /**
      * Released by unLoadLoadingScreenResources once the first load finishes, so paintLoad checks
      * it for null.
      */
     TipMessage tipMsg;

     /**
      * Built when the pause screen opens and dropped when a pause button is chosen. Any code that
      * reads it must run only while the screen is SCREEN_PAUSE.
      */
     SkeletonAnimation skePause;

     Bitmap victoryScreen;

     /**
      * Pause button sits at the top right and zoom button at the top left. Both are set by
      * setUpGUISetting and used by paintHUD and pointerPressed.
      */
     Point pauseButtonPoint;
     Point zoomButtonPoint;

     /**
      * Static positions built by loadClearSceenpositions from bitmap sizes. They are only valid
      * while the clear screen art is loaded.
      */
     public static Point clearScreenBoxpos;
     public static Point clearScreenNextpos;
     public static Point clearScreenExitpos;
     public static Point clearScreenReplaypos;
     public static Point clearScreenStarMiddlepos;
     public static Point clearScreenStarSidepos;

     /**
      * Makes the body of loadGame run once per view. Later loads go through restartGame or
      * loadNextLevel instead.
      */
     boolean loadOnce;
     /**
      * Splits loading across two updates. The first update starts the platform loading thread, and
      * the second one runs loadGame.
      */
     boolean isloadingthreadStarted;

     /**
      * Box2D does not allow bodies or joints to be destroyed while it is inside a contact
      * callback. So die only sets this flag, and the next running update removes the bike parts
      * before stepping again.
      */
     boolean flagRemoveJoints;
     PolygonMap polygonMap;
     World box2dWorld;
     GameObjectManager gameObjectManager;

     /**
      * Milliseconds between changes of the dot count in drawLoadingText.
      */
     public static float DOT_BLINK_INTERVAL = 70;
     /**
      * Run timer. It advances 17 per running update once the run has started, so 60 updates add
      * 1020.
      */
     public int miliseconds;

     /**
      * Once set, it blocks touch controls, holds the zoom target at 1, and stops a second death or
      * a level clear. restartGame and loadNextLevel reset it.
      */
     boolean isDied;
     /**
      * Each touch flag keeps the pointer id that set it, so lifting a different finger does not
      * clear it.
      */
     boolean leftTouch;
     int leftTouchPointerID;

     boolean rightTouch;
     int rightTouchPointerID;
     boolean flagShowHelp;

     /**
      * Filled by loadBodiesReferences. They must be read again after every world rebuild, because
      * the old world and its bodies are disposed.
      */
     public Body bikeFrontWheelBody;
     public Body bikeRearWheelBody;
     public Body bikeFrameBody;

     public Body groundBody;
     Fixture bikeFrameFixture;
     /**
      * Finish flag. Contact with the frame or either wheel clears the level, and setupMapPosition
      * uses its position as the map origin.
      */
     Fixture clearFlagFixture;
     ExplosionEffect explosionEffect;

     Joint revJointFrontWheel;
     Joint revJointRearWheel;
     boolean loadRestartOnthread;

     /**
      * Set by loadNextLevel. The next running update then makes sure runningSound exists again,
      * since a level clear unloads it.
      */
     public boolean playsoundrestartnext;
     /**
      * Becomes true on the first accelerate or brake touch. It gates the run timer and tilt
      * control, and it decides whether the HUD shows the zoom or pause button and whether TOUCH TO
      * START is drawn.
      */
     public boolean startAccelometer;
     /**
      * Map overview mode. While it is set, zoom eases toward 0.15 and the map pans right, and
      * touch controls are ignored.
      */
     public boolean viewMap;


     /**
      * Frame body position at the last update, in metres. The difference from the current position
      * scrolls the map.
      */
     Vector2 bikePosition;
    Vector2 bikeInitialPosition;

     GameFont gameplayFont;
     public static Point helpBackScreenPos;

     Sound idleSound;
     Sound runningSound;
     Sound explosionSound;
     Sound clearSound;


    /**
     * Starts on the loading screen. Any exception while loading the font or load-screen art is
     * caught and ignored, so construction continues with those fields unset.
     */
    public GamePlayView()
    {
            instance = this;
            loadOnce = true;
            currentScreen = SCREEN_LOADING;
            targetLoadingpercentage = 0;
            isloadingthreadStarted  =  false;
           try
            {
                gameplayFont = new GameFont("/images/fonts/font_gameplay");
                this. loadLoadingScreenResources();
            }
            catch (Exception e)
            {

            }

           // Readings are only applied to the bike once startAccelometer is true.
           PlatformService.startAccelerometer();
     }

    /**
     * setPositionPauseSkeleton must follow this call, which is why loadPauseSceenResources calls
     * the two together.
     */
    private void loadPauseScreenSkeleton()
    {
        skePause = new SkeletonAnimation("pausescreen","skeleton",1, this);
    }

    private void loadLoadingScreenResources()
    {

        loadScreenBG = new Bitmap("/images/LoadScreen/loadBg.png");

         // Tip text sits at 5% of the width and 80% of the height. On an 800x480 screen that is
         // (40, 384).
         tipMsg = new TipMessage(gameplayFont, (int)(0.05f*GameManager.screenWidth),(int)(0.8f*GameManager.screenHeight));
    }

    private void loadVictoryScreenResources()
    {
        victoryScreen = new Bitmap("/images/Victory/victory.png");

    }

    private void unLoadVictoryScreenResources()
    {
        victoryScreen = null;
    }

    private void unLoadLoadingScreenResources()
    {
        tipMsg = null;
    }

    private void unLoadPauseScreenSkeleton()
    {
           skePause = null;

    }

    /**
     * Restarts the dot animation, so the loading text begins with no dots and counts from now.
     */
    private void intializeLoadingTextVariables()
    {
        dotBlink_PrevTime = PlatformService.currentTimeMillis();
        dotsToDraw = 0;
    }

    private  void setUpGUISetting()
    {

          // Right-aligns the pause button. With an 800 px screen and a 64 px button it sits at x
          // 736. BitmapCacher.pauseButton must already be loaded, which loadGame ensures by
          // calling loadHUD first.
          pauseButtonPoint = new Point(GameManager.screenWidth - BitmapCacher.pauseButton.getWidth(),0);
          zoomButtonPoint = new Point(0,0);


    }

    private void unLoadGUISetting()
    {

          pauseButtonPoint = null;
          zoomButtonPoint = null;

    }
    @Override
    public void update()
    {

        // The first update only starts the loading thread. The next update runs loadGame on the
        // update thread and then switches to running.
        if (currentScreen == SCREEN_LOADING)
        {
              if (!isloadingthreadStarted)
              {
                  isloadingthreadStarted = true;
                  PlatformService.startLoadingThread();
              }
            else
              {
                  loadGame();
                  currentScreen = SCREEN_RUNNING;

                    // draw help screen for the first 5 levels
                   if (LevelInfo.currentLevelID <= 5) {
                       // Help art is released on the first touch in pointerPressed. restartGame
                       // shows help again only for levels up to 3.
                       BitmapCacher.loadHelpButtons();
                       loadHelpPositions();
                       flagShowHelp = true;
                   }
                  // Only the tips are released here. loadScreenBG stays loaded because the
                  // SCREEN_LOADTEXT overlay still draws it.
                  unLoadLoadingScreenResources();
                  PlatformService.stopLoadingThread();
              }
        }
        else if (currentScreen == SCREEN_RUNNING)
        {
            // After a level clear has unloaded runningSound, this recreates it for the next level
            // if sound is on.
            if(playsoundrestartnext) {
                if (Game.isSoundEnabled  ) {
                    if(runningSound==null) {
                        runningSound = new Sound(100, "audio/GameSounds/running.ogg", -1);
                    }
                    if (idleSound != null) {
                    }
                }
                playsoundrestartnext = false;
            }

            loadRestartOnthread = false;

            // Carries out the removal that die deferred, before this update's step.
            if (flagRemoveJoints)
            {
                flagRemoveJoints = false;
                 // remove bike joints and bodies
                 Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointFrontWheel");
                 Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointRearWheel");
                 Box2DHelper.removeBody(box2dWorld, "/bike.json>frameBody");
            }

            // Tilt is applied every update once the run starts, with readings passed against a
            // virtual range of -1 to 1.
            if (startAccelometer)
            {
                    float accelData[] =  PlatformService.getAccelerometerReadings();
                    // invoke accelerometer event
                    accelerometerData( accelData[0], accelData[1], accelData[2], -1, 1);
            }

            // Fixed step of 1/60 s with 10 velocity and 6 position iterations, whatever the real
            // frame time was.
            box2dWorld.step(0.016666668f,  10, 6);

            // Copied because getPosition returns a vector that the body reuses. Without the copy,
            // bikePosition would follow the body and the next delta would be zero.
            Vector2 currentPosition  = new Vector2(bikeFrameBody.getPosition());

            // Converts metres to pixels and flips y, since Box2D y points up and screen y points
            // down. A 0.5 m rise gives moveY of -0.5*TO_PIXELS.
            float moveX = (currentPosition.x-bikePosition.x)*Constants.TO_PIXELS;
            float moveY = -(currentPosition.y-bikePosition.y)*Constants.TO_PIXELS;

            bikePosition = currentPosition;

            polygonMap.MoveMap(moveX, moveY, 0);
            // Parallax: the cast comes before the division, so moveX 10.9 becomes 10 and scrolls
            // the background by 3.
            background.update((int)moveX/3);


           // Dies once the frame is more than half a screen below the map's bottom edge. With a
           // bottom of 2000 and a 480 px screen, that is when the pixel y passes 2240.
           if (-currentPosition.y *Constants.TO_PIXELS> polygonMap.dimensionBottomRight.Y + GameManager.screenHeight/2)
           {
               die();
           }

            // if map is not being viewed ,then zoon  to track
            if (!viewMap) {
                // Zoom eases out with speed. At rest the target is 1, and at vx 15 and vy 6 it is
                // 1-0.25-0.2 = 0.55. The lerp closes 3% of the gap per update.
                float tmpZoom = 1 - Math.abs(bikeFrameBody.getLinearVelocity().x) / 60 - Math.abs(bikeFrameBody.getLinearVelocity().y) / 30;
                if (isDied) tmpZoom = 1f;
                GameManager.camera.setZoom(Utility.lerp(GameManager.camera.getZoom(), tmpZoom, 0.03f));
            }
            else
            {
                startZoomOut();
            }


            gameObjectManager.updateObjects();

            processInput();

           if (startAccelometer)
           {
                  // 17 ms per 1/60 s step. This counts updates, not wall time.
                  miliseconds = miliseconds + 17;
            }

        }
        else if (currentScreen == SCREEN_GAMEOVER)
        {
              // Keeps the running logic going behind the retry prompt by switching currentScreen
              // for the nested call, then restoring SCREEN_GAMEOVER.
              currentScreen = SCREEN_RUNNING;
              update();
              currentScreen = SCREEN_GAMEOVER;
        }
        else if (currentScreen == SCREEN_PAUSE)
        {
           // Only the skeleton animates. The world is not stepped, so the physics stays frozen
           // while paused.
           skePause.updateFrame();

        }
        else if (currentScreen ==  SCREEN_LOADTEXT)
        {
            // Holds zoom at 1 while the worker thread rebuilds the level.
            GameManager.camera.setZoom(1.0f);
        }

    }

    /**
     * Applied every update from the held touch flags. The left touch spins the rear wheel
     * clockwise with torque 360, and the right touch zeroes its spin each update. Either touch
     * starts the run.
     */
    private void processInput()
    {
            if (leftTouch)
            {
              // add backward torque to the wheel
              if (Game.isSoundEnabled   && runningSound!=null && !runningSound.isPlaying())
              {
                  if (idleSound != null){
                      idleSound.stop();}

                  if(runningSound!=null)
                  {  runningSound.play();
                  }
               }
               bikeRearWheelBody.applyTorque(-360,true);
               startAccelometer = true;
            }

            if (rightTouch)
            {
               bikeRearWheelBody.setAngularVelocity(0 );
               startAccelometer = true;
            }
    }

    ////////////Performed ZoomOut of Bike////////////////
    public void startZoomOut() {
        Box2DHelper.DRAW_LINE_WIDTH = 9;//width of polygon line during view map

        // With a map right edge of 3000 and an 800 px screen, panning stops once startX passes
        // 2200.
        if (polygonMap.startX <= polygonMap.dimensionBottomRight.X - GameManager.screenWidth) {      //Remaining width must be >  ScreenWidth
            polygonMap.startX = polygonMap.startX + 20;       //Start drawing Map from left
        }
        // Eases toward a zoom of 0.15, 3% of the gap per update, so the whole map fits on screen.
        GameManager.camera.setZoom(Utility.lerp(GameManager.camera.getZoom(), 0.15f, 0.03f));
    }


    /**
     * Formats the timer as mm:ss, so 83500 ms gives "01:23". Minutes have no upper cap, so 6000000
     * ms gives "100:00". The result is also kept in
     * saveCurrPlayTime for the clear screen.
     */
    public String getPlayTimer()
    {
          // Integer division drops the millisecond remainder, so 83999 ms counts as 83 s.
          int seconds = miliseconds/1000;
          int minutes = seconds/60;
          seconds = seconds%60;
          String secondsSt ="";
          if (seconds< 10)
          {
               secondsSt = "0"+seconds;
          }
        else
          {
              secondsSt = ""+seconds;
          }
          String minutesSt = "";

        if (minutes < 10)
        {
            minutesSt  =  "0"+minutes;
        }
        else
        {
               minutesSt  =  ""+minutes;
        }

       saveCurrPlayTime = minutesSt+":"+secondsSt;
        return minutesSt+":"+secondsSt;
    }

    public void resetPlayTimer()
    {
         miliseconds = 0;
    }
    public void paintHUD( PolygonSpriteBatch g)
    {

          // Before the run starts it shows the zoom toggle, with the in icon while the map is
          // shown. After the run starts it shows pause. pointerPressed uses the same
          // startAccelometer gate for the two hit tests.
          if (!startAccelometer)
          {
                if (viewMap) {
                    Bitmap.drawBitmap(g, BitmapCacher.zoomButtonIn, (int) zoomButtonPoint.X, (int) zoomButtonPoint.Y);
                } else {
                    Bitmap.drawBitmap(g, BitmapCacher.zoomButtonOut, (int) zoomButtonPoint.X, (int) zoomButtonPoint.Y);
                }
          }
        else
          {
                Bitmap.drawBitmap(g, BitmapCacher.pauseButton,(int)pauseButtonPoint.X,(int)pauseButtonPoint.Y);
          }
    }

    public void paintPauseScreen( PolygonSpriteBatch g)
    {
        SkeletonAnimation.paint(g, skePause.skeleton);
    }
    public void paintGameOverScreen( PolygonSpriteBatch g)
    {
         // Centred horizontally, with the top edge one eighth of the button's height above the
         // screen centre.
         Bitmap.drawBitmap(g, BitmapCacher.touchRetryButton, GameManager.screenWidth / 2 - BitmapCacher.touchRetryButton.getWidth() / 2, GameManager.screenHeight / 2 - BitmapCacher.touchRetryButton.getHeight() / 8);

    }

    public void paintClearScreen(PolygonSpriteBatch g)
    {
          // Buttons are drawn centred on their points, the same rectangles that pointerPressed
          // hit-tests on the clear screen.
          Bitmap.drawBitmap(g, BitmapCacher.clearScreenBox, (int) clearScreenBoxpos.X, (int) clearScreenBoxpos.Y);
          calculateDrawStarTime(g);
          Bitmap.drawBitmap(g, BitmapCacher.clearScreenExit, (int) clearScreenExitpos.X - BitmapCacher.clearScreenExit.getWidth() / 2, (int) clearScreenExitpos.Y - BitmapCacher.clearScreenExit.getHeight() / 2,  255, 255, 255, 255);
          Bitmap.drawBitmap(g, BitmapCacher.clearScreenNext, (int) clearScreenNextpos.X - BitmapCacher.clearScreenNext.getWidth() / 2, (int) clearScreenNextpos.Y - BitmapCacher.clearScreenNext.getHeight() / 2,  255, 255, 255, 255);
          Bitmap.drawBitmap(g, BitmapCacher.clearScreenReplay, (int) clearScreenReplaypos.X - BitmapCacher.clearScreenReplay.getWidth() / 2, (int) clearScreenReplaypos.Y - BitmapCacher.clearScreenReplay.getHeight() / 2,  255, 255, 255, 255);

    }

     public void calculateDrawStarTime(PolygonSpriteBatch g)
     {

         // Star slots sit at side X-65, middle X-40 and side X+65. Earned stars use filled art and
         // the rest use black. For noOfStars 2, the left and middle are filled, the right is
         // black, and the text gives the time needed for 3 stars.
         if (noOfStars == 1) {      ///   one star
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarSide, (int) clearScreenStarSidepos.X - 65, (int) clearScreenStarSidepos.Y, true, false
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarMiddlepos.X - 40, (int) clearScreenStarMiddlepos.Y
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarSidepos.X + 65, (int) clearScreenStarSidepos.Y
             );
             gameplayFont.drawString(" TIME FOR 2 STARS : " + LevelInfo.minTimeSecondsFor2Star + " SEC", g, (int) clearScreenStarSidepos.X - 205, (int) clearScreenStarSidepos.Y + 90, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 0.8f);
         }
         else if (noOfStars == 2) {     ///  two star
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarSide, (int) clearScreenStarSidepos.X - 65, (int) clearScreenStarSidepos.Y, true, false
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarMiddle, (int) clearScreenStarMiddlepos.X - 40, (int) clearScreenStarMiddlepos.Y
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarSidepos.X + 65, (int) clearScreenStarSidepos.Y
             );
             gameplayFont.drawString(" TIME FOR 3 STARS : " + LevelInfo.minTimeSecondsFor3Star + " SEC", g, (int) clearScreenStarSidepos.X - 205, (int) clearScreenStarSidepos.Y + 90, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 0.8f);
         }
         else if (noOfStars == 3) {   ///  three star
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarSide, (int) clearScreenStarSidepos.X - 65,
                     (int) clearScreenStarSidepos.Y, true, false
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarMiddle, (int) clearScreenStarMiddlepos.X - 40,
                     (int) clearScreenStarMiddlepos.Y
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenStarSide, (int) clearScreenStarSidepos.X + 65,
                     (int) clearScreenStarSidepos.Y
             );
             gameplayFont.drawString("     WELL DONE  !!!!!!!!!!!", g, (int) clearScreenStarSidepos.X - 205, (int) clearScreenStarSidepos.Y + 90, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 0.8f);
         }
         if (noOfStars <= 0) {  ///   no star
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarSidepos.X - 65,
                     (int) clearScreenStarSidepos.Y, true, false
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarMiddlepos.X - 40,
                     (int) clearScreenStarMiddlepos.Y
             );
             Bitmap.drawBitmap(g, BitmapCacher.clearScreenBlackStar, (int) clearScreenStarSidepos.X + 65,
                     (int) clearScreenStarSidepos.Y
             );
             gameplayFont.drawString(" TIME FOR 1 STAR : " + LevelInfo.minTimeSecondsFor1Star + " SEC", g, (int) clearScreenStarSidepos.X - 205, (int) clearScreenStarSidepos.Y + 90, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 0.8f);
         }
         // This run's time is drawn on the left and the stored best time on the right. When no
         // best time is stored, this run's time is shown in both places.
         gameplayFont.drawString("" + saveCurrPlayTime, g, (int) clearScreenStarSidepos.X - 180, (int) clearScreenStarSidepos.Y + 170, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 1.2f);

         String besttime = LevelInfo.retrieveStoredLevelBestTime();

         if (besttime == null) {
             besttime = saveCurrPlayTime;
         }

         gameplayFont.drawString(besttime, g, (int) clearScreenStarSidepos.X + 90, (int) clearScreenStarSidepos.Y + 170, CLEAR_TEXT_COLOR.R, CLEAR_TEXT_COLOR.G, CLEAR_TEXT_COLOR.B, CLEAR_TEXT_COLOR.A, 1.2f);
     }

        private void paintLoad( PolygonSpriteBatch g)
        {
            // Grows 2 points per painted frame toward the target.
            if (currentLoadingpercentage < targetLoadingpercentage)
            { currentLoadingpercentage = currentLoadingpercentage + 2; }

            Bitmap.drawBitmap(g, loadScreenBG, GameManager.screenWidth / 2 - loadScreenBG.getWidth() / 2, GameManager.screenHeight / 2 - loadScreenBG.getHeight() / 2);
            // Fixed pixel geometry. The outer bar is 600x18 at (110,350) and the fill is inset 4
            // px and 10 high. At 50% the fill is 300 px wide.
            Bitmap.fillColor(g, 110, 350, 600, 18, 0, 0, 0, 255);                                         // outer loading bar background
            Bitmap.fillColor(g, 114, 354, (currentLoadingpercentage * 600) / 100, 10, LOADING_FILL_COLOR.R, LOADING_FILL_COLOR.G, LOADING_FILL_COLOR.B, LOADING_FILL_COLOR.A);       // inner loading bar fill

            if (tipMsg != null)
            {
                tipMsg.drawLoadingTips(g);
            }
        }

        public void keyPressed(int keyID)
        {
        }
        public void keyReleased(int keyID) {
        }
        public void keyRepeated(int keyID) {
        }

    //  used to intialise Gameponts for clear screen
    public void loadClearSceenpositions()
    {
         clearScreenBoxpos = new Point();
         clearScreenStarMiddlepos = new Point();
         clearScreenStarSidepos = new Point();

         clearScreenBoxpos.X = GameManager.screenWidth / 2 - BitmapCacher.clearScreenBox.getWidth() / 2;
         clearScreenBoxpos.Y = GameManager.screenHeight*0.45f - BitmapCacher.clearScreenBox.getHeight() / 2;
         clearScreenStarMiddlepos.X = GameManager.screenWidth / 2;
         clearScreenStarMiddlepos.Y = GameManager.screenHeight*0.41f - BitmapCacher.clearScreenStarMiddle.getHeight() / 2;
         clearScreenStarSidepos.X = (GameManager.screenWidth)/2;
         clearScreenStarSidepos.Y = GameManager.screenHeight*0.41f - BitmapCacher.clearScreenStarSide.getHeight() / 2;

         clearScreenNextpos = new Point(GameManager.screenWidth*0.7f,GameManager.screenHeight*0.92f);
         clearScreenReplaypos = new Point(GameManager.screenWidth*0.5f,GameManager.screenHeight*0.92f);
         clearScreenExitpos = new Point(GameManager.screenWidth*0.3f,GameManager.screenHeight*0.92f);

    }

    public void loadClearSceenResources()
    {
         // The art must load first, because the positions are computed from the bitmap sizes.
         BitmapCacher.loadClearScreen();
         loadClearSceenpositions();
    }

    public void unLoadClearSceenResources()
    {
         BitmapCacher.unLoadClearScreen();
         unLoadClearSceenpositions();
    }

    public void unLoadClearSceenpositions()
    {
         clearScreenBoxpos = null;
         clearScreenStarMiddlepos = null;
         clearScreenStarSidepos = null;
         clearScreenNextpos = null;
         clearScreenExitpos = null;
    }

    public void loadPauseSceenResources()
    {
          // The skeleton must exist before it can be positioned.
          loadPauseScreenSkeleton();
          setPositionPauseSkeleton();
    }

    public void unLoadPauseSceenResources()
    {
         unLoadPauseScreenSkeleton();
    }


    /**
     * Shows SCREEN_LOADTEXT and runs restartGame on a worker thread, which switches back to
     * running when it finishes. The run timer, sounds, touches and zoom are reset first, so the
     * new run starts still and untimed.
     */
    public void loadRestart()
    {
        resetPlayTimer();
        Game.playClickSound();
        stopGamePlaysounds();
        leftTouch = rightTouch = false;
        GameManager.camera.setZoom(1);
        intializeLoadingTextVariables();
        loadRestartOnthread = true;
        startAccelometer = false;
        currentScreen  = SCREEN_LOADTEXT;
        loadRunningScreen();
    }

    public void pointerPressed(int pointerID, int x,int y )
    {
         // After death, touches on the running screen do nothing until a restart.
         if (currentScreen == SCREEN_RUNNING && !isDied) {

             // if help screen on, skip it on first touch
             if (flagShowHelp) {
                 flagShowHelp = false;
                 unloadHelpPositions();
                 BitmapCacher.unloadHelpButtons();
             }


             ///    Zoon Button control              /////////////////////
             if (x > zoomButtonPoint.X - BitmapCacher.zoomButtonIn.getWidth() && x < zoomButtonPoint.X - BitmapCacher.zoomButtonIn.getWidth() + BitmapCacher.zoomButtonIn.getWidth() * 2 && y > zoomButtonPoint.Y && y < zoomButtonPoint.Y + BitmapCacher.zoomButtonIn.getHeight() * 2 && !startAccelometer) {
                 if (!viewMap) {
                     viewMap = true;
                 } else {
                     setupMapPosition();                    //After viewing Map, move back to the bike position
                     Box2DHelper.DRAW_LINE_WIDTH  =  5;     //Set DRAW_LINE width to normal
                     viewMap = false;
                 }
                 Game.playClickSound();
             } else if (x < GameManager.screenWidth / 2 && !viewMap) {
                 leftTouch = true;
                 leftTouchPointerID = pointerID;

             } else if (!viewMap) {
                 rightTouch = true;
                 rightTouchPointerID = pointerID;
             }

             ///   Pause Button control         ///////
             if (x > pauseButtonPoint.X - BitmapCacher.pauseButton.getWidth() && x < pauseButtonPoint.X - BitmapCacher.pauseButton.getWidth() + BitmapCacher.pauseButton.getWidth() * 2 && y > pauseButtonPoint.Y && y < pauseButtonPoint.Y + BitmapCacher.pauseButton.getHeight() * 2 && startAccelometer) {
                 Game.playClickSound();
                 loadPauseSceenResources();
                 currentScreen = SCREEN_PAUSE;
                 GameManager.camera.setZoom(1);
                 stopGamePlaysounds();

                 if (viewMap)               //If Map is being viewed, reset its start position
                 {
                     polygonMap.startX = 0;
                     viewMap = false;
                 }
                 startAccelometer = false;
             }
         }
         else if (currentScreen == SCREEN_GAMEOVER)
         {
             // Any touch on the game over screen restarts the level.
             loadRestart();
         }
         else if (currentScreen ==  SCREEN_VICTORY)
         {
                  // Any touch on the victory screen leaves for the credits view.
                  resetPlayTimer();
                  Game.playClickSound();
                  startAccelometer = false;
                  GameManager.camera.setZoom(1);
                  unLoadVictoryScreenResources();
                  Game.changeView(Constants.VIEW_CREDITS);
                  stopGamePlaysounds();

         }
         else if (currentScreen == SCREEN_PAUSE)
         {

              // Pause buttons are found by the names of the skeleton's bounding boxes. A null
              // result means the touch missed all of them, and the screen stays paused with the
              // skeleton kept.
              String collisionBoxButton  = Utility.getCollidedBoundingBox( x, y, skePause);
              intializeLoadingTextVariables();

             if (collisionBoxButton != null)
             {

                   if (collisionBoxButton.equals("CollisionRectContinue"))
                   {
                       Game.playClickSound();
                       currentScreen = SCREEN_RUNNING;
                       leftTouch = rightTouch = false;
                       startAccelometer = true;

                       if (Game.isSoundEnabled  &&  idleSound!= null && !idleSound.isPlaying())
                       {
                           idleSound.play();
                       }
                   }
                   else if (collisionBoxButton.equals("CollisionRectRetry"))
                   {
                       // Takes the bike out of the current world before restarting, the same way
                       // replay does on the clear screen.
                       GameManager.camera.setZoom(1.0f);
                       // remove bike joints and bodies
                       Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointFrontWheel");
                       Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointRearWheel");
                       Box2DHelper.removeBody(box2dWorld, "/bike.json>frameBody");
                       loadRestart();
                   }
                   else if (collisionBoxButton.equals("CollisionRectQuit"))
                   {
                       resetPlayTimer();
                       Game.playClickSound();
                       startAccelometer = false;
                       GameManager.camera.setZoom(1.0f);
                       Game.changeView(Constants.VIEW_MENU);
                       stopGamePlaysounds();
                   }
                 // Runs after any named box. The skeleton is rebuilt the next time the game
                 // pauses.
                 unLoadPauseSceenResources();
             }

         }
         else  if (currentScreen == SCREEN_CLEAR)
         {
             // Clear screen buttons are tested against the exact drawn rectangle, centred on each
             // position.
             if ((x > clearScreenExitpos.X - BitmapCacher.clearScreenExit.getWidth() / 2 && x < clearScreenExitpos.X + BitmapCacher.clearScreenExit.getWidth() / 2) && y > clearScreenExitpos.Y - BitmapCacher.clearScreenExit.getHeight() / 2 && y < clearScreenExitpos.Y + BitmapCacher.clearScreenExit.getHeight() / 2)
             {
                  resetPlayTimer();
                  Game.playClickSound();
                  GameManager.camera.setZoom(1);
                  unLoadClearSceenResources();
                  Game.changeView(Constants.VIEW_MENU);
                  stopGamePlaysounds();
                  startAccelometer =  false;
              }
             else if ((x > clearScreenReplaypos.X - BitmapCacher.clearScreenReplay.getWidth() / 2 && x < clearScreenReplaypos.X + BitmapCacher.clearScreenReplay.getWidth() / 2) && y > clearScreenReplaypos.Y - BitmapCacher.clearScreenReplay.getHeight() / 2 && y < clearScreenReplaypos.Y + BitmapCacher.clearScreenReplay.getHeight() / 2) {

                 Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointFrontWheel");
                 Box2DHelper.removeJoint(box2dWorld, "/bike.json>revJointRearWheel");
                 Box2DHelper.removeBody(box2dWorld, "/bike.json>frameBody");
                 unLoadClearSceenResources();
                 loadRestart();
             }
             else if ((x > clearScreenNextpos.X - BitmapCacher.clearScreenNext.getWidth() / 2 && x < clearScreenNextpos.X + BitmapCacher.clearScreenNext.getWidth() / 2) && y > clearScreenNextpos.Y - BitmapCacher.clearScreenNext.getHeight() / 2 && y < clearScreenNextpos.Y + BitmapCacher.clearScreenNext.getHeight() / 2)
             {
                  // After the last level the game shows the victory screen. Otherwise the next
                  // level loads on a worker thread behind SCREEN_LOADTEXT.
                  if(LevelInfo.currentLevelID == LevelInfo.NO_OF_LEVELS)
                  {
                        unLoadClearSceenResources();
                        loadVictoryScreenResources();
                        Game.playClickSound();
                        currentScreen = SCREEN_VICTORY;
                        GameManager.camera.setZoom(1);
                  }
                  else {
                      resetPlayTimer();
                      Game.playClickSound();
                      GameManager.camera.setZoom(1);
                      unLoadClearSceenResources();
                      intializeLoadingTextVariables();
                      currentScreen = SCREEN_LOADTEXT;
                      startNextLevelThread();
                      startAccelometer =  false;
                  }
             }
         }
    }

    public void pointerReleased(int pointerID, int x,int y)
    {
         if (currentScreen == SCREEN_RUNNING)
         {

               // Only the finger that started the acceleration ends it. Its release swaps the
               // running sound for the idle loop.
               if (leftTouch  &&  pointerID == leftTouchPointerID)
               {
                    leftTouch = false;
                  if (Game.isSoundEnabled  )
                  {
                       runningSound.stop();

                      if (idleSound != null && !idleSound.isPlaying())
                      {
                          idleSound.play();
                      }
                  }
               }

               if (rightTouch  &&  pointerID == rightTouchPointerID)
               {
                   rightTouch = false;
               }
         }
    }

    public void pointerDragged(int pointerID, int x,int y )
    {
    }

    public void executeBackButtonAction()
    {

         // A dead bike on the running screen ignores back.
         if ( currentScreen == SCREEN_RUNNING && !isDied)
         {
               // while running, back leaves the map view or opens the pause screen
               if (viewMap)
               {
                   Box2DHelper.DRAW_LINE_WIDTH = 5;
                   setupMapPosition();
                   viewMap = false;
               }
         else
               {
                    if (idleSound!=null && idleSound.isPlaying())
                    {
                         idleSound.stop();
                    }
                   loadPauseSceenResources();
                   currentScreen = SCREEN_PAUSE;
               }
         }
         else if ( currentScreen == SCREEN_PAUSE)
         {
              // Returns to running without releasing the pause skeleton or restarting the timer.
              currentScreen = SCREEN_RUNNING;
         }
         else if ( currentScreen == SCREEN_CLEAR)
         {
             GameManager.camera.setZoom(1);
             Game.changeView(Constants.VIEW_LEVEL_SELECT);
         }
         else if ( currentScreen == SCREEN_GAMEOVER)
         {
             GameManager.camera.setZoom(1);
             Game.changeView(Constants.VIEW_LEVEL_SELECT);
         }

    }

    public void onBackKey()
    {
          executeBackButtonAction();
    }

    public void handleSwipe(int direction,int pointerId)
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    /**
     * Empties the shared Box2DHelper tables and releases every gameplay bitmap, position and sound.
     */
    public void deallocate()
    {
         Box2DHelper.bodies.clear();
         Box2DHelper.joints.clear();
         Box2DHelper.fixtures.clear();
         BitmapCacher.unLoadAllGamePlayViewObjects();

         gameplayFont = null;
         background = null;
         polygonMap = null;
         explosionEffect = null;
         loadScreenBG = null;
         unLoadClearSceenResources();
         unLoadPauseSceenResources();
         unLoadGUISetting();

        if (idleSound!=null)
        {
             idleSound.stop();
             idleSound.unload();
        }
        if (runningSound!=null)
             runningSound.unload();
        if (explosionSound!=null)
             explosionSound.unload();
        if (clearSound!=null)
             clearSound.unload();

        idleSound  = null;
        runningSound  = null;
        explosionSound = null;
        clearSound = null;

    }

    private void drawLoadingText( PolygonSpriteBatch g)
    {
         String str = "LOADING";
         int offset = 60;
         // The text starts one full string width left of the centre. With an 800 px screen and a
         // 200 px string, x is 200. The translucent box extends 60 px up and left of that point.
         int textX = (int)(GameManager.screenWidth*0.5f) - gameplayFont.stringWidth (str);
         int textY = (int)(GameManager.screenHeight*0.5f);
         // translucent box behind the text
         Bitmap.fillColor(g, textX - offset, textY - offset,     gameplayFont.stringWidth(str) + 185, gameplayFont.stringHeight() + 120, 0, 0, 0, 100);
         gameplayFont.drawString(str, g, textX, textY, 255, 255, 255, 255,1.3f);

         int dotOffset = 10;
         int dotX = gameplayFont.stringWidth(str) + textX + 20;

          // The dot count cycles 0, 1, 2, 3, 0 every DOT_BLINK_INTERVAL ms, timed against the
          // static dotBlink_PrevTime.
          if (PlatformService.currentTimeMillis() - dotBlink_PrevTime > DOT_BLINK_INTERVAL)
          {
              dotsToDraw++;

              if (dotsToDraw > 3) {
                  dotsToDraw = 0;
              }
              dotBlink_PrevTime = PlatformService.currentTimeMillis();
          }

          for (int i = 0; i < dotsToDraw; i++)
          {
              // The first dot sits 30 px after the word, and each further dot 10 px to its right.
              dotX += dotOffset;
              gameplayFont.drawString(".", g, dotX, textY, 255, 255, 255, 255);
          }
    }


    public void accelerometerData(double x, double y, double z, double virtualMin, double virtualMax)
    {
         // The y reading is scaled by the width of the virtual range. With -1 to 1 and y 0.5,
         // yData is 0.25 and the angular impulse is -5. A zero reading gives no impulse from
         // either branch.
         if (currentScreen == SCREEN_RUNNING)
         {
              float yData = (float)(y / (virtualMax - virtualMin));

              if (Math.abs(yData) > 0)
              {
                   bikeFrameBody.applyAngularImpulse(-20 * yData,true);
              }
            else
              {
                   bikeFrameBody.applyAngularImpulse( 20 * yData,true);
              }
        }
    }

     private  void createCollisionListener()
     {
          // Calling this replaces the view as the world's listener with one that forwards
          // beginContact and also logs begin and end contacts.
          box2dWorld.setContactListener(new ContactListener()
          {

                  @Override
                  public void beginContact(Contact contact)
                  {
                       Fixture fixtureA = contact.getFixtureA();
                       Fixture fixtureB = contact.getFixtureB();
                       onBeginContact(contact);
                       Gdx.app.log("beginContact", "between " + fixtureA.toString() + " and " + fixtureB.toString());
                  }

                  @Override
                  public void endContact(Contact contact)
                  {
                          Fixture fixtureA = contact.getFixtureA();
                          Fixture fixtureB = contact.getFixtureB();
                          Gdx.app.log("endContact", "between "+fixtureA.toString()+" and "+fixtureB.toString());
                  }

                  @Override
                  public void preSolve(Contact contact, Manifold oldManifold)
                  {
                  }

                  @Override
                  public void postSolve(Contact contact, ContactImpulse impulse)
                  {
                  }
          });
     }

     boolean onBeginContact(Contact _contact)
     {
          // Runs inside the world step, and only on the running screen. After the frame-to-ground
          // tests, each contact casts both fixtures' user data to UserData and reads its name. So
          // any fixture that can touch another must carry UserData with a name.
          if (currentScreen == SCREEN_RUNNING)
          {
              // Death cases: the frame touches the ground body, any contact involves a fixture
              // whose name contains blade, or the frame touches a fixture whose name contains rod.
              // Wheels touching the ground do not count.
              if (  (_contact.getFixtureA() == bikeFrameFixture && _contact.getFixtureB().getBody() == groundBody) ||
                            (_contact.getFixtureB() == bikeFrameFixture && _contact.getFixtureA().getBody() == groundBody) ||
                            (((UserData) _contact.getFixtureA().getUserData()).name.indexOf("blade") != -1) ||
                            (((UserData) _contact.getFixtureB().getUserData()).name.indexOf("blade") != -1) ||
                            (((UserData) _contact.getFixtureB().getUserData()).name.indexOf("rod") != -1 && _contact.getFixtureA() == bikeFrameFixture) ||
                            (((UserData) _contact.getFixtureA().getUserData()).name.indexOf("rod") != -1 && _contact.getFixtureB() == bikeFrameFixture)
                 )
              {
                 die();
              }

              else if ((_contact.getFixtureA() == bikeFrameFixture && _contact.getFixtureB() == clearFlagFixture) || (_contact.getFixtureB() == bikeFrameFixture && _contact.getFixtureA() == clearFlagFixture) || (_contact.getFixtureA().getBody() == bikeFrontWheelBody && _contact.getFixtureB() == clearFlagFixture) || (_contact.getFixtureB().getBody() == bikeFrontWheelBody && _contact.getFixtureA() == clearFlagFixture) || (_contact.getFixtureA().getBody() == bikeRearWheelBody && _contact.getFixtureB() == clearFlagFixture) || (_contact.getFixtureB().getBody() == bikeRearWheelBody && _contact.getFixtureA() == clearFlagFixture))

              {
                  // The isDied guard stops a bike that is already exploding from clearing the
                  // level.
                  if (!isDied)
                  {
                        // Order matters here. The positions load before any clear screen paint,
                        // and the stars are worked out before LevelInfo stores them with the time.
                        loadClearSceenResources();
                        calculateTimeToGiveStars();
                        LevelInfo.changeAndStoreLevelData(noOfStars,miliseconds);
                        GameManager.camera.setZoom(1);

                        if (Game.isSoundEnabled)
                        {
                              // Idle and running sounds are unloaded, not just stopped. The next
                              // level or a restart creates them again.
                              if(idleSound!=null)
                              {
                                 idleSound.stop();
                                 idleSound.unload();
                                 idleSound = null;
                              }

                              if(runningSound!=null)
                              {
                                  runningSound.unload();
                                  runningSound  =  null;
                              }
                              if(clearSound!=null)
                              {
                                 clearSound.play();
                              }
                        }
                        currentScreen = SCREEN_CLEAR;

                  }
              }
         }
          return true;
     }

    void onEndContact(Contact _contact) {
    }

    private void die() {
         // Runs once per life. isDied blocks a repeat from later contacts or from falling off the
         // map.
         if (!isDied) {
              Debug.print("remove joints", (short) 1);
              flagRemoveJoints = true;
              explosionEffect.initialize();
              // Places the explosion in map-relative pixels: world x times TO_PIXELS minus startX,
              // and flipped world y minus startY.
              explosionEffect.position.X = (int)(bikeFrameBody.getPosition().x * Constants.TO_PIXELS  -  polygonMap.startX);
              explosionEffect.position.Y = (int)(-bikeFrameBody.getPosition().y * Constants.TO_PIXELS -  polygonMap.startY);

              explosionEffect.imageSet.setState(ExplosionEffect.STATE_EXPLODE, true, 1);
              // Adding it to the shared object list lets updateObjects and paintObjects drive and
              // draw the explosion.
              GameObjectManager.gameObjectList.addElement(explosionEffect);

              isDied = true;
              leftTouch = false;
              rightTouch = false;
              if (Game.isSoundEnabled) {
                   if(idleSound!=null)
                   {
                      idleSound.stop();
                   }

                   if(runningSound!=null)
                   {
                      runningSound.stop();
                   }

                   if(explosionSound!=null)
                   {  explosionSound.play();
                   }
                   else {
                        // Creates the explosion sound on demand if none is loaded, then plays it.
                        explosionSound = new Sound(100, "audio/GameSounds/explosion.ogg", 1);
                        explosionSound.play();}
         }
         }
    }

    public void stopGamePlaysounds()
    {
        // Stops playback but keeps the sounds loaded. clearSound is left untouched.
        if(idleSound !=null)
        {
            idleSound.stop();
        }
        if(runningSound!=null)
        {
            runningSound.stop();
        }
        if(explosionSound!=null)
        {
            explosionSound.stop();
        }
    }
    public void loadGame()
    {
            // The one-time build. It creates the world, sounds, explosion effect, object manager,
            // map, background, time limits, body references, map position and HUD art. The
            // progress percentage rises in 20-point steps, with 200 ms sleeps on the calling
            // thread.
            if (loadOnce)
            {
                loadOnce = false;
                createBox2dWorld();
                currentLoadingpercentage =  20;
                loadSounds();

                explosionEffect = new ExplosionEffect();
                gameObjectManager =  new GameObjectManager();
                PlatformService.sleepThread(200);
                currentLoadingpercentage =  40;

                try
                {
                    // On failure the stack trace is printed and polygonMap keeps its previous
                    // value.
                    polygonMap = new PolygonMap("/maps/map"+LevelInfo.levelMapNumber()+".map", box2dWorld);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                background =  new GameBackground(LevelInfo.levelBackground());
                LevelInfo.assignMinimumTimeLimit();

                // Reads bodies by key after the map is built and before setupMapPosition, which
                // dereferences bikeFrameBody and clearFlagFixture.
                loadBodiesReferences();
                currentLoadingpercentage =  60;

                bikePosition = new Vector2();
                Box2DHelper.DRAW_LINE_WIDTH  =  5;
                bikeInitialPosition = new Vector2(bikePosition.x*Constants.TO_PIXELS,-bikePosition.y*Constants.TO_PIXELS);
                setupMapPosition();

                PlatformService.sleepThread(200);
                currentLoadingpercentage =  80;

                BitmapCacher.loadGameOverScreen();
                BitmapCacher.loadHUD();
                // Must follow loadHUD, since it reads the pause button's width.
                setUpGUISetting();
                currentLoadingpercentage  = 100;

                if(Game.isSoundEnabled && idleSound!= null)
                {
                   idleSound.play();
                }
            }

            // After the first call this only confirms the running screen, because the load already
            // reached 100.
            if (currentLoadingpercentage >= 100)
            {
                currentScreen = SCREEN_RUNNING;
            }
    }

    private void createBox2dWorld()
    {
        // Gravity is -25 m/s², about 2.5 times Earth's. Bodies at rest may sleep. This view is the
        // contact listener. A restart or the next level disposes the world it replaces.
        if (box2dWorld != null)
            box2dWorld.dispose();
        box2dWorld = new World(new Vector2(0, -25), true);
        box2dWorld.setContactListener(this);
    }

    private void loadSounds()
    {
        // All four sounds are created up front. die, restartGame, loadNextLevel and the running
        // update recreate the ones a clear or death has left unloaded.
        idleSound = new Sound(100, "audio/GameSounds/idle.ogg", -1);
        runningSound = new Sound(100, "audio/GameSounds/running.ogg", -1);
        explosionSound = new Sound(100, "audio/GameSounds/explosion.ogg", 1);
        clearSound = new Sound(100, "audio/GameSounds/clear.ogg", 1);

    }

    private void setupMapPosition()
    {
         // Moves the map origin to the flag, then hands MoveMap the offset from there to a view
         // with the bike frame one fifth of the width from the left and centred vertically.
         polygonMap.startX = clearFlagFixture.getBody().getPosition().x*Constants.TO_PIXELS;
         polygonMap.startY = -clearFlagFixture.getBody().getPosition().y*Constants.TO_PIXELS;

         float playerPosX = bikeFrameBody.getPosition().x*Constants.TO_PIXELS - GameManager.screenWidth/5;
         float playerPosY = -bikeFrameBody.getPosition().y*Constants.TO_PIXELS - GameManager.screenHeight/2;

         polygonMap.MoveMap(playerPosX-polygonMap.startX, playerPosY-polygonMap.startY,0);
         // Starts zoomed out at 0.27. The running update then eases back toward its speed-based
         // zoom.
         GameManager.camera.setZoom(0.27f);
         // Resets the delta base, so the next update does not scroll the map by the jump just
         // made.
         bikePosition = bikeFrameBody.getPosition();
    }

    public void setPositionPauseSkeleton()
    {
          // Places the pause skeleton at 53% of the width and 55% of the height. On an 800x480
          // screen that is (424, 264).
          skePause.skeleton.setX((GameManager.screenWidth)*0.53f);
          skePause.skeleton.setY((GameManager.screenHeight)*0.55f);
    }

    public void calculateTimeToGiveStars()
    {
         // Uses whole seconds, with thresholds tested best first. With limits of 30, 45 and 60, a
         // 40 s run gets 2 stars and a 61 s run gets 0.
         int currentTimeinSeconds =  miliseconds/1000;
        if (currentTimeinSeconds <= LevelInfo.minTimeSecondsFor3Star)
        {
            noOfStars = 3;
        }
        else if (currentTimeinSeconds <= LevelInfo.minTimeSecondsFor2Star)
        {
            noOfStars = 2;
        }
        else if (currentTimeinSeconds <= LevelInfo.minTimeSecondsFor1Star)
        {
            noOfStars = 1;
        }
        else
        {
            noOfStars = 0;
        }
    }

    public void loadNextLevel()
    {
        // clear all previous objects
        Debug.print("next level", (short)1);
        Box2DHelper.bodies.clear();
        Box2DHelper.joints.clear();
        Box2DHelper.fixtures.clear();
        createBox2dWorld();

        // The increment comes before levelMapNumber and levelBackground are read, so both see the
        // new level.
        LevelInfo.currentLevelID++;

        try
        {
            polygonMap = new PolygonMap("/maps/map"+LevelInfo.levelMapNumber()+".map", box2dWorld);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        background =  new GameBackground(LevelInfo.levelBackground());
        LevelInfo.assignMinimumTimeLimit();
        loadBodiesReferences();
        setupMapPosition();

        // Clears death state and rear wheel spin, so the first update of the new level starts
        // alive and still.
        isDied = false;
        initBikeVelocity();

        playsoundrestartnext = true;

        if(idleSound!=null)
        {
            idleSound.stop();
            idleSound.unload();
            idleSound = null;
        }

        // The idle loop is unloaded and rebuilt, then started after a 200 ms sleep if sound is on.
        idleSound = new Sound(100, "audio/GameSounds/idle.ogg", -1);

        PlatformService.sleepThread(200);

        Debug.print("playsoundrestartnext");
        if (Game.isSoundEnabled)
            idleSound.play();

        // Starts the new background at its left edge.
        background.backgroundX = 0;
        currentScreen = SCREEN_RUNNING;
    }

    public void initBikeVelocity()
    {
         // The other bodies are new with the rebuilt world, so only the rear wheel spin and the
         // touch flags need resetting here.
         bikeRearWheelBody.setAngularVelocity(0);
         leftTouch = rightTouch = false;
    }

    /**
     * Rebuilds the current level on the worker thread from loadRestart. The steps match
     * loadNextLevel, except that the level id, background and time limits stay as they were.
     */
    public void restartGame()
    {
         Box2DHelper.bodies.clear();
         Box2DHelper.joints.clear();
         Box2DHelper.fixtures.clear();
         createBox2dWorld();

         try
         {
           polygonMap = new PolygonMap("/maps/map"+LevelInfo.levelMapNumber()+".map", box2dWorld);
         }
         catch (Exception e)
          {
              e.printStackTrace();
          }

          loadBodiesReferences();
          setupMapPosition();

          // Restores runningSound if a level clear unloaded it.
          if (Game.isSoundEnabled && runningSound == null) {
              runningSound = new Sound(100, "audio/GameSounds/running.ogg", -1);
          }
          isDied = false;

         if (idleSound!=null)
         {
             idleSound.stop();
             idleSound.unload();
             idleSound = null;
         }

        idleSound = new Sound(100, "audio/GameSounds/idle.ogg", -1);

        PlatformService.sleepThread(200);

         if (Game.isSoundEnabled)
             idleSound.play();

         // Shows help again for levels up to 3, unless it is already on screen.
         if (LevelInfo.currentLevelID <= 3  &&   !flagShowHelp)
         {
              flagShowHelp = true;
             BitmapCacher.loadHelpButtons();
              loadHelpPositions();
         }
         currentScreen = SCREEN_RUNNING;
     }

    private void loadRunningScreen()
    {
        // If restartGame throws, the trace is printed and currentScreen is never set back to
        // running, so the loading text stays up.
        new Thread()
        {
            public void run()
            {
               try
               {
                   restartGame();
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
        }.start();
    }
    private void startNextLevelThread()
    {
        // Same pattern as loadRunningScreen: an exception from loadNextLevel leaves the screen on
        // SCREEN_LOADTEXT.
        new Thread()
        {
            public void run()
            {
               try
                {
                    loadNextLevel();
                }
               catch (Exception e)
                 {
                 e.printStackTrace();
                 }
            }
        }.start();
    }

    private void loadBodiesReferences()
    {
        // Keys follow file>body>fixture paths. Map objects such as the flag and the ground use
        // keys that begin with >.
        bikeFrameBody  =  (Body) Box2DHelper.bodies.get("/bike.json>frameBody");
        bikeRearWheelBody  =  (Body) Box2DHelper.bodies.get("/bike.json>rearWheelBody");
        bikeFrontWheelBody =  (Body) Box2DHelper.bodies.get("/bike.json>frontWheelBody");
        bikeFrameFixture  =   (Fixture) Box2DHelper.fixtures.get("/bike.json>frameBody>frameFixture");
        clearFlagFixture  =   (Fixture) Box2DHelper.fixtures.get(">clear>clear");
        revJointFrontWheel =  (Joint) Box2DHelper.joints.get("/bike.json>revJointFrontWheel");
        revJointRearWheel  =  (Joint) Box2DHelper.joints.get("/bike.json>revJointRearWheel");
        groundBody =          (Body) Box2DHelper.bodies.get(">ground");
    }
    //////////////// override methods  //////////////

    public void animationEvent (int trackIndex, float loopCount, String animID)
    {
    }
     //Access to Render.
    public void paint( PolygonSpriteBatch g, float extrapolationFactor)
    {
        // World-space drawing, in this order: parallax background, map polygons, Box2D shapes
        // offset by the map start, then game objects such as the explosion.
        if (currentScreen == SCREEN_RUNNING)
        {
              background.paint(g);
              polygonMap.DrawMap(g,  0, 0, 800, 480);
              Box2DHelper.drawWorld(g, box2dWorld, polygonMap.startX, polygonMap.startY, GameManager.screenWidth, GameManager.screenHeight, true, false, true);
              gameObjectManager.paintObjects(g);
        }
    }

    //Screen Space
    public void paintGUI(PolygonSpriteBatch g )
    {
        // Screen-space overlay, chosen by the current screen.
        if (currentScreen == SCREEN_RUNNING)
        {
             paintHUD(g);

            if (flagShowHelp) {
                Bitmap.drawBitmap(g, BitmapCacher.helpBackScreen, (int) helpBackScreenPos.X, (int) helpBackScreenPos.Y);
            } else if (!startAccelometer && !viewMap) {
                String besttime = LevelInfo.retrieveStoredLevelBestTime();

                gameplayFont.drawString("TOUCH TO START", g, GameManager.screenWidth / 4, GameManager.screenHeight / 2.5f, TOUCH_TO_START_COLOR.R, TOUCH_TO_START_COLOR.G, TOUCH_TO_START_COLOR.B, TOUCH_TO_START_COLOR.A, 1.4f);
                if (besttime != null) {
                    gameplayFont.drawString("BEST TIME : " + besttime, g, GameManager.screenWidth / 3, GameManager.screenHeight / 2.0f, TOUCH_TO_START_COLOR.R, TOUCH_TO_START_COLOR.G, TOUCH_TO_START_COLOR.B, TOUCH_TO_START_COLOR.A, 0.8f);
                }
            }

            gameplayFont.drawString("LEVEL : " + LevelInfo.currentLevelID, g, 300, 15, HUD_TEXT_COLOR.R, HUD_TEXT_COLOR.G, HUD_TEXT_COLOR.B, HUD_TEXT_COLOR.A);
            Bitmap.drawBitmap(g, BitmapCacher.watchTimer, 95, 12);
            // Called every running frame, so it also refreshes saveCurrPlayTime. After a clear
            // this branch stops painting, and the clear screen keeps the last time shown.
            gameplayFont.drawString("  " + getPlayTimer(), g, 90, 15, HUD_TEXT_COLOR.R, HUD_TEXT_COLOR.G, HUD_TEXT_COLOR.B, HUD_TEXT_COLOR.A);
        }
        else if (currentScreen == SCREEN_LOADING)
        {
           paintLoad(g);
        }
        else if (currentScreen == SCREEN_GAMEOVER)
        {
            // Same temporary switch of currentScreen as in update, restored after drawing.
            currentScreen = SCREEN_RUNNING;
            background.paint(g);
            paintGameOverScreen(g);
            currentScreen = SCREEN_GAMEOVER;
        }
        else if (currentScreen == SCREEN_LOADTEXT)
        {
             Bitmap.drawBitmap(g, loadScreenBG, GameManager.screenWidth / 2 - loadScreenBG.getWidth() / 2, GameManager.screenHeight / 2 - loadScreenBG.getHeight() / 2);
             drawLoadingText(g);
        }
        else if (currentScreen == SCREEN_PAUSE)
        {
             background.paint(g);
             paintPauseScreen(g);
        }
        else if (currentScreen ==  SCREEN_CLEAR)
        {
            background.paint(g);
            paintClearScreen(g);
        }
        else if (currentScreen ==  SCREEN_VICTORY)
        {
            // Centres the victory image on the screen.
            Bitmap.drawBitmap(g, victoryScreen, GameManager.screenWidth / 2 - victoryScreen.getWidth() / 2, GameManager.screenHeight / 2 - victoryScreen.getHeight() / 2 );
        }

    }

    /**
     * Static, so the dot animation state is shared by every instance.
     * intializeLoadingTextVariables resets it.
     */
    public static int dotsToDraw = 0;
    public static long dotBlink_PrevTime;


    /**
     * Called by the world during each step. Only contact begins do anything, through
     * onBeginContact.
     */
    @Override
    public void beginContact(Contact contact)
    {
        onBeginContact(contact);
    }

    @Override
    public void endContact(Contact contact)
    {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {

    }

    public  void  loadHelpPositions()
    {
        // The help overlay is drawn from the top-left corner. unloadHelpPositions clears it when
        // the help is dismissed.
        helpBackScreenPos = new Point(0,0);
    }

    public void  unloadHelpPositions()
    {
        helpBackScreenPos = null;
    }


    public void userInputReceived(String input)
    {

    }

    public void userSelectionReceived(int selection)
    {}
}
