/*
 * Holds the settings read from one PARTICLE element: pivot, image, lifetime, base size, speed,
 * spin and weight, plus FrameInfo curves for scale, velocity, direction, spin, weight and colour.
 * ParticleEffect builds one per entry and passes that same object to every Particle spawned from
 * the entry.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

class ParticleInfo
{
	/**
	 * Either parsed from HANDLE_X and HANDLE_Y or half the bitmap size when the handle is
	 * centered.
	 */
	float handleX;
	float handleY;
	Bitmap bitmap;
	/**
	 * 0 when the PARTICLE element has no LIFE tag.
	 */
	float ttl;
	float baseSizeX;
	float baseSpeed;
	float baseSpin;
	float baseWeight;
	/**
	 * The same FrameInfo instance is also wrapped by the matching ParticleEffect.amounts entry.
	 */
	FrameInfo amount;
	FrameInfo scaleXOvertime;
	FrameInfo scaleYOvertime;
	FrameInfo velocityOvertime;
	FrameInfo directionOvertime;
	FrameInfo spinOvertime;
	FrameInfo weightOvertime;
	FrameInfo alphaOvertime;
	FrameInfo redOvertime;
	FrameInfo greenOvertime;
	FrameInfo blueOvertime;
	
	public ParticleInfo(float handleX, float handleY, Bitmap bitmap, float ttl, float baseSizeX, float baseSpeed, float baseSpin, float baseWeight, FrameInfo amount, FrameInfo scaleXOvertime, FrameInfo scaleYOvertime, FrameInfo velocityOvertime, FrameInfo directionOvertime, FrameInfo spinOvertime, FrameInfo weightOvertime, FrameInfo alphaOvertime, FrameInfo redOvertime, FrameInfo greenOvertime, FrameInfo blueOvertime)
	{
		this.handleX = handleX;
		this.handleY = handleY;
		this.amount = amount;
		this.bitmap = bitmap;
		this.ttl = ttl;
		this.baseSizeX = baseSizeX;
		this.baseSpeed = baseSpeed;
		this.baseSpin = baseSpin;
		this.baseWeight = baseWeight;
		this.scaleXOvertime = scaleXOvertime;
		this.scaleYOvertime = scaleYOvertime;
		this.velocityOvertime = velocityOvertime;
		this.directionOvertime = directionOvertime;
		this.spinOvertime = spinOvertime;
		this.weightOvertime = weightOvertime;
		this.alphaOvertime = alphaOvertime;
		this.redOvertime = redOvertime;
		this.greenOvertime = greenOvertime;
		this.blueOvertime = blueOvertime;
	}
}
