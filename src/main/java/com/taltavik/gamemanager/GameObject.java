/*
 * Abstract base for an object in the scene: it carries position, velocity, rotation, scale, a
 * collision rectangle and an image set, and subclasses supply update, paint and initialization
 * plus callbacks for collisions, particle effects and animation states.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GameObject {

    public int ID;
    public Point position;
    public float rotation = 0.0f;
    public float scale = 1.0f;
    public Point velocity;
    public CollisionRect collisionRect;
    public ImageSet imageSet;

    public int shrinkPercentX;
    public int shrinkPercentY;

    /**
     * GameObjectManager calls this once per update pass for each listed object.
     */
    public abstract void updateObject();

    public abstract void paintObject(PolygonSpriteBatch graphics);

    public abstract void initialize();

    //Delegates
    public abstract boolean onCollision(GameObject obj);

    public abstract void particleEffectComplete(ParticleEffect effect);

    public abstract void animationStateComplete(int animationNumber);

    public abstract void animationEvent(int animationNumber, float trackTime, String eventName);


}
