package com.ralvelor.freertos.gdb.tad.model;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The class is used to store the small functions.
 *
 */
public class Auxiliary {

    /**
     * These use the SWT hue, saturation and brightness constructor. Each colour is made when the
     * class first loads, on the display that is current at that moment.
     */
    public static final Color LIGHT_GREEN_COLOUR = new Color(Display.getCurrent(), new RGB(120, 1, 0.9f));
    public static final Color GREEN_COLOUR = new Color(Display.getCurrent(), new RGB(130, 1, 0.7f));
    public static final Color RED_COLOUR = new Color(Display.getCurrent(), new RGB(360f, 1f, 1f));
    public static final Color WHITE_COLOUR = new Color(Display.getCurrent(), new RGB(255, 255, 255));
    public static final Color BLACK_COLOUR = new Color(Display.getCurrent(), new RGB(0, 0, 0));

    /**
     * Capitalize a word.
     * 
     * @param word
     *            - the word which is capitalized
     * 
     * @return the capitalized word.
     */
    public final static String capitalize(String word) {
        // A null or empty word gives null. Otherwise "hELLO" becomes "Hello" and "a" becomes "A".
        return (word != null && word.length() > 0) ? new StringBuilder(word.substring(0, 1).toUpperCase())
                .append(word.substring(1).toLowerCase()).toString() : null;
    }

    /**
     * Converts boolean to string.
     * 
     * @param value
     *            - the boolean which is converted
     * 
     * @return yes or no
     */
    public final static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * Calculates percentage.
     * 
     * @param part
     *            - part of something
     * @param size
     *            - the whole
     * 
     * @return double percentage value
     */
    public final static double getPercentage(Long part, Long size) {
        // A null argument or a size of zero or less gives 0. For example, 25 of 200 gives 12.5.
        if (part != null && size != null && size > 0)
            return ((double) part / size) * 100l;
        return 0;
    }

    /**
     * Converts number to ASCII.
     * 
     * @param number
     *            number
     * 
     * @return number as ASCII string
     */
    public final static String toASCII(Long number) {

        final StringBuilder builder = new StringBuilder();
        // The byte count is the bit length rounded up: 0x1234 has 13 bits, so it gives 2
        // characters, low byte 0x34 first. A negative number always gives 8.
        final int size = (int) Math.ceil(Long.toBinaryString(number).length() / 8d);

        for (int i = 0; i < size; i++)
            builder.append((char) ((number >> 8 * i) & 0xFF));

        return builder.toString();
    }

    /**
     * Returns a contrasty colour.
     * 
     * @param colour
     *            initial colour
     * 
     * @return contrasty (white or black) colour
     */
    public final static Color getContrastColor(Color colour) {

        // counting the perceptive luminance - human eye favors green color ...
        double intensity = 1 - (0.299 * colour.getRed() + 0.587 * colour.getGreen() + 0.114 * colour.getBlue()) / 255;
        // Low intensity means a light colour, so black contrasts with it. White gives 0 and so
        // black; pure blue gives about 0.89 and so white.
        if (intensity < 0.5)
            return BLACK_COLOUR;
        else
            return WHITE_COLOUR;
    }
}
