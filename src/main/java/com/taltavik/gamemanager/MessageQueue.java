/*
 * Holds timed text messages: each update moves them by their scroll speed and counts down their
 * delay in wall-clock time, dropping expired ones, and paint draws the remaining ones with
 * messageFont.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Debug;

public class MessageQueue {
    public ArrayList messageList;
    public GameFont messageFont;

    public MessageQueue() {
        messageList = new ArrayList();
    }

    public void addMessage(String msg, int delayInMilliseconds, Point centerPosition, Point scrollSpeedMilliPixel) {
        messageList.addElement(new Message(msg, delayInMilliseconds, centerPosition, scrollSpeedMilliPixel));
    }

    public void update() {
        for (int i = 0; i < messageList.size(); i++) {

            Message currentMessage = (Message) messageList.elementAt(i);
            // The scroll speed is applied once per update call, not per elapsed time; a speed of
            // 500 moves half a pixel per call.
            currentMessage.centerPosition.X += currentMessage.scrollSpeedInMilliPixel.X;
            currentMessage.centerPosition.Y += currentMessage.scrollSpeedInMilliPixel.Y;

            long currentTime = System.currentTimeMillis();
            // Subtracts the time since the last update; a delay of 2000 updated 16 ms later
            // becomes 1984.
            currentMessage.delayInMilliSeconds -= (int) (currentTime - currentMessage.creationTime);

            // Resetting the timestamp keeps the next update from subtracting the same interval
            // again.
            currentMessage.creationTime = currentTime;
            if (currentMessage.delayInMilliSeconds <= 0) {
                // The expired message goes, and the one shifted into slot i is visited next.
                messageList.removeElementAt(i);
                i--;
            }
        }
    }

    public void paint(PolygonSpriteBatch g) {
        for (int i = 0; i < messageList.size(); i++) {
            Message currentMessage = (Message) messageList.elementAt(i);
            // Without a font, nothing is drawn and the warning repeats on every paint call.
            if (messageFont == null) {
                Debug.print("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                break;
            }
            // Divides by 1000 to convert milli-pixels back to pixel coordinates.
            messageFont.drawString(currentMessage.message, g, (int) (currentMessage.centerPosition.X / 1000), (int) (currentMessage.centerPosition.Y / 1000), 255, 255, 255, 255);
        }

    }
}
