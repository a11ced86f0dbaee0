/*
 * One timed text message whose position is kept in thousandths of a pixel, so it can scroll by
 * sub-pixel steps each update.
 */
package com.taltavik.gamemanager;

public class Message {
    public int delayInMilliSeconds;
    public long creationTime;
    public String message;
    public Point centerPosition;
    public Point scrollSpeedInMilliPixel;

    public Message(String message, int delayInMilliseconds, Point centerPosition, Point scrollSpeedInMilliPixel) {
        this.message = message;
        this.delayInMilliSeconds = delayInMilliseconds;
        this.centerPosition = centerPosition;
        // Scales the passed Point in place, so the caller's object is changed too; (12, 40)
        // becomes (12000, 40000).
        this.centerPosition.X *= 1000;
        this.centerPosition.Y *= 1000;
        this.scrollSpeedInMilliPixel = scrollSpeedInMilliPixel;
        this.creationTime = System.currentTimeMillis();

    }


}
