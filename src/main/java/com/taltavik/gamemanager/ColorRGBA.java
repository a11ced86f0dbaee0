/*
 * RGBA colour with each channel stored as a short, defaulting to opaque white, plus a set of
 * shared presets. Constructors cast their arguments without clamping.
 */
package com.taltavik.gamemanager;

public class ColorRGBA
{
	public short A; //: 0 ~ 255 ==> alpha
    public short B; //: 0 ~ 255 ==> blue
    public short G; //: 0 ~ 255 ==> green
    public short R; //: 0 ~ 255 ==> red

    public ColorRGBA()
    {
        A= B= G= R = 255;
    }
    /**
     * No range check: passing 300 stores 300.
     */
    public ColorRGBA(int R, int G, int B, int A)
    {
        this.R = (short)R; this.G = (short)G; this.B = (short)B; this.A = (short)A;
    }
    /**
     * Java bytes are signed, so a byte holding 200 arrives as -56 and is stored as -56; only 0 to
     * 127 come through unchanged.
     */
    public ColorRGBA(byte R, byte G, byte B, byte A)
    {
        this.R = (short)R; this.G = (short)G; this.B = (short)B; this.A = (short)A;
    }
    /**
     * Shared static objects with public fields; changing a preset's fields changes it for every
     * user.
     */
    public static final ColorRGBA White = new  ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA Red = new  ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA Blue = new  ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA Yellow = new  ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA Gray = new  ColorRGBA(211, 211, 211, 255);
    public static final ColorRGBA Maroon = new  ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA Green = new  ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA Black = new  ColorRGBA(0, 0, 0, 255);
}
