/*
 * Keeps a world camera and a GUI camera, both 800 by 480 with y pointing down, each wrapped in a
 * stretch viewport. Only the world camera reacts to zoom: setZoom stores the value and update
 * pushes its inverse into the camera.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Camera2d {
	// All the actual rotation, zoom, and position information maintained by the camera itself
	private Batch batch;
	private float Rotation;
	private float Zoom;
	private Vector2 Position;
	public StretchViewport viewport;
	public StretchViewport guiViewport;
	public OrthographicCamera orthoCamera;
	public OrthographicCamera guiOrthoCamera;

	public Camera2d(Batch batch) {
		this.batch = batch;
		Zoom = 1;
		Rotation = 0.0f;
		// Vector2.Zero is a shared library constant, so translating by it moves nothing.
		Position = Vector2.Zero;
		orthoCamera = new OrthographicCamera(800.0f, 480.0f);
		// Flips the y axis so the origin is at the top left and y grows downward.
		orthoCamera.setToOrtho(true);
		guiOrthoCamera = new OrthographicCamera(800.0f, 480.0f);
		guiOrthoCamera.setToOrtho(true);
		viewport = new StretchViewport(800.0f, 480.0f, orthoCamera);
		guiViewport = new StretchViewport(800.0f, 480.0f, guiOrthoCamera);
		update();
	}

	public  void setZoom(float zoom)  {
		 Zoom = zoom;
		 update();
	}
	public float getZoom() {
		 return Zoom;
	}
    private void update()
    {
    	// The stored zoom is inverted: setZoom(2) gives a camera zoom of 0.5, so the world looks
    	// twice as large.
    	orthoCamera.zoom = 1/Zoom;
        // translate and rotate add to the camera's current state, so every update call applies
        // Position and Rotation again; both start at zero, so nothing shifts.
        orthoCamera.translate(Position);
        orthoCamera.rotate(Rotation);
        orthoCamera.update(false);
    }
}
