/*
 * Holds one style name, filled by Gson from the reply to the music styles request.
 */
package com.lordavia.rhythmicprogrammer.entry;

/**
 * A style of the online music library.
 */
public class AudioStyle {
    private String style;

    public String getStyle() {
        return style;
    }
}
