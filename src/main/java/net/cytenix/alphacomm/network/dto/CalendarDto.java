/*
 * Serializable wrapper around one CalendarOptionsDto, used as the calendar part of
 * AutoTopUpEventsDto. The no-arg constructor leaves options null, and toString prints "{options:
 * ...}".
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class CalendarDto implements Serializable {
    private CalendarOptionsDto mOptions;

    public CalendarDto() {
    }

    public CalendarDto(CalendarOptionsDto options) {
        mOptions = options;
    }

    public CalendarOptionsDto getOptions() {
        return mOptions;
    }

    @Override
    public String toString() {
        return "{" +
                "options: " + mOptions +
                '}';
    }
}
