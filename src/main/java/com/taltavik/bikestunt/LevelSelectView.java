/*
 * Shows the levels as 30 blocks laid out in pages of 3 rows by 5 columns, each page one screen
 * width to the right of the previous one, and moves between pages by shifting every block. Soft
 * keys, the back key, taps on the corner buttons and swipes all lead to selectNext or selectBack.
 * Those methods save the block positions in oldX and set a scroll flag, and update then moves the
 * blocks each frame until they have shifted one screen width. Leaving for the menu is likewise
 * deferred through a flag that update handles. Tapping an unlocked block stores its ID in
 * LevelInfo.currentLevelID and opens gameplay.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.PlatformService;

public class LevelSelectView extends GameView {

    private Bitmap bitmapNextButton;
    private Bitmap bitmapBackButton;
    private Bitmap bitmapSelectLevelLabel;
    private Bitmap bitmapLevelSelectBG;

    private Point bitmapLevelSelectScreenPos;
    private Point bitmapLevelSelectLabelPos;

    int rows;
    int columns;

    /**
     * The page number counts from 1. It changes as soon as a scroll starts, not when the scroll
     * ends.
     */
    private int currentPage = 1;
    private int noOfPages;
    /**
     * Indexed by level ID minus 1 and filled page by page in initializeLevelBlocks.
     */
    LevelBlock[] levelBlocks;
    /**
     * Set by any key or pointer press; pointerReleased ignores releases until it is true.
     */
    private boolean pointerPressedInsideThisView;
    /**
     * At most one of the two scroll flags is set, because selectNext and selectBack refuse to
     * start a scroll while either is true.
     */
    private boolean moveToNextPage = false;
    private boolean moveToPrevPage = false;
    /**
     * Block X positions saved when a scroll starts. update compares against them to tell when a
     * full screen width has been covered.
     */
    private float[] oldX;

    /**
     * The step is 6% of the screen width per update, so a page turn takes 17 updates (1 / 0.06 is
     * about 16.7).
     */
    float SCROLL_SPEED = 0.06f * GameManager.screenWidth;
    private GameFont pageNumberFont;
    private Point bitmapBackPos;
    private Point bitmapNextPos;

    /**
     * These four values are percentages of screen size: the grid's top-left corner on the first
     * page, and the gaps between blocks.
     */
    float firstPreOffsetX = 12.0f;
    float firstPreOffsetY = 24.2f;
    float postOffsetX = 3.0f;
    float postOffsetY = 3.0f;

    /**
     * Set by selectBack on the first page; update consumes it and switches to the menu.
     */
    private boolean onBackPressed;

    /**
     * The order of these calls matters. Positions are computed from the loaded bitmap sizes, and
     * the level blocks need the LevelBlock bitmaps. Gestures enabled here are disabled again in
     * deallocate.
     */
    public LevelSelectView() {

        ID = Constants.VIEW_LEVEL_SELECT;
        setRowAndColumns();
        loadBitmaps();
        initializeBitmapPositions();
        PlatformService.enableGestures();
    }

    private void setRowAndColumns() {

        rows = 3;
        columns = 5;
    }

    @Override
    public void update() {
        // The menu switch runs here, on the update after selectBack set the flag, not inside the
        // input callback.
        if (onBackPressed) {
            onBackPressed = false;
            Game.changeView(Constants.VIEW_MENU);
        }
        if (moveToNextPage) {
            for (int i = 0; i < LevelInfo.NO_OF_LEVELS; i++) {
                levelBlocks[i].updateX(-SCROLL_SPEED);
                // Once a block has moved a full screen width, it is snapped to exactly one width
                // from its start, which removes any overshoot from the last step. The flag is
                // cleared here, but the loop still finishes this pass for the remaining blocks.
                if (oldX[i] - levelBlocks[i].blockPosition.X >= GameManager.screenWidth) {
                    levelBlocks[i].blockPosition.X = (int) (oldX[i] - GameManager.screenWidth);
                    levelBlocks[i].resetFontAndStarPositions();
                    moveToNextPage = false;
                }
            }

        }
        if (moveToPrevPage) {
            for (int i = 0; i < LevelInfo.NO_OF_LEVELS; i++) {
                levelBlocks[i].updateX(SCROLL_SPEED);
                if (levelBlocks[i].blockPosition.X - oldX[i] >= GameManager.screenWidth) {
                    // This mirrors the next-page case. On a 1280-wide screen, a page-0 block
                    // waiting at -1127 returns to 153.
                    levelBlocks[i].blockPosition.X = (int) (GameManager.screenWidth + oldX[i]);
                    levelBlocks[i].resetFontAndStarPositions();
                    moveToPrevPage = false;
                }
            }

        }

    }

    public void paint(PolygonSpriteBatch g) {

        // Drawn back to front: the background, the title, all 30 blocks (those on other pages sit
        // beyond the screen edges), then the buttons and the page counter on top.
        Bitmap.drawBitmap(g, bitmapLevelSelectBG, (int) bitmapLevelSelectScreenPos.X, (int) bitmapLevelSelectScreenPos.Y);

        Bitmap.drawBitmap(g, bitmapSelectLevelLabel, (int) bitmapLevelSelectLabelPos.X, (int) bitmapLevelSelectLabelPos.Y);

        for (int i = 0; i < LevelInfo.NO_OF_LEVELS; i++)
            levelBlocks[i].drawLevelBlock(g);

        Bitmap.drawBitmap(g, bitmapBackButton, (int) bitmapBackPos.X, (int) bitmapBackPos.Y);

        // Hidden on the last page. A tap on its area there still reaches selectNext, which does
        // nothing because currentPage already equals noOfPages. It uses the back-button image,
        // drawn with two extra flags and its X shifted by its own width.
        if (currentPage < noOfPages) {
            Bitmap.drawBitmap(g, bitmapNextButton, (int) bitmapNextPos.X + bitmapNextButton.getWidth(), (int) bitmapNextPos.Y, true, false);

        }

        // Centered horizontally, with its bottom at 98% of the screen height; it reads, for
        // example, "1 / 2".
        pageNumberFont.drawString(currentPage + " / " + noOfPages, g, GameManager.screenWidth / 2 - pageNumberFont.stringWidth(currentPage + " / " + noOfPages) / 2,
                getScreenHeightPercent(98.0f) - pageNumberFont.stringHeight(), 255, 255, 255, 255, 0.7f);
    }

    @Override
    public void keyPressed(int keyID) {
        // A key press counts as a press inside this view, so a later pointer release is honored.
        pointerPressedInsideThisView = true;
        if (keyID == Constants.RIGHTSOFT_KEY)
            selectNext();
        else if (keyID == Constants.LEFTSOFT_KEY)
            selectBack();

    }

    @Override
    public void keyReleased(int keyID) {

    }

    @Override
    public void keyRepeated(int keyID) {

    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {
        pointerPressedInsideThisView = true;
    }

    private void selectLevel(int levelID) {
        if (Game.isSoundEnabled)
            Game.playClickSound();
        // Set before the view changes, so the next view sees the chosen ID.
        LevelInfo.currentLevelID = levelID;
        Game.changeView(Constants.VIEW_GAME_PLAY);

    }

    private void selectNext() {
        // Ignored while a scroll is running or on the last page. Positions are saved before the
        // flag is set, so update measures from where the blocks stand now.
        if (!moveToNextPage && !moveToPrevPage && currentPage < noOfPages) {
            saveLevelBlockPositions();
            currentPage++;
            moveToNextPage = true;
        }
    }

    private void selectBack() {
        if (!moveToPrevPage && !moveToNextPage) {
            // On the first page, back leaves the screen instead of scrolling.
            if (currentPage == 1)
                onBackPressed = true;
            else {
                saveLevelBlockPositions();
                moveToPrevPage = true;
                currentPage--;
            }
        }
    }

    private void saveLevelBlockPositions() {

        // Covers every block, not just the visible page, because all pages scroll together.
        for (int i = 0; i < levelBlocks.length; i++)
            oldX[i] = levelBlocks[i].blockPosition.X;
    }

    private boolean isSwiping = false;

    @Override
    public void pointerReleased(int pointerID, int x, int y) {

        if (pointerPressedInsideThisView) {
            // A release that ends a swipe only plays the click and clears the flag, so it is not
            // also treated as a tap on a button or block; handleSwipe has already turned the page.
            if (isSwiping) {
                Game.playClickSound();
                isSwiping = false;
            } else if (x > bitmapBackPos.X && y > bitmapBackPos.Y && x < bitmapBackPos.X + bitmapBackButton.getWidth() && y < bitmapBackPos.Y
                    + bitmapBackButton.getHeight()) {
                Game.playClickSound();
                selectBack();
            } else if (x > bitmapNextPos.X && y > bitmapNextPos.Y && x < bitmapNextPos.X + bitmapNextButton.getWidth() && y < bitmapNextPos.Y
                    + bitmapNextButton.getHeight()) {
                Game.playClickSound();
                selectNext();
            } else {
                // The hit test uses the open-block size for every block and skips locked ones.
                // Blocks on other pages lie off screen, so a tap on the screen cannot reach them.
                // The first match wins and returns.
                for (int i = 0; i < levelBlocks.length; i++) {
                    if (x > levelBlocks[i].blockPosition.X && y > levelBlocks[i].blockPosition.Y && x < levelBlocks[i].blockPosition.X + LevelBlock.bitmapOpenBlock.getWidth()
                            && y < levelBlocks[i].blockPosition.Y + LevelBlock.bitmapOpenBlock.getHeight() && !levelBlocks[i].isLocked) {
                        Debug.print("Level ID" + levelBlocks[i].levelID);
                        selectLevel(levelBlocks[i].levelID);
                        return;
                    }
                }
            }

        }
    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void onBackKey() {
        selectBack();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

        // Frees the per-block resources first, then the bitmaps that LevelBlock holds statically.
        for (int i = 0; i < levelBlocks.length; i++)
            levelBlocks[i].deallocate();
        levelBlocks = null;
        LevelBlock.deallocateBitmaps();

        // Pairs with the enableGestures call in the constructor.
        PlatformService.disableGestures();
        bitmapNextButton = null;

        bitmapBackButton = null;

        bitmapLevelSelectBG = null;

        bitmapSelectLevelLabel = null;

        bitmapLevelSelectScreenPos = null;
        bitmapLevelSelectLabelPos = null;

        bitmapBackPos = null;
        bitmapNextPos = null;

        pageNumberFont = null;
    }

    public void accelerometerData(double x, double y, double z, double min, double max) {

    }

    private void loadBitmaps() {

        // The next button reuses the back-button image.
        bitmapNextButton = new Bitmap("images/LevelSelect/back-button.png");
        bitmapBackButton = new Bitmap("images/LevelSelect/back-button.png");
        bitmapLevelSelectBG = new Bitmap("/images/Backgrounds/desert.png");
        bitmapSelectLevelLabel = new Bitmap("images/LevelSelect/level_select_text.png");
        // A font load failure is only printed, which leaves pageNumberFont null.
        try {
            pageNumberFont = new GameFont("/images/fonts/font_gameplay");
        } catch (Exception e) {
            Debug.print(e.getStackTrace().toString());
        }

        // Must load before initializeLevelBlocks, which reads the LevelBlock.bitmapLockedBlock
        // size for the grid spacing.
        LevelBlock.loadBitmaps();

    }

    private void initializeBitmapPositions() {

        bitmapLevelSelectScreenPos = new Point(0.0f, 0.0f);
        // The title is centered at 50% of the width and 10% of the height.
        bitmapLevelSelectLabelPos = new Point(getScreenWidthPercent(50.0f) - bitmapSelectLevelLabel.getWidth() / 2, getScreenHeightPercent(10.0f)
                - bitmapSelectLevelLabel.getHeight() / 2);

        // The back button goes in the bottom-left corner and the next button in the bottom-right.
        // pointerReleased hit-tests these same rectangles.
        bitmapBackPos = new Point(0.0f, GameManager.screenHeight - bitmapBackButton.getHeight());
        bitmapNextPos = new Point(GameManager.screenWidth - bitmapNextButton.getWidth(),
                GameManager.screenHeight - bitmapNextButton.getHeight());

        initializeLevelBlocks();
    }

    private void initializeLevelBlocks() {

        int levelsPerPage = (rows * columns);
        // 30 levels at 15 per page gives 2 pages.
        noOfPages = getNoOfPages(LevelInfo.NO_OF_LEVELS, levelsPerPage);

        levelBlocks = new LevelBlock[LevelInfo.NO_OF_LEVELS];
        oldX = new float[levelBlocks.length];

        Point firstPreOffset = new Point(getScreenWidthPercent(firstPreOffsetX), getScreenHeightPercent(firstPreOffsetY));
        Point preOffset = new Point(firstPreOffset.X, firstPreOffset.Y);
        // Both gaps are percentages of the screen width, the vertical one included.
        Point postOffset = new Point(getScreenWidthPercent(postOffsetX), getScreenWidthPercent(postOffsetY));
        Debug.print("postOffsetY: " + postOffsetY);
        Point position = new Point();

        byte levelID = 1;
        byte levelIndex = 0;
        // each page is shifted one screen width to the right
        for (int page = 0; page < noOfPages; page++) {
            // On a 1280-wide screen, for example, the first column sits at 153 on page 0 and at
            // 1433 on page 1, so only page 0 starts visible.
            preOffset.X = firstPreOffset.X + GameManager.screenWidth * page;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    byte levelStatus = LevelInfo.getLevelStatus(levelID);
                    // Spacing uses the locked-block size plus the gap: column j adds j times
                    // (width + gap), and row i adds i times (height + gap).
                    position = new Point(preOffset.X + j * (LevelBlock.bitmapLockedBlock.getWidth() + postOffset.X), preOffset.Y + i
                            * (LevelBlock.bitmapLockedBlock.getHeight() + postOffset.Y));
                    levelBlocks[levelIndex] = new LevelBlock(position, levelID, levelStatus);
                    levelIndex++;
                    levelID++;
                    // Stops once ID 30 is placed, so a partly filled last page leaves no unused
                    // entries in levelBlocks.
                    if (levelID > LevelInfo.NO_OF_LEVELS) {

                        return;
                    }
                }
            }
        }

    }

    private int getNoOfPages(int levels, int levelsPerPage) {

        int pages = 0;

        // Ceiling division: 30 over 15 gives 2, while 31 would give 3.
        if (levels % levelsPerPage == 0)
            pages = levels / levelsPerPage;
        else
            pages = (levels / levelsPerPage) + 1;

        return pages;
    }

    public static int getScreenWidthPercent(float i) {
        // Truncates toward zero: 3% of 1280 is 38.4, returned as 38.
        return (int) (GameManager.screenWidth * i / 100);
    }

    public static int getScreenHeightPercent(float i) {
        return (int) (GameManager.screenHeight * i / 100);
    }

    @Override
    public void handleSwipe(int direction, int pointerId) {
        Debug.print("handleSwipe direction " + direction);
        // Marks the swipe so the matching pointerReleased skips tap handling. A left swipe brings
        // in the next page from the right.
        isSwiping = true;
        if (direction == Constants.LEFTSWIPE)
            selectNext();

        else if (direction == Constants.RIGHTSWIPE)
            selectBack();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float extrapolationFactor) {
        // The extrapolation factor is ignored, since the blocks move only in update.
        paint(g);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void userInputReceived(String input) {

    }

    @Override
    public void userSelectionReceived(int selection) {

    }

}
