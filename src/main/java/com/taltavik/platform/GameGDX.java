/*
 * Hosts the game on libGDX. create builds the batch, skeleton renderer and GameManager and starts
 * the game; render then runs a fixed 16 ms update step as many times as elapsed time allows before
 * drawing one frame. Key and touch events become the game's own key codes and 800x480 virtual
 * coordinates, which go to GameManager and, when set, to myGesture. Shared static flags control
 * flow: suspendGame pauses the game once and shows a wait screen, and runningLoadingScreen hands
 * updates to a background thread. Dialogs, analytics, rating and text input go through
 * PlatformUtilities, and a dialog's answer returns through userSelectionReceived.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;

import java.util.Random;

public class GameGDX extends ApplicationAdapter implements InputProcessor {

    public GameManager gameManager;

    /**
     * Set by the constructor to the most recently built object, so other classes can reach it
     * statically.
     */
    public static GameGDX instance = null;
    public PolygonSpriteBatch polygonSpriteBatch;
    public GameSkeletonRenderer skeletonRenderer;
    /**
     * Id of the thread libGDX calls create on, recorded there.
     */
    public static long uiThreadID;
    /**
     * suspendGame is the request to suspend, and isGameSuspended records that gameManager.pause
     * was already issued, so pause runs once per suspension instead of every step.
     */
    public static boolean suspendGame = false;
    public static boolean isGameSuspended = false;
    /**
     * Timestamp of the previous render in ms; lag holds the ms not yet simulated by Update.
     */
    long previous;
    long lag;

    /*Sensor Variables*/
    public MyGesture myGesture;
    /**
     * Reused buffer: each getAccelerometerReadings call overwrites it, so callers holding the
     * array see the newest values.
     */
    float[] readings = new float[3];

    /*Debug, FPS Variables*/
    private int paintFps;
    /**
     * paintFpsAverage sums per-frame fps estimates and addedTimes counts them until drawFPS
     * averages them about once a second.
     */
    private int paintFpsAverage;
    private int addedTimes;
    private long lastTime;


    /**
     * Clears both suspension flags, which as statics outlive any one GameGDX.
     */
    public static void initStatics() {
        suspendGame = false;
        isGameSuspended = false;
    }

    public GameGDX(PlatformUtilities platformUtilities) {
        // Stored before libGDX calls create, so the static reference is already set while the game
        // is being built.
        instance = this;
        this.platformUtilities = platformUtilities;
    }

    @Override
    public void create() {
        uiThreadID = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);

        polygonSpriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new GameSkeletonRenderer();
        // Skeletons are drawn with straight, non-premultiplied alpha.
        skeletonRenderer.setPremultipliedAlpha(false);

        StaticInitializer.init();

        /*
        Creating the Game INSTS
        */
        gameManager = new GameManager();

        platformUtilities.startAnalyticsSession();

        // The combined matrices are kept by reference; libGDX's camera update writes into these
        // same Matrix4 objects, so later camera changes show through without reassigning.
        sceneProjection = GameManager.camera.orthoCamera.combined;
        guiProjection = GameManager.camera.guiOrthoCamera.combined;

        gameManager.startGame();
    }

    private Matrix4 sceneProjection, guiProjection;

    @Override
    public void resize(int width, int height) {
        // The game's viewports exist only after create; the device size is stored either way
        // because touch scaling divides by it.
        if (gameManager != null) {
            GameManager.camera.viewport.update(width, height, true);
            GameManager.camera.guiViewport.update(width, height, true);
        }
        deviceWidth = width;
        deviceHeight = height;
    }

    @Override
    public void render() {
        // Fixed-step loop with period 16: if 40 ms passed, lag becomes 40, Update runs twice and 8
        // ms carry into the next frame; if 200 ms passed, elapsed is cut to 16 and Update runs
        // once.
        long start = System.currentTimeMillis();
        long elapsed = start - previous;
        previous = start;
        // Long gaps (first frame, returning from background) count as a single step
        if (elapsed > 80) {
            elapsed = period;
        }
        lag += elapsed;

        while (lag >= period) {
            Update();
            lag -= period;
        }

        Draw();
    }

    /**
     * While the loading thread runs it owns gameManager.update, so neither branch here calls it
     * then, although gestures are still processed.
     */
    void Update() {
        if (suspendGame && !runningLoadingScreen) {
            // Pauses only on the first step after suspension is requested; isGameSuspended keeps
            // later steps from pausing again.
            if (!isGameSuspended) {
                gameManager.pause();
                isGameSuspended = true;
            }
        } else {
            if (!runningLoadingScreen)
                gameManager.update();

            if (myGesture != null)
                myGesture.process();
        }
    }

    /**
     * Both branches wrap drawing in a single begin/end pair. When suspended, the screen is filled
     * black and the wait text is centred on the 800x480 virtual size; otherwise the scene is drawn
     * first and the GUI and fps text after it under the GUI projection, so they land on top.
     */
    void Draw() {
        if (suspendGame && !runningLoadingScreen) {
            polygonSpriteBatch.begin();
            Bitmap.fillColor(polygonSpriteBatch, 0, 0, getWidth(), getHeight(), 0, 0, 0, 255);

            Bitmap.drawString(polygonSpriteBatch, "Please wait...", getWidth() / 2 - Bitmap.getStringWidth("Please wait...") / 2, getHeight() / 2 - Bitmap.getStringHeight() / 2, 255, 255, 255, 255);
            polygonSpriteBatch.end();
        } else {
            polygonSpriteBatch.begin();

            polygonSpriteBatch.setProjectionMatrix(sceneProjection);
            gameManager.paint(polygonSpriteBatch, 0);

            polygonSpriteBatch.setProjectionMatrix(guiProjection);
            gameManager.paintGUI(polygonSpriteBatch);

            drawFPS(polygonSpriteBatch);
            polygonSpriteBatch.end();
        }
    }

    @Override
    public void pause() {
        // Recorded on every pause, even before create has built the GameManager.
        isInBackground = true;

        if (gameManager != null) {
            gameManager.pause();
        }
    }

    @Override
    public void resume() {
        isInBackground = false;

        if (gameManager != null)
            gameManager.resume();
    }

    private long lastTimeFpsUpdate = 0;
    public boolean isShowFps = false;

    /**
     * For frames 20 ms apart, each call adds 1000/20 = 50; once more than 1000 ms have passed
     * since the last update, paintFps becomes the integer average of the sums, and both
     * accumulators restart at zero. The rc line shows the batch's render call count.
     */
    private void drawFPS(PolygonSpriteBatch polygonSpriteBatch) {
        if (!isShowFps) return;

        long currentTime = System.currentTimeMillis();

        paintFpsAverage += 1000.0f / (currentTime - lastTime);
        addedTimes++;
        lastTime = currentTime;

        if ((currentTime - lastTimeFpsUpdate) > 1000) {
            paintFps = paintFpsAverage / addedTimes;
            paintFpsAverage = addedTimes = 0;
            lastTimeFpsUpdate = currentTime;
        }

        Bitmap.drawString(polygonSpriteBatch, "fps: " + paintFps, 0, 0, 255, 0, 0, 255);
        Bitmap.drawString(polygonSpriteBatch, "rc: " + polygonSpriteBatch.renderCalls, 0, Bitmap.getStringHeight(), 255, 0, 0, 255);
    }

    //----------------------------------------------------------------------------

    int deviceWidth, deviceHeight;

    /**
     * Fixed virtual resolution used for touch scaling and the wait screen, whatever the device
     * size.
     */
    public int getWidth() {
        return 800;
    }

    public int getHeight() {
        return 480;
    }

    /**
     * Ends the analytics session, then waits 100 ms before asking libGDX to exit.
     */
    public void exit() {
        platformUtilities.endAnalyticsSession();
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

//------------------------------ Sensor functions -----------------------------------
    boolean isAccelerometerAvailable() {
        // Logs a warning and reports an error when the device has no accelerometer; the caller
        // still receives false.
        boolean isAccelerometerAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
        if (!isAccelerometerAvailable) {
            Debug.print("Accelerometer not available in your device", Debug.WARNING);
            PlatformService.reportError("GameGDX->startAccelerometer", new Exception("no accelerometer found"));
        }

        return isAccelerometerAvailable;
    }

    public float[] getAccelerometerReadings() {
        // libGDX gives m/s²; dividing by 10 puts gravity at about 1.
        readings[0] = Gdx.input.getAccelerometerX() / 10f;
        readings[1] = Gdx.input.getAccelerometerY() / 10f;
        readings[2] = Gdx.input.getAccelerometerZ() / 10f;

        return readings;
    }

    /*
    Platform Utilities
    */
    private final int RATEME_FIRST_PROMPT = 6, RATEME_SECOND_PROMPT = 10;

    /**
     * Increments the launch count kept in Storage, starting at 1 when none is stored, and prompts
     * on the 6th and 10th launch. A stored value that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    void rateMyApp() {
        String launchCountS = Storage.readData("launchCount");
        int launchCount;

        if (launchCountS != null) {
            launchCount = Integer.parseInt(launchCountS);
            launchCount++;

            Storage.saveData("launchCount", launchCount + "");
        } else {
            launchCount = 1;
            Storage.saveData("launchCount", "1");
        }

        if (launchCount == RATEME_FIRST_PROMPT || launchCount == RATEME_SECOND_PROMPT)
            rateMe();
    }

    public void rateMe() {
        // Marks the next dialog answer as belonging to this prompt, so userSelectionReceived
        // handles it here instead of passing it to GameManager.
        isRateMyAppOptionDialog = true;

        showOptionsDialog("Review", "Enjoying " + getAppName() + "? Please rate this game 5 stars at the store, so that we can make more free games for you.", new String[]{"Rate 5 stars", "Not now"});
    }

    public String getAppName() {
        return platformUtilities.getAppName();
    }

    public String getAppVersion() {
        return platformUtilities.getAppVersion();
    }

    public void showOptionsDialog(String title, String message, String[] options) {
        platformUtilities.showOptionDialog(title, message, options);
    }

    public void userInputReceived(String _userInput) {
        gameManager.userInputReceived(_userInput);
    }

    /**
     * For the rating prompt, option 0 ("Rate 5 stars") opens the store, and any other answer just
     * closes the prompt; the flag is cleared either way.
     */
    public void userSelectionReceived(int _selection) {
        if (isRateMyAppOptionDialog) {
            isRateMyAppOptionDialog = false;

            if (_selection == 0)
                platformUtilities.rateApp();
        } else
            gameManager.userSelectionReceived(_selection);
    }

    /**
     * Requests the error dialog and then calls exit straight away, without waiting for the answer.
     */
    void errorQuit(String error) {
        showOptionsDialog("Error", error, new String[]{"Ok"});
        exit();
    }

    void getUserInput(String question) {
        platformUtilities.getUserInput(question);
    }

    void showMessageBox(String title, String message) {
        showOptionsDialog(title, message, new String[]{"Ok"});
    }

    void showFeedbackForm() {
        platformUtilities.showFeedbackForm();
    }

    public PlatformUtilities platformUtilities;

    public void showFps() {
        isShowFps = true;
    }

    // While set, the game is updated on a separate thread instead of the render loop
    public boolean runningLoadingScreen = false;

    /**
     * The thread calls gameManager.update in a tight loop until something clears
     * runningLoadingScreen; Update and Draw check the same flag to stay out of its way.
     */
    public void startLoadingThread() {
        runningLoadingScreen = true;
        new Thread() {
            public void run() {
                while (runningLoadingScreen) {
                    gameManager.update();
                }
            }
        }.start();
    }

    //Input
    public static final int LEFTSWIPE = 118;
    public static final int RIGHTSWIPE = 119;
    public static final int UPSWIPE = 120;
    public static final int DOWNSWIPE = 121;
    public final int LEFTSOFT_KEY = 101;
    public final int RIGHTSOFT_KEY = 102;
    public final int MIDDLESOFT_KEY = 103;

    boolean isTaskComplete = false;
    public boolean isSecondaryMultitouchEnabled = false;
    public java.util.Random random = new Random();

    public final int KEYNUM_1 = 104, KEYNUM_2 = 105, KEYNUM_3 = 106,
            KEYNUM_4 = 107, KEYNUM_5 = 108, KEYNUM_6 = 109, KEYNUM_7 = 110, KEYNUM_8 = 111, KEYNUM_9 = 112,
            KEYNUM_0 = 113, UPKEY = 114, DOWNKEY = 115, LEFTKEY = 116, RIGHTKEY = 117;
    public final int KEY_A = 150, KEY_S = 151, KEY_D = 152, KEY_W = 153, KEY_J = 154, KEY_K = 155, KEY_L = 156;

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    String userInput;

    boolean isInBackground = false;

    public boolean isExitAdShown = false;

    /**
     * A 16 ms step gives 62.5 updates per simulated second.
     */
    final int period = 16;//milliseconds

    /**
     * Maps each listed libGDX key to the game's code and sends it to GameManager; every key,
     * mapped or not, is reported as handled.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Escape is the desktop's back key; a phone's comes through AndroidLauncher.onBackPressed.
        if (keycode == Input.Keys.ESCAPE)
            gameManager.onBackKey();

        if (keycode == Input.Keys.DPAD_LEFT)
            gameManager.keyPressed(LEFTKEY);

        if (keycode == Input.Keys.DPAD_RIGHT)
            gameManager.keyPressed(RIGHTKEY);

        if (keycode == Input.Keys.DPAD_UP)
            gameManager.keyPressed(UPKEY);

        if (keycode == Input.Keys.DPAD_DOWN)
            gameManager.keyPressed(DOWNKEY);

        if (keycode == Input.Keys.A)
            gameManager.keyPressed(KEY_A);

        if (keycode == Input.Keys.S)
            gameManager.keyPressed(KEY_S);

        if (keycode == Input.Keys.D)
            gameManager.keyPressed(KEY_D);

        if (keycode == Input.Keys.W)
            gameManager.keyPressed(KEY_W);

        if (keycode == Input.Keys.J)
            gameManager.keyPressed(KEY_J);

        if (keycode == Input.Keys.K)
            gameManager.keyPressed(KEY_K);

        if (keycode == Input.Keys.L)
            gameManager.keyPressed(KEY_L);


        if (keycode == Input.Keys.NUM_0) {
            gameManager.keyPressed(KEYNUM_0);
        }

        if (keycode == Input.Keys.NUM_1) {
            gameManager.keyPressed(KEYNUM_1);
        }
        if (keycode == Input.Keys.NUM_2) {
            gameManager.keyPressed(KEYNUM_2);
        }
        if (keycode == Input.Keys.NUM_3) {
            gameManager.keyPressed(KEYNUM_3);
        }
        if (keycode == Input.Keys.NUM_4) {
            gameManager.keyPressed(KEYNUM_4);
        }
        if (keycode == Input.Keys.NUM_5) {
            gameManager.keyPressed(KEYNUM_5);
        }


        if (keycode == Input.Keys.NUM_6) {
            gameManager.keyPressed(KEYNUM_6);
        }


        if (keycode == Input.Keys.NUM_7) {
            gameManager.keyPressed(KEYNUM_7);
        }


        if (keycode == Input.Keys.NUM_8) {
            gameManager.keyPressed(KEYNUM_8);
        }


        if (keycode == Input.Keys.NUM_9) {
            gameManager.keyPressed(KEYNUM_9);
        }


        return true;
    }

    /**
     * Mirrors keyDown for the release, except Escape, which has no release action.
     */
    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.DPAD_LEFT)
            gameManager.keyReleased(LEFTKEY);

        if (keycode == Input.Keys.DPAD_RIGHT)
            gameManager.keyReleased(RIGHTKEY);

        if (keycode == Input.Keys.DPAD_UP)
            gameManager.keyReleased(UPKEY);

        if (keycode == Input.Keys.DPAD_DOWN)
            gameManager.keyReleased(DOWNKEY);

        if (keycode == Input.Keys.A)
            gameManager.keyReleased(KEY_A);

        if (keycode == Input.Keys.S)
            gameManager.keyReleased(KEY_S);

        if (keycode == Input.Keys.D)
            gameManager.keyReleased(KEY_D);

        if (keycode == Input.Keys.W)
            gameManager.keyReleased(KEY_W);

        if (keycode == Input.Keys.J)
            gameManager.keyReleased(KEY_J);

        if (keycode == Input.Keys.K)
            gameManager.keyReleased(KEY_K);

        if (keycode == Input.Keys.L)
            gameManager.keyReleased(KEY_L);


        if (keycode == Input.Keys.NUM_0) {
            gameManager.keyReleased(KEYNUM_0);
        }

        if (keycode == Input.Keys.NUM_1) {
            gameManager.keyReleased(KEYNUM_1);
        }
        if (keycode == Input.Keys.NUM_2) {
            gameManager.keyReleased(KEYNUM_2);
        }
        if (keycode == Input.Keys.NUM_3) {
            gameManager.keyReleased(KEYNUM_3);
        }
        if (keycode == Input.Keys.NUM_4) {
            gameManager.keyReleased(KEYNUM_4);
        }
        if (keycode == Input.Keys.NUM_5) {
            gameManager.keyReleased(KEYNUM_5);
        }


        if (keycode == Input.Keys.NUM_6) {
            gameManager.keyReleased(KEYNUM_6);
        }


        if (keycode == Input.Keys.NUM_7) {
            gameManager.keyReleased(KEYNUM_7);
        }


        if (keycode == Input.Keys.NUM_8) {
            gameManager.keyReleased(KEYNUM_8);
        }


        if (keycode == Input.Keys.NUM_9) {
            gameManager.keyReleased(KEYNUM_9);

        }

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Scales device pixels to the virtual size: on a 1600-wide screen, screenX 400 gives
     * 800*400/1600 = 200. The gesture tracker starts a stroke for the pointer before taking its
     * first point.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        int virtualX = (int) (((float) getWidth() * screenX) / deviceWidth);
        int virtualY = (int) (((float) getHeight() * screenY) / deviceHeight);

        gameManager.pointerPressed(pointer, virtualX, virtualY);

        if (myGesture != null) {
            myGesture.touchStart(pointer);
            myGesture.addPoint(pointer, virtualX, virtualY);
        }

        return true;
    }

    /**
     * Uses the same scaling as touchDown; each drag point extends the pointer's gesture.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        int virtualX = (int) (((float) getWidth() * screenX) / deviceWidth);
        int virtualY = (int) (((float) getHeight() * screenY) / deviceHeight);

        gameManager.pointerDragged(pointer, virtualX, virtualY);

        if (myGesture != null)
            myGesture.addPoint(pointer, virtualX, virtualY);

        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }


    /**
     * The gesture gets the final point and the release before GameManager hears of the release.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        int virtualX = (int) (((float) getWidth() * screenX) / deviceWidth);
        int virtualY = (int) (((float) getHeight() * screenY) / deviceHeight);

        if (myGesture != null) {
            myGesture.addPoint(pointer, virtualX, virtualY);
            myGesture.touchRelease(pointer);
        }

        gameManager.pointerReleased(pointer, virtualX, virtualY);

        return true;
    }

    boolean isRateMyAppOptionDialog = false;
    int selection = -1;


}
