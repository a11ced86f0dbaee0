/*
 * Keeps the list of scene objects and one message queue in static fields, updating and painting
 * every object in list order and then the queue.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;

public class GameObjectManager {

    static public ArrayList gameObjectList = null;
    static public MessageQueue msgQueue = null;
    static public boolean removeThisobject = false;

    public static void initStatics() {
        gameObjectList = null;
        msgQueue = null;
        removeThisobject = false;
    }


    public GameObjectManager() {
        gameObjectList = new ArrayList();
        msgQueue = new MessageQueue();
    }

    /**
     * An object asks to be removed by setting the static removeThisobject flag during its own
     * updateObject; the flag is cleared before each object runs.
     */
    public void updateObjects() {
        for (int i = 0; i < gameObjectList.size(); i++) {
            GameObject gameObject = (GameObject) gameObjectList.elementAt(i);
            removeThisobject = false;
            gameObject.updateObject();
            if (removeThisobject) {
                gameObjectList.removeElement(gameObject);
                // Steps back so the element that moved into slot i after the removal is not
                // skipped.
                i--;
            }
        }
        msgQueue.update();
        detectCollision();
    }

    public void paintObjects(PolygonSpriteBatch g) {
        for (int i = 0; i < gameObjectList.size(); i++) {
            ((GameObject) gameObjectList.elementAt(i)).paintObject(g);
        }
        msgQueue.paint(g);
    }

    public void detectCollision() {

    }

    /**
     * Leaves msgQueue null, so updateObjects and paintObjects must not run again until a new
     * manager is constructed.
     */
    public void deallocate() {
        gameObjectList.removeAllElements();
        msgQueue.messageList.removeAllElements();
        msgQueue.messageFont = null;
        msgQueue = null;
    }
}
