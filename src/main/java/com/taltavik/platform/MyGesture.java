/*
 * Turns touch movement into four-way swipe events for up to four pointers at once. Each pointer
 * claims a slot, and addPoint records timestamped positions in it. process compares the first and
 * latest point of each slot and calls the game manager's handleSwipe once the move is longer than
 * a twelfth of the game width. A slot is freed on touchRelease, when its first point is older than
 * TTL, or when new points arrive more than 500 ms after a swipe.
 */
package com.taltavik.platform;

public class MyGesture {

    int MINIMUM_DISTANCE;//derived from game width

    final int TTL = 1000;//maximum time (in ms) a gesture may take
    /**
     * addPoint keeps at most one point per millisecond, so each slot's history is sized to TTL
     * plus a margin of 100 entries.
     */
    final int POINTS_ARRAY_SIZE = TTL + 100;
    /**
     * -1 marks a free slot; the length of this array sets how many pointers are tracked and sizes
     * every per-slot array.
     */
    int[] pointerIds = {-1, -1, -1, -1};

    public int[][][] points = new int[pointerIds.length][POINTS_ARRAY_SIZE][2];

    public long[][] time = new long[pointerIds.length][POINTS_ARRAY_SIZE];

    int[] startIndex = new int[pointerIds.length];
    /**
     * endIndex is the last entry written and is -1 for a slot with no points, which is why the
     * constructor presets it.
     */
    int[] endIndex = new int[pointerIds.length];

    long[] lastPointAddedTime = new long[pointerIds.length];

    boolean[] isSwipeTriggered = new boolean[pointerIds.length];
    long[] lastTimeSwipeTriggered = new long[pointerIds.length];

    public MyGesture() {
        // Example: a width of 1200 gives a threshold of 100 pixels.
        MINIMUM_DISTANCE = GameGDX.instance.getWidth() / 12;

        for (int i = 0; i < endIndex.length; i++) {
            endIndex[i] = -1;
        }
    }

    public void addPoint(int pointerId, int x, int y) {
        int index = getPointerIndex(pointerId);
        if (index == -1) return;
        // Points arriving in the same millisecond as the previous one are dropped. After a reset
        // lastPointAddedTime is 0, so the first point is always stored.
        if (System.currentTimeMillis() - lastPointAddedTime[index] >= 1) {
            endIndex[index]++;
            points[index][endIndex[index]][0] = x;
            points[index][endIndex[index]][1] = y;
            lastPointAddedTime[index] = (time[index][endIndex[index]] = System.currentTimeMillis());

        }

    }

    /**
     * Returns the slot holding this pointer. An unknown pointer claims the first free slot, marked
     * -1; with no slot free it gets -1 and is not tracked.
     */
    private int getPointerIndex(int pointer) {
        int index = -1;
        int size = pointerIds.length;
        for (int i = 0; i < size; i++) {
            if (pointer == pointerIds[i]) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            for (int i = 0; i < size; i++) {
                if (pointerIds[i] == -1) {
                    pointerIds[i] = pointer;
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void touchStart(int pointer) {
        int index = getPointerIndex(pointer);
        if (index == -1) return;
        isSwipeTriggered[index] = false;
    }

    public void touchRelease(int pointer) {
        // Runs process before freeing the slot so the movement recorded up to the release can
        // still fire a swipe.
        process();
        int index = getPointerIndex(pointer);
        if (index == -1) return;

        startIndex[index] = 0;
        endIndex[index] = -1;
        lastPointAddedTime[index] = 0;
        pointerIds[index] = -1;
    }

    public void process() {
        long currentTime = System.currentTimeMillis();
        for (int index = 0; index < pointerIds.length; index++) {
            //if no valid pointer or no addPoint has happened then continue;
            if (pointerIds[index] == -1 || endIndex[index] == -1) continue;
            //reset if last process had triggered some gesture.
            if (isSwipeTriggered[index]) {
                // A swipe empties the slot's points, so this branch is reached only after addPoint
                // stores new ones. Within 500 ms of the swipe those points are ignored. Later the
                // whole slot is freed, and the pointer claims a fresh slot on its next point.
                if (currentTime - lastTimeSwipeTriggered[index] > 500) {

                } else {
                    continue;
                }

                startIndex[index] = 0;
                endIndex[index] = -1;
                lastPointAddedTime[index] = 0;
                pointerIds[index] = -1;
                isSwipeTriggered[index] = false;
                continue;
            }

            //release if TTL exceeds
            if (time[index][startIndex[index]] != 0 && currentTime - time[index][startIndex[index]] > TTL) {
                // Reached when the first stored point is more than TTL ms old, e.g. 1200 ms; the
                // slot is freed with no swipe.
                startIndex[index] = 0;
                endIndex[index] = -1;
                lastPointAddedTime[index] = 0;
                pointerIds[index] = -1;
                isSwipeTriggered[index] = false;
                continue;
            }

            //detect if swipe has some minimum distance.
            int diffX = points[index][startIndex[index]][0] - points[index][endIndex[index]][0];
            // Differences are first minus latest, so a positive diffX means a move left and a
            // positive diffY a move up, toward smaller y. Example: from (300,200) to (150,210)
            // with a threshold of 100, diffX is 150 and diffY is -10; horizontal wins and 150 >
            // 100, so LEFTSWIPE fires. Equal magnitudes take the vertical branch.
            int diffY = points[index][startIndex[index]][1] - points[index][endIndex[index]][1];
            //check for horizontal or vertical direction
            if (Math.abs(diffX) > Math.abs(diffY)) {  // right or left
                if (Math.abs(diffX) > MINIMUM_DISTANCE) {
                    if (diffX > 0) {//left
                        GameGDX.instance.gameManager.handleSwipe(GameGDX.LEFTSWIPE, pointerIds[index]);

                        // The pointer keeps its slot but its points are cleared, so any later
                        // swipe measures from a new start.
                        isSwipeTriggered[index] = true;
                        lastTimeSwipeTriggered[index] = currentTime;
                        startIndex[index] = 0;
                        endIndex[index] = -1;
                        lastPointAddedTime[index] = 0;
                    } else {//right
                        GameGDX.instance.gameManager.handleSwipe(GameGDX.RIGHTSWIPE, pointerIds[index]);

                        isSwipeTriggered[index] = true;
                        lastTimeSwipeTriggered[index] = currentTime;
                        startIndex[index] = 0;
                        endIndex[index] = -1;
                        lastPointAddedTime[index] = 0;
                    }
                }
            } else {//up or down
                if (Math.abs(diffY) > MINIMUM_DISTANCE) {
                    if (diffY > 0) {//up
                        GameGDX.instance.gameManager.handleSwipe(GameGDX.UPSWIPE, pointerIds[index]);

                        isSwipeTriggered[index] = true;
                        lastTimeSwipeTriggered[index] = currentTime;
                        startIndex[index] = 0;
                        endIndex[index] = -1;
                        lastPointAddedTime[index] = 0;
                    } else {//down
                        GameGDX.instance.gameManager.handleSwipe(GameGDX.DOWNSWIPE, pointerIds[index]);

                        isSwipeTriggered[index] = true;
                        lastTimeSwipeTriggered[index] = currentTime;
                        startIndex[index] = 0;
                        endIndex[index] = -1;
                        lastPointAddedTime[index] = 0;
                    }
                }
            }
        }
    }

}
