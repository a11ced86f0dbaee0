/*
 * Central hub that routes the game loop, the rendering and the input events to whichever GameView
 * sits in the static currentView field, and holds the screen size, sound capabilities and camera
 * that other code reads through static fields. Each forwarding method checks currentView for null
 * and logs the null case instead of calling it. Any exception is printed and reported, never
 * passed back to the caller. Key presses and pointer presses also feed their numbers into a string
 * buffer until it is long enough to produce an identifier, which is then saved under "UUID" in
 * storage.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bikestunt.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

public class GameManager {
    /**
     * Set by the constructor, so it refers to the most recently constructed manager.
     */
    public static GameManager instance = null;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean soundMixing = false;
    public static int maxSoundSupported;
    public static Camera2d camera = null;
    /**
     * The single view that every lifecycle and input method below forwards to; while it is null,
     * those calls only log a warning.
     */
    public static GameView currentView = null;
    /**
     * Once true, processUUID stops adding to bufferStrUUID; generateUUID sets it, and the
     * constructor sets it when storage already holds a "UUID" entry.
     */
    public static boolean isUUIDObtained = false;
    /**
     * Digits gathered from input: each processUUID call appends both of its numbers as decimal
     * text.
     */
    public static String bufferStrUUID;
    public static String UUID;

    /**
     * Resets every static to its default; calling it after construction drops the instance, camera
     * and view, so the dispatch methods fall back to their null-view branches.
     */
    public static void initStatics() {
        instance = null;
        screenHeight = 0;
        screenWidth = 0;
        soundMixing = false;
        maxSoundSupported = 1;
        camera = null;
        currentView = null;
        isUUIDObtained = false;
        bufferStrUUID = "";
        UUID = "";
    }

    /**
     * Reads the screen size and sound capabilities from the platform, then loads a stored
     * identifier and builds the camera.
     */
    public GameManager() {
        try {
            instance = this;
            screenWidth = GameGDX.instance.getWidth();
            screenHeight = GameGDX.instance.getHeight();
            maxSoundSupported = Sound.maxSoundSupported("/audio/click.wav");
            soundMixing = PlatformService.isSoundMixingSupported();
            // A stored "UUID" entry is loaded and stops any further seeding from input.
            isUUIDObtained = (Storage.readData("UUID") != null);
            if (isUUIDObtained)
                UUID = Storage.readData("UUID");
            // The camera is created last, so an exception in any earlier step leaves camera at its
            // previous value, which is null after initStatics.
            camera = new Camera2d(GameGDX.instance.polygonSpriteBatch);
        } catch (Exception e) {
            Debug.printException("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    public void update() {
        try {
            if (currentView != null) {
                currentView.update();
            } else {
                Debug.print("Game.update:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->update", e);
            PlatformService.reportError("GameManager->update", e);
        }
    }

    /**
     * Draws a frame: the whole screen is cleared first, then the view draws on top of it.
     */
    public void paint(PolygonSpriteBatch graphics, float extrapolationFactor) {
        try {
            // Black, fully opaque fill over the full screen size, so nothing from the previous
            // frame shows through.
            Bitmap.fillColor(graphics, 0, 0, screenWidth, screenHeight, 0, 0, 0, 255);
            if (currentView != null) {
                currentView.paint(graphics, extrapolationFactor);
            } else {
                Debug.print("Game.paint:->currentCanvas null", (short) 1);
                Bitmap.clearScreen();
                // Centers the text horizontally: with screenWidth 800 and a string width of 100, x
                // is 400 - 50 = 350, and y is half the screen height.
                Bitmap.drawString(graphics, "Please wait", screenWidth / 2 - Bitmap.getStringWidth("Please wait") / 2, screenHeight / 2, 0, 0, 0, 255);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->paint", e);
            PlatformService.reportError("GameManager->paint", e);
        }
    }

    public void paintGUI(PolygonSpriteBatch graphics) {
        try {
            if (currentView != null) {
                currentView.paintGUI(graphics);
            } else {
                Debug.print("Game.paintGUI:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->paintGUI", e);
            PlatformService.reportError("GameManager->paintGUI", e);
        }
    }

    public void pause() {
        try {
            if (currentView != null) {
                currentView.pause();
            } else {
                Debug.print("Game.pause:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->pause", e);
            PlatformService.reportError("GameManager->pause", e);
        }
    }

    public void resume() {
        try {
            if (currentView != null) {
                currentView.resume();
            } else {
                Debug.print("Game.resume:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->resume", e);
            PlatformService.reportError("GameManager->resume", e);
        }
    }

    /**
     * Forwards the key, then calls processUUID with the key code as both numbers; key 37 appends
     * "3737". This runs even when there is no view.
     */
    public void keyPressed(int key) {
        try {
            if (currentView != null) {
                currentView.keyPressed(key);
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 1);
            }
            // Runs after the view call, so an exception thrown by the view skips the seeding for
            // this press.
            processUUID(key, key);
        } catch (Exception e) {
            Debug.printException("GameManager->keyPressed", e);
            PlatformService.reportError("GameManager->keyPressed", e);
        }
    }

    public void keyReleased(int key) {
        try {
            if (currentView != null) {
                currentView.keyReleased(key);
            } else {
                Debug.print("Game.keyReleased:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->keyReleased", e);
            PlatformService.reportError("GameManager->keyReleased", e);
        }
    }

    public void keyRepeated(int key) {
        try {
            if (currentView != null) {
                currentView.keyRepeated(key);
            } else {
                Debug.print("Game.keyRepeated:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->keyRepeated", e);
            PlatformService.reportError("GameManager->keyRepeated", e);
        }
    }

    public void pointerDragged(int pointerID, int xx, int yy) {
        try {
            if (currentView != null) {
                currentView.pointerDragged(pointerID, xx, yy);
            } else {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->pointerDragged", e);
            PlatformService.reportError("GameManager->pointerDragged", e);
        }
    }

    /**
     * Forwards the press, then seeds the identifier buffer with the coordinates; a press at (120,
     * 45) appends "12045".
     */
    public void pointerPressed(int pointerID, int xx, int yy) {
        try {
            if (currentView != null) {
                currentView.pointerPressed(pointerID, xx, yy);
            } else {
                Debug.print("Game.pointerPressed:->currentCanvas null", (short) 1);
            }
            processUUID(xx, yy);
        } catch (Exception e) {
            Debug.printException("GameManager->pointerPressed", e);
            PlatformService.reportError("GameManager->pointerPressed", e);
        }
    }

    public void pointerReleased(int pointerID, int xx, int yy) {
        try {
            if (currentView != null) {
                currentView.pointerReleased(pointerID, xx, yy);
            } else {
                Debug.print("Game.pointerReleased:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->pointerReleased", e);
            PlatformService.reportError("GameManager->pointerReleased", e);
        }
    }

    public void handleSwipe(int direction, int pointerId) {
        try {
            if (currentView != null) {
                currentView.handleSwipe(direction, pointerId);
            } else {
                Debug.print("Game.handleSwipe:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->handleSwipe", e);
            PlatformService.reportError("GameManager->handleSwipe", e);
        }
    }

    public void onBackKey() {
        try {
            if (currentView != null) {
                currentView.onBackKey();
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->onBackKey", e);
            PlatformService.reportError("GameManager->onBackKey", e);
        }
    }

    public void userInputReceived(String input) {
        try {
            if (currentView != null) {
                currentView.userInputReceived(input);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->userInputReceived", e);
            PlatformService.reportError("GameManager->userInputReceived", e);
        }
    }

    public void userSelectionReceived(int selection) {
        try {
            if (currentView != null) {
                currentView.userSelectionReceived(selection);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 1);
            }
        } catch (Exception e) {
            Debug.printException("GameManager->userSelectionReceived", e);
            PlatformService.reportError("GameManager->userSelectionReceived", e);
        }
    }

    /**
     * Accumulates input digits until the buffer exceeds 13 characters, then generates the
     * identifier once. For example, three presses at (120, 45) give 15 characters, and generation
     * fires on the third press.
     */
    public void processUUID(int x, int y) {
        if (!isUUIDObtained) {
            bufferStrUUID = bufferStrUUID + x + y;
        }
        // Strictly greater than 13; after generateUUID sets isUUIDObtained, neither branch runs
        // again.
        if (!isUUIDObtained && bufferStrUUID.length() > 13) {
            generateUUID();
        }
    }

    /**
     * Turns whatever the buffer holds into the identifier, marks it obtained and writes it to
     * storage under "UUID", where the constructor finds it on the next start.
     */
    public static void generateUUID() {
        UUID = PlatformService.getUUID(bufferStrUUID);
        isUUIDObtained = true;
        Storage.saveData("UUID", UUID);
    }

    /**
     * Hands control to Game.startGame, with the same log-and-report handling as the other entry
     * points.
     */
    public void startGame() {
        try {
            Game.startGame();
        } catch (Exception e) {
            Debug.printException("GameManager->startGame", e);
            PlatformService.reportError("GameManager->startGame", e);
        }
    }
}
