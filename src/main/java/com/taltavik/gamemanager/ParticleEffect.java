/*
 * Loads a particle effect from a folder's data.xml, then spawns, advances and draws its particles
 * each tick. The constructor reads the images and builds effect-level Frame curves plus parallel
 * per-entry arrays, one slot per PARTICLE element. start() calls reset() on every Frame and stores
 * the clock. update() samples all Frames at one clock reading, creates new particles at the
 * emitter point or inside a rotated area, then updates the live ones and drops those that report
 * removal. paint() draws and drops the same way, and either method tells the owning gameObject
 * whenever a removal empties the list.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;
import java.io.StringBufferInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParticleEffect
{
	long effectStartTime;
	/**
	 * Owner told through particleEffectComplete when the list empties; may be null, and both
	 * notifying methods check for that.
	 */
	GameObject gameObject;
	/**
	 * Live particles, appended by update(), removed by update() or paint() when they report
	 * removal, and cleared by stop().
	 */
	ArrayList particles; //< Particle >
	/**
	 * True when the EFFECT TYPE attribute is exactly "0"; any other value, or a missing attribute
	 * (which DOM returns as ""), selects area spawning.
	 */
	boolean isPointSource;
	
	/**
	 * Effect-level curves for the spawn area; update() only advances these when spawning from an
	 * area, the only case that reads them.
	 */
	Frame areaWidth;
	Frame areaHeight;
	Frame areaAngle;
	/**
	 * Each new particle gets a random value in plus or minus this curve's current value.
	 */
	Frame emissionRange;
	
	/**
	 * Parallel arrays indexed by PARTICLE element order; all are sized from the same list, so one
	 * index addresses all of them.
	 */
	ParticleInfo[] particleInfos;
	Frame[] amounts;
	Frame[] lifeVariations;
	Frame[] sizeVariations;
	Frame[] velocityVariations;
	Frame[] spinVariations;
	Frame[] weightVariations;
	/**
	 * Fractional particles owed per entry, carried between update() calls.
	 */
	float[] toSpawn;
	
	public ParticleEffect(String path, GameObject gameObject) throws IOException, SAXException, ParserConfigurationException
	{
		// Image URLs and data.xml are appended directly to path, so it must end in a slash.
		if (!path.endsWith("/"))
		{
			path += "/";
		}
		
		particles = new ArrayList(50);
		this.gameObject = gameObject;
		
		String xml = LoadResources.loadFileAsString(path + "data.xml");
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(new StringBufferInputStream(xml));
		
		// Requires a SHAPES element; item(0) returns null without one and the cast chain then
		// throws NullPointerException.
		NodeList imageList = ((Element)doc.getElementsByTagName("SHAPES").item(0)).getElementsByTagName("IMAGE");
		DictionaryKeyValue bitmaps = new DictionaryKeyValue();
		
		int i;
		
		for (i = 0; i < imageList.getLength(); i++)
		{
			Element imageElement = (Element)imageList.item(i);
			String imagePath = imageElement.getAttribute("URL");
			int imageIndex = Integer.parseInt(imageElement.getAttribute("INDEX"));
			// Keys are the parsed INDEX turned back into text, so INDEX "07" is stored as "7";
			// SHAPE_INDEX is parsed the same way below so both sides match.
			bitmaps.put("" + imageIndex, new Bitmap(path + imagePath));
		}
		
		Element effect = (Element)doc.getElementsByTagName("EFFECT").item(0);
		
		isPointSource = effect.getAttribute("TYPE").equals("0");
		
		// For each curve, getElementsByTagName collects every matching descendant of EFFECT in
		// document order, and VALUE and FRAME become parallel float arrays.
		FrameInfo areaWidthInfo = new FrameInfo(parseFloats(getAttributes(effect, "AREA_WIDTH", "VALUE")), parseFloats(getAttributes(effect, "AREA_WIDTH", "FRAME")));
		areaWidth = new Frame(areaWidthInfo);
		
		FrameInfo areaHeightInfo = new FrameInfo(parseFloats(getAttributes(effect, "AREA_HEIGHT", "VALUE")), parseFloats(getAttributes(effect, "AREA_HEIGHT", "FRAME")));
		areaHeight = new Frame(areaHeightInfo);
		
		FrameInfo angleInfo = new FrameInfo(parseFloats(getAttributes(effect, "ANGLE", "VALUE")), parseFloats(getAttributes(effect, "ANGLE", "FRAME")));
		areaAngle = new Frame(angleInfo);
		
		FrameInfo emissionRangeInfo = new FrameInfo(parseFloats(getAttributes(effect, "EMISSIONRANGE", "VALUE")), parseFloats(getAttributes(effect, "EMISSIONRANGE", "FRAME")));
		emissionRange = new Frame(emissionRangeInfo);
		
		NodeList particleList = ((Element)doc.getElementsByTagName("EFFECT").item(0)).getElementsByTagName("PARTICLE");
		
		particleInfos = new ParticleInfo[particleList.getLength()];
		amounts = new Frame[particleList.getLength()];
		lifeVariations = new Frame[particleList.getLength()];
		sizeVariations = new Frame[particleList.getLength()];
		velocityVariations = new Frame[particleList.getLength()];
		spinVariations = new Frame[particleList.getLength()];
		weightVariations = new Frame[particleList.getLength()];
		toSpawn = new float[particleList.getLength()];
		
		for (i = 0; i < particleList.getLength(); i++)
		{
			// Same element as particleList.item(i); the list is queried again from the document.
			Element particle = (Element)((Element)doc.getElementsByTagName("EFFECT").item(0)).getElementsByTagName("PARTICLE").item(i);
			
			Bitmap bitmap = (Bitmap)bitmaps.get("" + Integer.parseInt(getValue(particle, "SHAPE_INDEX")));
			
			float handleX = Float.parseFloat(particle.getAttribute("HANDLE_X"));
			// Falls back to HANDLE_X when HANDLE_Y is absent, so one value sets both handle
			// coordinates.
			float handleY = Float.parseFloat(particle.getAttribute(particle.hasAttribute("HANDLE_Y") ? "HANDLE_Y" : "HANDLE_X"));
			
			// A centered handle overrides the parsed one with half the bitmap size, e.g. a 64 by
			// 32 image gives 32, 16.
			if (particle.getAttribute("HANDLE_CENTERED").equals("1"))
			{
				handleX = bitmap.getWidth() / 2;
				handleY = bitmap.getHeight() / 2;
			}
			
			// A missing tag yields null and so 0; a present tag without a VALUE attribute gives ""
			// and Float.parseFloat throws NumberFormatException.
			float ttl = parseFloat(getAttribute(particle, "LIFE", "VALUE"));
			float baseSizeX = parseFloat(getAttribute(particle, "BASE_SIZE_X", "VALUE"));
			float baseSpeed = parseFloat(getAttribute(particle, "BASE_SPEED", "VALUE"));
			float baseSpin = parseFloat(getAttribute(particle, "BASE_SPIN", "VALUE"));
			float baseWeight = parseFloat(getAttribute(particle, "BASE_WEIGHT", "VALUE"));
			
			FrameInfo amount = new FrameInfo(parseFloats(getAttributes(particle, "AMOUNT", "VALUE")), parseFloats(getAttributes(particle, "AMOUNT", "FRAME")));
			
			FrameInfo scaleXOvertime = new FrameInfo(parseFloats(getAttributes(particle, "SCALE_X_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "SCALE_X_OVERTIME", "FRAME")));
			FrameInfo scaleYOvertime = new FrameInfo(parseFloats(getAttributes(particle, "SCALE_Y_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "SCALE_Y_OVERTIME", "FRAME")));
			FrameInfo velocityOvertime = new FrameInfo(parseFloats(getAttributes(particle, "VELOCITY_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "VELOCITY_OVERTIME", "FRAME")));
			FrameInfo directionOvertime = new FrameInfo(parseFloats(getAttributes(particle, "DIRECTION", "VALUE")), parseFloats(getAttributes(particle, "DIRECTION", "FRAME")));
			FrameInfo spinOvertime = new FrameInfo(parseFloats(getAttributes(particle, "SPIN_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "SPIN_OVERTIME", "FRAME")));
			FrameInfo weightOvertime = new FrameInfo(parseFloats(getAttributes(particle, "WEIGHT_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "WEIGHT_OVERTIME", "FRAME")));
			FrameInfo alphaOvertime = new FrameInfo(parseFloats(getAttributes(particle, "ALPHA_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "ALPHA_OVERTIME", "FRAME")));
			FrameInfo redOvertime = new FrameInfo(parseFloats(getAttributes(particle, "RED_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "RED_OVERTIME", "FRAME")));
			FrameInfo greenOvertime = new FrameInfo(parseFloats(getAttributes(particle, "GREEN_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "GREEN_OVERTIME", "FRAME")));
			FrameInfo blueOvertime = new FrameInfo(parseFloats(getAttributes(particle, "BLUE_OVERTIME", "VALUE")), parseFloats(getAttributes(particle, "BLUE_OVERTIME", "FRAME")));
			
			FrameInfo lifeVariation = new FrameInfo(parseFloats(getAttributes(particle, "LIFE_VARIATION", "VALUE")), parseFloats(getAttributes(particle, "LIFE_VARIATION", "FRAME")));
			FrameInfo sizeVariation = new FrameInfo(parseFloats(getAttributes(particle, "SIZE_X_VARIATION", "VALUE")), parseFloats(getAttributes(particle, "SIZE_X_VARIATION", "FRAME")));
			FrameInfo velocityVariation = new FrameInfo(parseFloats(getAttributes(particle, "VELOCITY_VARIATION", "VALUE")), parseFloats(getAttributes(particle, "VELOCITY_VARIATION", "FRAME")));
			FrameInfo spinVariation = new FrameInfo(parseFloats(getAttributes(particle, "SPIN_VARIATION", "VALUE")), parseFloats(getAttributes(particle, "SPIN_VARIATION", "FRAME")));
			FrameInfo weightVariation = new FrameInfo(parseFloats(getAttributes(particle, "WEIGHT_VARIATION", "VALUE")), parseFloats(getAttributes(particle, "WEIGHT_VARIATION", "FRAME")));
			
			particleInfos[i] = new ParticleInfo(handleX, handleY, bitmap, ttl, baseSizeX, baseSpeed, baseSpin, baseWeight, amount, scaleXOvertime, scaleYOvertime, velocityOvertime, directionOvertime, spinOvertime, weightOvertime, alphaOvertime, redOvertime, greenOvertime, blueOvertime);
			
			// This Frame wraps the same FrameInfo object stored as amount in particleInfos[i].
			amounts[i] = new Frame(amount);
			
			lifeVariations[i] = new Frame(lifeVariation);
			sizeVariations[i] = new Frame(sizeVariation);
			velocityVariations[i] = new Frame(velocityVariation);
			spinVariations[i] = new Frame(spinVariation);
			weightVariations[i] = new Frame(weightVariation);
		}
		
	}
	
	/**
	 * Puts every curve through reset() before a run, so each entry's arrays are reset in step with
	 * the effect-level curves.
	 */
	public void start()
	{
		areaWidth.reset();
		areaHeight.reset();
		areaAngle.reset();
		
		emissionRange.reset();
		
		for (int i = 0; i < amounts.length; i++)
		{
			amounts[i].reset();
			
			lifeVariations[i].reset();
			sizeVariations[i].reset();
			velocityVariations[i].reset();
			spinVariations[i].reset();
			weightVariations[i].reset();
		}
		
		effectStartTime = PlatformService.currentTimeMillis();
	}
	
	/**
	 * Clears live particles without calling particleEffectComplete.
	 */
	public void stop()
	{
		particles.removeAllElements();
	}
	
	public void update(Point emitterPosition)
	{
		// One clock reading for every Frame update, so all curves are sampled at the same instant.
		long currentTime = PlatformService.currentTimeMillis();
		
		if (!isPointSource)
		{
			areaWidth.update(1, currentTime);
			areaHeight.update(1, currentTime);
			areaAngle.update(1, currentTime);
		}
		
		emissionRange.update(1, currentTime);
		
		for (int i = 0; i < amounts.length; i++)
		{
			amounts[i].update(1, currentTime);
			
			lifeVariations[i].update(1, currentTime);
			sizeVariations[i].update(1, currentTime);
			velocityVariations[i].update(1, currentTime);
			spinVariations[i].update(1, currentTime);
			weightVariations[i].update(1, currentTime);
			
			// accumulate fractional spawn counts; whole ones are emitted below
			toSpawn[i] += amounts[i].currentValue / 60;
			
			// The bound is re-read after each decrement, so a call emits about half the whole part
			// and carries the rest: at 2 per call, 2.0 emits 1 leaving 1.0, then 3.0 emits 2
			// leaving 1.0, and later calls emit 2 each.
			for (int j = 0; j < (int)toSpawn[i]; j++)
			{
				if (isPointSource)
				{
					particles.addElement(new Particle(
						particleInfos[i], 
						emitterPosition.X, 
						emitterPosition.Y, 
						PlatformService.nextFloat(-emissionRange.currentValue, emissionRange.currentValue), 
						lifeVariations[i].currentValue / 1000, 
						sizeVariations[i].currentValue, 
						velocityVariations[i].currentValue, 
						spinVariations[i].currentValue, 
						weightVariations[i].currentValue
					));
				}
				else
				{
					// One offset is drawn from plus or minus half the area width and height, and
					// rotated by areaAngle, so it stays inside the rotated area.
					float offsetX = PlatformService.nextFloat(-areaWidth.currentValue / 2, areaWidth.currentValue / 2);
					float offsetY = PlatformService.nextFloat(-areaHeight.currentValue / 2, areaHeight.currentValue / 2);
					// With cos 0 and sin 1 at the current angle, an offset of (10, 0) lands at the
					// emitter plus (0, 10).
					particles.addElement(new Particle(
						particleInfos[i], 
						emitterPosition.X + offsetX * Utility.getCos(areaAngle.currentValue) - offsetY * Utility.getSin(areaAngle.currentValue), 
						emitterPosition.Y + offsetX * Utility.getSin(areaAngle.currentValue) + offsetY * Utility.getCos(areaAngle.currentValue), 
						PlatformService.nextFloat(-emissionRange.currentValue, emissionRange.currentValue), 
						lifeVariations[i].currentValue / 1000, 
						sizeVariations[i].currentValue, 
						velocityVariations[i].currentValue, 
						spinVariations[i].currentValue, 
						weightVariations[i].currentValue
					));
				}
				
				toSpawn[i]--;
			}
		}
		
		// Counts particles after spawning, so new ones get their first update() in the same call.
		int spawnedParticleCount = particles.size();
				
		for (int i = 0; i < spawnedParticleCount; i++)
		{
			Particle p = (Particle)particles.elementAt(i);
			boolean isKill = p.update();
			
			if (isKill)
			{
				// Decrementing both the count and i keeps the element that shifts into slot i from
				// being skipped.
				particles.removeElementAt(i);
				spawnedParticleCount--;
				i--;
				
				// Fires only when a removal empties the list, never for a list that was already
				// empty, and can fire again later in a run if new particles spawn and die.
				if (spawnedParticleCount == 0)
				{
					if (gameObject != null)
					{
						gameObject.particleEffectComplete(this);
					}
				}
			}
		}
	}
	
	public void paint(PolygonSpriteBatch g)
	{
		// One clock reading is passed to every particle drawn in this pass.
		long currentTime = PlatformService.currentTimeMillis();
		
		int size = particles.size();

		for (int i = 0; i < size; i++)
		{
			Particle p = (Particle)particles.elementAt(i);
			// A particle can also report removal while painting; removal and notification then
			// work as in update().
			boolean isKill = p.paint(g, currentTime);
			
			if (isKill)
			{
				particles.removeElementAt(i);
				size--;
				i--;
				
				if (size == 0)
				{
					if (gameObject != null)
					{
						gameObject.particleEffectComplete(this);
					}
				}
			}
		}
	}
	
	private float parseFloat(String value)
	{
		// Only null maps to 0; an empty string still reaches Float.parseFloat and throws.
		return value == null ? 0 : Float.parseFloat(value);
	}
	
	private float[] parseFloats(String[] strings)
	{
		// No matching tags give an empty array; a missing attribute arrives as "" and throws
		// NumberFormatException.
		float[] floats = new float[strings.length];
		
		for (int i = 0; i < strings.length; i++)
		{
			floats[i] = Float.parseFloat(strings[i]);
		}
		
		return floats;
	}
	
	private String[] getAttributes(Element element, String tag, String attribute)
	{
		String[] values = new String[element.getElementsByTagName(tag).getLength()];
		
		for (int i = 0; i < values.length; i++)
		{
			// Reads the attribute from every descendant with the tag, in document order, querying
			// the node list again for each item.
			values[i] = ((Element)element.getElementsByTagName(tag).item(i)).getAttribute(attribute);
		}
		
		return values;
	}
	
	private String getAttribute(Element element, String tag, String attribute)
	{
		// Returns null when no descendant has the tag, which parseFloat turns into 0.
		return element.getElementsByTagName(tag).item(0) != null ? ((Element)element.getElementsByTagName(tag).item(0)).getAttribute(attribute) : null;
	}
	
	private String getValue(Element element, String tag)
	{
		// Requires the tag to exist; with none, item(0) is null and getTextContent throws
		// NullPointerException.
		return ((Element)element.getElementsByTagName(tag).item(0)).getTextContent();
	}
}
