/*
 * One emitted particle that draws its own lifetime values from a ParticleInfo plus a random
 * spread, then on each paint call advances its curves, moves, spins and draws itself until its
 * lifetime ends.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

class Particle {

    Point position;
    float rotation;

    float handleX, handleY;
    Bitmap bitmap;
    float ttl;

    float baseSpeed;
    float baseSpin;
    float baseWeight;
    float baseSizeX;
    float baseSizeScale;
    float emissionAngle;

    Frame scaleXOvertime, scaleYOvertime;
    float gravity;

    long birthTimeMs;

    /**
     * Each curve gets its own Frame built from the template, so every particle steps its curves
     * independently.
     */
    Frame velocityOvertime, directionOvertime, spinOvertime, weightOvertime;
    Frame alphaOvertime, redOvertime, greenOvertime, blueOvertime;

    public Particle(ParticleInfo particleInfo, float positionX, float positionY, float emissionAngle,
                    float timeVariation, float sizeVariation, float velocityVariation, float spinVariation, float weightVariation) {
        handleX = particleInfo.handleX;
        handleY = particleInfo.handleY;

        bitmap = particleInfo.bitmap;
        // Lifetime in milliseconds, compared against the time since birthTimeMs in paint.
        ttl = particleInfo.ttl + PlatformService.nextFloat(-timeVariation, timeVariation);
        baseSizeX = particleInfo.baseSizeX + PlatformService.nextFloat(-sizeVariation, sizeVariation);
        // The size never drops below 5, whatever the random spread.
        baseSizeX = Math.max(5, baseSizeX);
        // Divided by 60 to give a per-call step; a base speed of 120 with no spread moves 2 units
        // per paint call before the velocity curve scales it.
        baseSpeed = (particleInfo.baseSpeed + PlatformService.nextFloat(-velocityVariation, velocityVariation)) / 60.0f;
        baseSpin = (particleInfo.baseSpin + PlatformService.nextFloat(-spinVariation, spinVariation)) / 60.0f;
        baseWeight = (particleInfo.baseWeight + PlatformService.nextFloat(-weightVariation, weightVariation)) / 60.0f;

        scaleXOvertime = new Frame(particleInfo.scaleXOvertime);
        scaleYOvertime = new Frame(particleInfo.scaleYOvertime);

        velocityOvertime = new Frame(particleInfo.velocityOvertime);
        directionOvertime = new Frame(particleInfo.directionOvertime);

        spinOvertime = new Frame(particleInfo.spinOvertime);
        weightOvertime = new Frame(particleInfo.weightOvertime);

        alphaOvertime = new Frame(particleInfo.alphaOvertime);
        redOvertime = new Frame(particleInfo.redOvertime);
        greenOvertime = new Frame(particleInfo.greenOvertime);
        blueOvertime = new Frame(particleInfo.blueOvertime);
        // Setup the particle
        position = new Point(positionX, positionY);
        this.emissionAngle = emissionAngle;

        birthTimeMs = PlatformService.currentTimeMillis();
        // Converts the wanted size into a scale factor; a size of 32 on a bitmap 64 wide gives
        // 0.5.
        baseSizeScale = baseSizeX / particleInfo.bitmap.getWidth();
    }


    boolean update() {
        return false;
    }

    /**
     * Returns true once the lifetime has passed, without drawing, so the caller can drop the
     * particle; otherwise advances every curve to currentTime and draws.
     */
    boolean paint(PolygonSpriteBatch g, long currentTime) {
        boolean removeThis = false;
        if (currentTime - birthTimeMs > ttl) {
            removeThis = true;
        } else {

            scaleXOvertime.update(ttl, currentTime);
            scaleYOvertime.update(ttl, currentTime);

            velocityOvertime.update(ttl, currentTime);
            directionOvertime.update(ttl, currentTime);

            spinOvertime.update(ttl, currentTime);
            weightOvertime.update(ttl, currentTime);

            alphaOvertime.update(ttl, currentTime);
            redOvertime.update(ttl, currentTime);
            greenOvertime.update(ttl, currentTime);
            blueOvertime.update(ttl, currentTime);

            // Gravity keeps accumulating across calls, so the downward step grows each frame and
            // the particle accelerates.
            gravity += baseWeight * weightOvertime.currentValue / 60.0f;
            position.Y += gravity;

            // Motion follows the curve direction plus the emission angle: sine drives X and
            // negative cosine drives Y, so an angle with sine 0 and cosine 1 moves straight toward
            // smaller Y.
            position.X += baseSpeed * velocityOvertime.currentValue * Utility.getSin((directionOvertime.currentValue + emissionAngle));
            position.Y += -(baseSpeed * velocityOvertime.currentValue) * Utility.getCos((directionOvertime.currentValue + emissionAngle));

            rotation += baseSpin * spinOvertime.currentValue;

            // The curve values multiply baseSizeScale, so a curve value of 2 with scale 0.5 draws
            // at the bitmap's own size.
            float scaleX = scaleXOvertime.currentValue * baseSizeScale;
            float scaleY = scaleYOvertime.currentValue * baseSizeScale;
            // Drawn with the handle as offset and rotation origin; the alpha curve is multiplied
            // by 255, so 0.5 gives 127, while color curves are cast directly.
            Bitmap.drawBitmap(g, bitmap, (int) (position.X - handleX), (int) (position.Y - handleY),
                    -1, -1, -1, -1, (int) redOvertime.currentValue, (int) greenOvertime.currentValue, (int) blueOvertime.currentValue, (int) (255 * alphaOvertime.currentValue), handleX, handleY, -rotation, scaleX, scaleY);


        }
        return removeThis;
    }


}
