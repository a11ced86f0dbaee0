/*
 * Reads bundled internal files through libGDX and turns comma-separated numeric text into byte or
 * short arrays, or returns a whole file as a String. Each loader strips a leading slash, logs the
 * name and opens the stream. It then pulls the data 1000 bytes at a time through readChunk and
 * walks it one character at a time, refilling as each chunk runs out. The one-dimensional loaders
 * grow their result with expandArray and trim it to the count read.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {

    /**
     * Fills a lengthY by lengthX grid row by row, with each value ending at its comma. Every other
     * character joins the current token, including spaces or line breaks, so the text must hold
     * only digits, signs and commas. Example: lengthX 2, lengthY 2 and text 1,2,3,4, give rows
     * {1,2} and {3,4}. Text after the last needed comma is never read.
     */
    public static byte[][] load2DArrayFromFile_returnByte(String fileName, int lengthX, int lengthY) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Debug.print("Loading..." + fileName, Debug.INFO);

        byte[][] values = new byte[lengthY][lengthX];
        String valueStr = "";

        FileHandle file = Gdx.files.internal(fileName);
        InputStream inputReader = file.read();
        byte[] fromFileBuffer = readChunk(inputReader);
        int fileBufferIndex = 0;

        char c;
        for (int j = 0; j < lengthY; j++) {
            for (int i = 0; i < lengthX; i++) {
                while (true) {
                    c = (char) fromFileBuffer[fileBufferIndex++];
                    // The refill happens right after the last byte of a chunk is consumed, so the
                    // next pass already reads from the fresh chunk. With a 1000-byte chunk, taking
                    // index 999 moves the index to 1000 and triggers it.
                    if (fileBufferIndex >= fromFileBuffer.length) {
                        fileBufferIndex = 0;
                        fromFileBuffer = readChunk(inputReader);
                    }
                    if (c == ',') {
                        break;
                    }

                    valueStr = valueStr + c;
                }
                // Byte.parseByte accepts -128 to 127. Anything else, or an empty token from two
                // commas in a row, throws NumberFormatException.
                values[j][i] = Byte.parseByte(valueStr);
                valueStr = "";

            }
        }
        inputReader.close();

        return values;
    }

    /**
     * Same walk as the byte grid loader, with each token parsed as a short from -32768 to 32767.
     */
    public static short[][] load2DArrayFromFile_returnShort(String fileName, int lengthX, int lengthY) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Debug.print("Loading..." + fileName, Debug.INFO);

        short[][] values = new short[lengthY][lengthX];
        String valueStr = "";

        FileHandle file = Gdx.files.internal(fileName);
        InputStream inputReader = file.read();
        byte[] fromFileBuffer = readChunk(inputReader);
        int fileBufferIndex = 0;

        char c;
        for (int j = 0; j < lengthY; j++) {
            for (int i = 0; i < lengthX; i++) {
                while (true) {
                    c = (char) fromFileBuffer[fileBufferIndex++];
                    if (fileBufferIndex >= fromFileBuffer.length) {
                        fileBufferIndex = 0;
                        fromFileBuffer = readChunk(inputReader);
                    }
                    if (c == ',') {
                        break;
                    }

                    valueStr = valueStr + c;
                }
                values[j][i] = Short.parseShort(valueStr);
                valueStr = "";

            }
        }
        inputReader.close();

        return values;
    }

    /**
     * Reads values until the token } closes with a comma, so the text must end with }, after the
     * last number. Example: 3,-1,7,}, stores 3, -1 and 7 and returns a three-element array. The
     * work array starts at 1000 slots and gains 1000 more when the 1001st value arrives, again at
     * the 2001st, and so on.
     */
    public static byte[] loadArrayFromFile_returnByte(String fileName) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Debug.print("Loading..." + fileName, Debug.INFO);

        byte[] values = new byte[1000];
        String valueStr = "";

        FileHandle file = Gdx.files.internal(fileName);
        InputStream inputReader = file.read();
        byte[] fromFileBuffer = readChunk(inputReader);
        int fileBufferIndex = 0;

        int x = 0;
        char c;
        while (true) {
            c = (char) fromFileBuffer[fileBufferIndex++];
            if (fileBufferIndex >= fromFileBuffer.length) {
                fileBufferIndex = 0;
                fromFileBuffer = readChunk(inputReader);
            }
            if (c == ',') {
                // The end marker is checked before parsing, so it is never stored and never counts
                // toward x.
                if (valueStr.equals("}")) {
                    break;
                }
                if (x >= values.length)
                    values = expandArray(values, 1000);

                values[x] = Byte.parseByte(valueStr);
                valueStr = "";
                x++;
            } else
                valueStr = valueStr + c;

        }

        // Trims the unused tail of the work array; x equals the number of values parsed.
        byte[] newVal = new byte[x];
        System.arraycopy(values, 0, newVal, 0, x);
        inputReader.close();

        return newVal;
    }

    /**
     * Short counterpart of the byte list loader, with the same }, end marker and growth by 1000.
     */
    public static short[] loadArrayFromFile_returnShort(String fileName) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Debug.print("Loading..." + fileName, Debug.INFO);

        short[] values = new short[1000];
        String valueStr = "";

        FileHandle file = Gdx.files.internal(fileName);
        InputStream inputReader = file.read();
        byte[] fromFileBuffer = readChunk(inputReader);
        int fileBufferIndex = 0;

        int x = 0;
        char c;
        while (true) {
            c = (char) fromFileBuffer[fileBufferIndex++];
            if (fileBufferIndex >= fromFileBuffer.length) {
                fileBufferIndex = 0;
                fromFileBuffer = readChunk(inputReader);
            }
            if (c == ',') {
                if (valueStr.equals("}")) {
                    break;
                }
                if (x >= values.length)
                    values = expandArray(values, 1000);

                values[x] = Short.parseShort(valueStr);
                valueStr = "";
                x++;
            } else
                valueStr = valueStr + c;

        }

        short[] newVal = new short[x];
        System.arraycopy(values, 0, newVal, 0, x);
        inputReader.close();

        return newVal;
    }

    /**
     * Appends chunks until readChunk reports end of stream, then decodes them together with the
     * default charset.
     */
    public static String loadFileAsString(String fileName) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Debug.print("Loading..." + fileName, Debug.INFO);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileHandle file = Gdx.files.internal(fileName);
        InputStream inputReader = file.read();
        byte[] fromFileBuffer;
        while ((fromFileBuffer = readChunk(inputReader)) != null) {
            bytes.write(fromFileBuffer, 0, fromFileBuffer.length);
        }
        inputReader.close();
        return new String(bytes.toByteArray());

    }

    /**
     * Returns a copy with expandby extra zeroed slots; the caller must reassign its reference to
     * use the larger array.
     */
    private static byte[] expandArray(byte[] values, int expandby)// Expand
    // array by
    // expandby
    // elements
    {
        byte[] newVal = new byte[values.length + expandby];
        System.arraycopy(values, 0, newVal, 0, values.length);
        return newVal;
    }

    private static short[] expandArray(short[] values, int expandby)// Expand
    // array by
    // expandby
    // elements
    {
        short[] newVal = new short[values.length + expandby];
        System.arraycopy(values, 0, newVal, 0, values.length);
        return newVal;
    }

    /**
     * Performs a single read of up to 1000 bytes and returns exactly the bytes read, trimmed to
     * that count. It returns null when the stream is at its end (-1) or when the read yields no
     * bytes; loadFileAsString stops on that null.
     */
    private static byte[] readChunk(InputStream in) throws IOException {
        byte[] tmp = new byte[1000];
        int read = 0;

        read = in.read(tmp, 0, tmp.length);
        if (read != 0) {
            if (read != -1) {
                byte[] buf = new byte[read];
                System.arraycopy(tmp, 0, buf, 0, buf.length);
                return buf;
            }
        }
        return null;
    }
}
