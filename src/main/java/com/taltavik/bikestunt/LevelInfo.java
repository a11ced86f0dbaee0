/*
 * Holds the current level's settings and the player's per-level progress as static state.
 * retrieveStoredLevelData must run first, because it assembles strLevelData from four stored
 * chunks, and both getLevelStatus and changeAndStoreLevelData index into that buffer by level ID.
 * After a run, changeAndStoreLevelData does four things: it updates the level's status digit,
 * keeps the lower best time, unlocks the next level and writes the affected chunks back to
 * Storage. levelBackground maps currentLevelID to a theme, records it in levelType and recolors
 * the ground and HUD through levelGroundColor. assignMinimumTimeLimit fills the three star time
 * thresholds for the same ID.
 */
package com.taltavik.bikestunt;

import com.taltavik.gamemanager.Box2DHelper;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.platform.Debug;
import com.taltavik.platform.Storage;

public class LevelInfo {

    public static int totalStars = 0;
    /**
     * Starts at 3 until a level is picked. It is read by the map, background, time-limit, save,
     * unlock and best-time methods, so it must be set before any of them runs.
     */
    public static int currentLevelID = 3;
    public static int currentNoOfStars = 0;
    /**
     * Filled by assignMinimumTimeLimit. For every level the 1-star value is the largest and the
     * 3-star value the smallest; for example, level 4 gives 23, 20 and 18 seconds.
     */
    public static int minTimeSecondsFor1Star;
    public static int minTimeSecondsFor2Star;
    public static int minTimeSecondsFor3Star;
    /**
     * This is also the highest index of strLevelData. Index 0 of that buffer is a placeholder, so
     * the buffer holds 31 characters.
     */
    public final static int NO_OF_LEVELS = 30;

    LevelInfo() {
    }

    /**
     * Number of the current level's map file, as in /maps/map7.map.
     */
    public static int levelMapNumber() {
        // Both branches return currentLevelID, so every level loads its own map.
        if (currentLevelID == 1)
            return 1;

        else
            return currentLevelID;

    }

    /**
     * Set only by levelBackground and read by levelGroundColor.
     */
    public static int levelType;

    // set ground, touch-to-start and HUD text colors according to level type
    public static void levelGroundColor() {
        // Desert and mountain levels both take the final branch, as does any other value. Every
        // branch writes through GamePlayView.instance, so that view must exist when this runs.
        if (levelType == Constants.SNOW_LEVEL) {
            Box2DHelper.STATIC_BODY_COLOR = new ColorRGBA(33, 125, 255, 255);
            GamePlayView.instance.TOUCH_TO_START_COLOR = new ColorRGBA(0, 0, 255, 255);
            GamePlayView.instance.HUD_TEXT_COLOR = new ColorRGBA(0, 6, 124, 255);
        } else if (levelType == Constants.JUNGLE_LEVEL) {
            Box2DHelper.STATIC_BODY_COLOR = new ColorRGBA(0, 127, 70, 255);
            GamePlayView.instance.TOUCH_TO_START_COLOR = new ColorRGBA(47, 79, 79, 255);
            GamePlayView.instance.HUD_TEXT_COLOR = new ColorRGBA(0, 51, 25, 255);
        } else {
            GamePlayView.instance.TOUCH_TO_START_COLOR = new ColorRGBA(255, 255, 255, 255);
            Box2DHelper.STATIC_BODY_COLOR = ColorRGBA.Maroon;
            GamePlayView.instance.HUD_TEXT_COLOR = new ColorRGBA(139, 0, 0, 255);
        }
    }

    // 1-8 Desert
    // 9-16 Mountains
    // 17-24 Snowy
    // 25-30 Jungle

    /**
     * @return levels background acc. to different level types.
     */
    public static String levelBackground() {
        // Besides returning the image path, each branch records the theme and recolors the scene,
        // so calling this is what sets levelType. An ID outside 1 to 30 falls through to the
        // desert image without touching levelType or the colors; ID 0, for example, keeps whatever
        // theme was set last.
        if (currentLevelID >= 1 && currentLevelID <= 8) {
            levelType = Constants.DESERT_LEVEL;
            levelGroundColor();
            return "/images/Backgrounds/desert.png";
        } else if (currentLevelID >= 9 && currentLevelID <= 16) {
            levelType = Constants.MOUNTAIN_LEVEL;
            levelGroundColor();
            return "/images/Backgrounds/mountains.png";
        } else if (currentLevelID >= 17 && currentLevelID <= 24) {
            levelType = Constants.SNOW_LEVEL;
            levelGroundColor();
            return "/images/Backgrounds/snow.png";
        } else if (currentLevelID >= 25 && currentLevelID <= 30) {
            levelType = Constants.JUNGLE_LEVEL;
            levelGroundColor();
            return "/images/Backgrounds/jungle.png";
        }
        return "/images/Backgrounds/desert.png";

    }

    /**
     * An ID outside 1 to 30 matches no branch, so the three thresholds keep the values from the
     * previously assigned level.
     */
    public static void assignMinimumTimeLimit() {
        if (currentLevelID == 1) {
            minTimeSecondsFor1Star = 12;
            minTimeSecondsFor2Star = 10;
            minTimeSecondsFor3Star = 7;
        } else if (currentLevelID == 2) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 3) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 4) {
            minTimeSecondsFor1Star = 23;
            minTimeSecondsFor2Star = 20;
            minTimeSecondsFor3Star = 18;

        } else if (currentLevelID == 5) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 6) {
            minTimeSecondsFor1Star = 18;
            minTimeSecondsFor2Star = 15;
            minTimeSecondsFor3Star = 12;
        } else if (currentLevelID == 7) {
            minTimeSecondsFor1Star = 18;
            minTimeSecondsFor2Star = 15;
            minTimeSecondsFor3Star = 12;
        } else if (currentLevelID == 8) {
            minTimeSecondsFor1Star = 28;
            minTimeSecondsFor2Star = 25;
            minTimeSecondsFor3Star = 20;
        } else if (currentLevelID == 9) {
            minTimeSecondsFor1Star = 18;
            minTimeSecondsFor2Star = 15;
            minTimeSecondsFor3Star = 13;
        } else if (currentLevelID == 10) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 11) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 12) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 13) {
            minTimeSecondsFor1Star = 23;
            minTimeSecondsFor2Star = 20;
            minTimeSecondsFor3Star = 17;
        } else if (currentLevelID == 14) {
            minTimeSecondsFor1Star = 25;
            minTimeSecondsFor2Star = 22;
            minTimeSecondsFor3Star = 20;
        } else if (currentLevelID == 15) {
            minTimeSecondsFor1Star = 15;
            minTimeSecondsFor2Star = 12;
            minTimeSecondsFor3Star = 10;
        } else if (currentLevelID == 16) {
            minTimeSecondsFor1Star = 20;
            minTimeSecondsFor2Star = 16;
            minTimeSecondsFor3Star = 14;
        } else if (currentLevelID == 17) {
            minTimeSecondsFor1Star = 9;
            minTimeSecondsFor2Star = 7;
            minTimeSecondsFor3Star = 5;
        } else if (currentLevelID == 18) {
            minTimeSecondsFor1Star = 25;
            minTimeSecondsFor2Star = 23;
            minTimeSecondsFor3Star = 21;
        } else if (currentLevelID == 19) {
            minTimeSecondsFor1Star = 22;
            minTimeSecondsFor2Star = 18;
            minTimeSecondsFor3Star = 15;
        } else if (currentLevelID == 20) {
            minTimeSecondsFor1Star = 30;
            minTimeSecondsFor2Star = 28;
            minTimeSecondsFor3Star = 26;
        } else if (currentLevelID == 21) {
            minTimeSecondsFor1Star = 42;
            minTimeSecondsFor2Star = 40;
            minTimeSecondsFor3Star = 38;
        } else if (currentLevelID == 22) {
            minTimeSecondsFor1Star = 16;
            minTimeSecondsFor2Star = 14;
            minTimeSecondsFor3Star = 12;
        } else if (currentLevelID == 23) {
            minTimeSecondsFor1Star = 45;
            minTimeSecondsFor2Star = 43;
            minTimeSecondsFor3Star = 41;
        } else if (currentLevelID == 24) {
            minTimeSecondsFor1Star = 45;
            minTimeSecondsFor2Star = 43;
            minTimeSecondsFor3Star = 41;
        } else if (currentLevelID == 25) {
            minTimeSecondsFor1Star = 25;
            minTimeSecondsFor2Star = 23;
            minTimeSecondsFor3Star = 21;
        } else if (currentLevelID == 26) {
            minTimeSecondsFor1Star = 50;
            minTimeSecondsFor2Star = 48;
            minTimeSecondsFor3Star = 46;
        } else if (currentLevelID == 27) {
            minTimeSecondsFor1Star = 35;
            minTimeSecondsFor2Star = 33;
            minTimeSecondsFor3Star = 29;
        } else if (currentLevelID == 28) {
            minTimeSecondsFor1Star = 12;
            minTimeSecondsFor2Star = 10;
            minTimeSecondsFor3Star = 8;
        } else if (currentLevelID == 29) {
            minTimeSecondsFor1Star = 25;
            minTimeSecondsFor2Star = 22;
            minTimeSecondsFor3Star = 20;
        } else if (currentLevelID == 30) {
            minTimeSecondsFor1Star = 25;
            minTimeSecondsFor2Star = 23;
            minTimeSecondsFor3Star = 21;
        }
    }

    /**
     * One status digit per level, indexed by level ID.
     */
    private static StringBuffer strLevelData;

    // change & store level data(no of stars).......
    public static void changeAndStoreLevelData(int newNoOfStars, int bestTime) {

        Debug.print("changeAndSaveLevelData -- newNoOfStars: " + newNoOfStars);

        // The index equals the level ID because the s0 chunk starts with a space, so level 7 reads
        // character 7. This throws NullPointerException if retrieveStoredLevelData has not run
        // yet.
        String status = "" + strLevelData.charAt(currentLevelID);

        int currentLevelStatus = Integer.parseInt(status);

        int newLevelstatus = newNoOfStars;

        // A level saved with no stars is marked 5 rather than 0, which unlockLevel treats as
        // locked.
        if (newLevelstatus == 0)
            newLevelstatus = 5;

        // update the level status if it is 4 or 5 (unlocked without stars)
        // or (current status is less than new number of stars)
        if (currentLevelStatus == 4 || currentLevelStatus == 5 || currentLevelStatus < newNoOfStars) {
            // The condition above compares against newNoOfStars, not the remapped value. Status 2
            // with a 3-star run writes '3'; status 3 with a 0-star run keeps '3'; status 4 with a
            // 0-star run writes '5'. Adding 48 turns the values 0 to 5 into the digit characters
            // '0' to '5'.
            char c = (char) (newLevelstatus + 48);  // this write the value at this position
            strLevelData.setCharAt(currentLevelID, c);
        }

        // Best times are stored in milliseconds under the bare level ID as key, for example "7".
        // With nothing saved, the comparison starts from the largest int, so any run is kept.
        String savedTime = Storage.readData("" + currentLevelID);
        if (savedTime == null)
            savedTime = "" + Integer.MAX_VALUE;
        int currentLevelStatusTime = Integer.parseInt(savedTime);
        int newLevelstatusTime = bestTime;
        // A tie keeps the saved time. The lower of the two values is written back below; for
        // example, a saved 15000 and a 14200 run store 14200.
        if (newLevelstatusTime < currentLevelStatusTime)
            currentLevelStatusTime = newLevelstatusTime;

        // This runs before the chunk save below. When the next level shares the current chunk
        // (level 7 unlocking 8, both in s0), its new '4' goes out with that same save. unlockLevel
        // itself saves only when the next level sits in a different chunk.
        unlockLevel(currentLevelID + 1);

        // The chunk key is the tens digit of the ID: 7 gives s0, 15 gives s1 and 30 gives s3.
        String key = "s" + currentLevelID / 10;
        String value = getSubStringToSave(currentLevelID);
        Storage.saveData(key, value);

        // saving the best time
        String keytime = "" + currentLevelID;
        // Written even when unchanged, so a level's first run stores its time.
        String valuetime = "" + currentLevelStatusTime;
        Storage.saveData(keytime, valuetime);

    }

    /**
     * Returns the stored chunk of level data that contains levelID.
     */
    private static String getSubStringToSave(int levelID) {
        // The slices mirror retrieveStoredLevelData. s0 covers indices 0 to 9 including the
        // leading space, s1 covers 10 to 19, s2 covers 20 to 29 and s3 covers index 30 only. Any
        // ID above 30 maps to the s3 slice, and negative IDs get an empty string.
        if (levelID >= 0 && levelID <= 9)
            return strLevelData.toString().substring(0, 10);
        else if (levelID >= 10 && levelID <= 19)
            return strLevelData.toString().substring(10, 20);
        else if (levelID >= 20 && levelID <= 29)
            return strLevelData.toString().substring(20, 30);
        else if (levelID >= 30)
            return strLevelData.toString().substring(30, 31);
        return "";
    }

    // unlock the locked level.......
    // 4 Unlocked
    // 0 Locked
    private static void unlockLevel(int levelID) {
        // Finishing level 30 asks for level 31, which stops here before indexing past the
        // 31-character buffer.
        if (levelID > NO_OF_LEVELS)
            return;
        // Only a locked level changes. A level already at 4, 5 or a star count keeps its digit, so
        // unlocking never overwrites earned stars.
        if (strLevelData.charAt(levelID) == 48) {  //48 is the byte value for 0
            char c = (char) 52;  //52 is the byte value for 4 
            strLevelData.setCharAt(levelID, c);

            // save key according to pack1:pack3 (as there are 30 levels)
            if (currentLevelID / 10 != levelID / 10) {
                // Reached only when the next level lies in another chunk; finishing 9, for
                // example, unlocks 10 in s1. Changes within the same chunk are saved by
                // changeAndStoreLevelData after this returns.
                String keyNextLevel = "s" + levelID / 10;
                String valueNextLevel = getSubStringToSave(levelID);

                Storage.saveData(keyNextLevel, valueNextLevel);
            }
        }

    }

    // retrieve level data(no of stars).....
    public static void retrieveStoredLevelData() {

        // if game is for first time, make value 0 (locked) for each level
        if (Storage.readData("s0") == null) {
            // Index 0 is a space so that level n sits at index n, and every level, level 1
            // included, starts at '0'. The four defaults give 10 + 10 + 10 + 1 = 31 characters.
            Storage.saveData("s0", " 000000000");
        }
        if (Storage.readData("s1") == null) {
            Storage.saveData("s1", "0000000000");
        }
        if (Storage.readData("s2") == null) {
            Storage.saveData("s2", "0000000000");
        }
        if (Storage.readData("s3") == null) {
            Storage.saveData("s3", "0");
        }

        // The chunks are joined in key order, so their stored lengths decide which index belongs
        // to which level.
        String data = "" + Storage.readData("s0") + Storage.readData("s1") + Storage.readData("s2") + Storage.readData("s3");

        Debug.print("Fetching level data: " + data);

        // This buffer must exist before getLevelStatus or changeAndStoreLevelData is called.
        strLevelData = new StringBuffer(data);
    }

    // retrieve the best time for the completed level
    public static String retrieveStoredLevelBestTime() {

        String time = Storage.readData("" + currentLevelID);
        // With no saved time this returns null, and the caller decides what to show.
        if (time == null)
            return null;
        // Integer division drops the fractions: 75500 ms gives 75 s, which becomes 1 minute and 15
        // s, formatted as 01:15.
        int seconds = Integer.parseInt(time) / 1000;
        int minutes = seconds / 60;

        seconds %= 60;
        String secondsSt = "";
        if (seconds < 10)
            secondsSt = "0" + seconds;
        else
            secondsSt = "" + seconds;

        String minutesSt = "";
        // Minutes are padded to two digits but not capped, so 100 minutes or more prints three
        // digits.
        if (minutes < 10)
            minutesSt = "0" + minutes;
        else
            minutesSt = "" + minutes;

        return minutesSt + ":" + secondsSt;
    }

    // get the stored status of the level
    public static byte getLevelStatus(byte levelID) {
        // levelID must be 1 to 30, because index 0 holds a space, which Byte.parseByte rejects
        // with NumberFormatException.
        return Byte.parseByte("" + strLevelData.charAt(levelID));
    }

}
