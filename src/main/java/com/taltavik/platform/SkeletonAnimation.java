/*
 * Wraps one Spine skeleton. Each constructor loads an atlas and a skeleton JSON from one folder,
 * builds the Skeleton with its AnimationStateData and AnimationState, and registers a listener
 * that turns completions into a flag and keyframe events into calls on an owning GameObject or
 * GameView. Callers pick an animation with setAnimation and call updateFrame once per frame to
 * advance it 1/60 s and refresh the bounds. They then draw through the static paint, which uses
 * the renderer taken from GameGDX.instance.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;

public class SkeletonAnimation   {
	
public TextureAtlas 				atlas;
public AnimationStateData stateData;
public AnimationState          state;
public SkeletonJson 				json;
public GameView 				gameView;
public Skeleton skeleton;
public SkeletonBounds bounds=new SkeletonBounds();
/**
 * Shared by every instance; each constructor reads it again from GameGDX.instance, so paint uses
 * the renderer current at the latest construction.
 */
static SkeletonRenderer skeletonRenderer=GameGDX.instance.skeletonRenderer;
	/**
	 * Set by the completion listener and cleared by the next updateFrame, which reports it exactly
	 * once.
	 */
	boolean isComplete;
	public GameView currentView;
	/**
	 * Loads baseFolder/NAME.atlas and .json, NAME being baseFolder's last part, so "bike" reads
	 * "bike/bike.atlas" and "skins/bike" "skins/bike/bike.atlas". This atlas is loaded directly, not
	 * through Bitmap.
	 */
	public SkeletonAnimation (String baseFolder, float scale, final GameObject gameObject){
		skeletonRenderer=GameGDX.instance.skeletonRenderer;
		atlas = new TextureAtlas(Gdx.files.internal(baseFolder+"/"+baseFolder.substring(baseFolder.lastIndexOf("/") + 1)+".atlas"));
		json = new SkeletonJson(atlas); 
		json.setScale(scale); 
		skeleton=new  Skeleton	(json.readSkeletonData(Gdx.files.internal(baseFolder+"/"+baseFolder.substring(baseFolder.lastIndexOf("/") + 1)+".json"))); 
		skeleton.setFlipY(true);
		stateData = new AnimationStateData(skeleton.getData());
		state     = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateListener() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// loopCount is track time divided by animation end, truncated: 2.5 s into a 1 s
				// looping animation gives 2. Complete itself ignores both arguments.
				Complete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
			}
			
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				Event(entry.getTrackIndex(), event);
			}

			@Override
			public void start(AnimationState.TrackEntry entry) {
			}
			
			@Override
			public void end(AnimationState.TrackEntry entry) {
			}

			@Override
			public void interrupt(AnimationState.TrackEntry entry) {
			}

			@Override
			public void dispose(AnimationState.TrackEntry entry) {
			}
		});
		isComplete = false;
		this.gameObject=gameObject;
	}
	
	/**
	 * Base name of the files loaded by the two-name constructors; the first constructor leaves it
	 * null.
	 */
	String fName;
	/**
	 * With a null animationName the files are named after the folder's last part: "skins/bike"
	 * loads skins/bike/bike.atlas through Bitmap.loadTextureAtlas and skins/bike/bike.json. Events
	 * go to currentView; gameObject stays null here.
	 */
	public SkeletonAnimation (String folder, String animationName, float scale,final GameView currentView){
		
		if( animationName==null){
			if(folder.lastIndexOf("/")==-1){
				animationName=folder;
			}else{
				animationName=folder.substring(folder.lastIndexOf("/") + 1);
			}
		}
		fName=animationName;
		skeletonRenderer=GameGDX.instance.skeletonRenderer;
		atlas = Bitmap.loadTextureAtlas(folder+"/"+animationName+".atlas");
		json = new SkeletonJson(atlas); 
		json.setScale(scale); 
		skeleton=new  Skeleton	(json.readSkeletonData(Gdx.files.internal(folder+"/"+animationName+".json"))); 
		skeleton.setFlipY(true);
		stateData = new AnimationStateData(skeleton.getData());
		state     = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateListener() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				Complete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
			}
			
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				Event(entry.getTrackIndex(), event);
			}

			@Override
			public void start(AnimationState.TrackEntry entry) {
			}
			
			@Override
			public void end(AnimationState.TrackEntry entry) {
			}

			@Override
			public void interrupt(AnimationState.TrackEntry entry) {
			}

			@Override
			public void dispose(AnimationState.TrackEntry entry) {
			}
		});
		isComplete = false;
		this.currentView=currentView;  
	}
	
	GameObject gameObject;
	/**
	 * Loads the same way as the GameView variant, but events go to gameObject, and currentView
	 * stays null unless it is set later.
	 */
	public SkeletonAnimation (String folder, String animationName, float scale, final GameObject gameObject){
		
		if( animationName==null){
			if(folder.lastIndexOf("/")==-1){
				animationName=folder;
			}else{
				animationName=folder.substring(folder.lastIndexOf("/") + 1);
			}
		}
		fName=animationName;
		skeletonRenderer=GameGDX.instance.skeletonRenderer;
		atlas = Bitmap.loadTextureAtlas(folder+"/"+animationName+".atlas");
		json = new SkeletonJson(atlas); 
		json.setScale(scale); 
		skeleton=new  Skeleton	(json.readSkeletonData(Gdx.files.internal(folder+"/"+animationName+".json"))); 
		skeleton.setFlipY(true);
		stateData = new AnimationStateData(skeleton.getData());
		state     = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateListener() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				Complete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
			}
			
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				Event(entry.getTrackIndex(), event);
			}

			@Override
			public void start(AnimationState.TrackEntry entry) { 
			}
			
			@Override
			public void end(AnimationState.TrackEntry entry) { 			
			}

			@Override
			public void interrupt(AnimationState.TrackEntry entry) {
			}

			@Override
			public void dispose(AnimationState.TrackEntry entry) {
			}
		});
		isComplete = false;
		this.gameObject=gameObject;
	} 
	
	public void Complete(int trackIndex, int loopCount) {
			isComplete = true;
	}

	/**
	 * Forwards the event's int, float and string values to whichever receiver is set, to both if
	 * both are; with neither set the event is dropped.
	 */
	public void Event(int trackIndex, Event event) {
		if( gameObject!=null )
			gameObject.animationEvent(event.getInt(), event.getFloat(), event.getString());
		if( currentView!=null )
			currentView.animationEvent(event.getInt(), event.getFloat(), event.getString());
	}
	
	/**
	 * time is in seconds, as updateFrame advances the state.
	 */
	public void setMixingTime(String from, String to, float time) {
		stateData.setMix(from, to, time);
	}
	
	/**
	 * Always plays on track 0 and replaces that track's current animation; a mix set with
	 * setMixingTime blends the change.
	 */
	public void setAnimation(String animationName, boolean loop) {
		state.setAnimation(0, animationName, loop);
	}
	
	/**
	 * Indexes the skeleton data's animation list in its stored order; an out-of-range index fails
	 * in the list lookup.
	 */
	public void setAnimation(int animationIndex, boolean loop) {
		state.setAnimation(0, skeleton.getData().getAnimations().get(animationIndex), loop);
	}
	
	/**
	 * Advances a fixed 1/60 s per call, whatever the real frame time, so a 0.5 s animation
	 * completes after 30 calls. The state is applied, the world transforms rebuilt and the bounds
	 * refreshed in that order, because the bounds are computed from the bone world transforms.
	 * Returns true on the one call after a completion, then false until the next.
	 */
	public boolean updateFrame(){
        boolean completed= true;
		state.update(1f/60f);
		state.apply(skeleton);
        skeleton.updateWorldTransform();
        bounds.update(skeleton,true);
		if (isComplete) {
			isComplete = false;
        }else{
            completed=false;
        }
        return completed;
	}
	
	/**
	 * Static, so it draws whichever skeleton it is given; callers pass this instance's skeleton
	 * after updateFrame.
	 */
	public static void paint(PolygonSpriteBatch batch,Skeleton skeleton){
        skeletonRenderer.draw(batch, skeleton);
	}
	
}
