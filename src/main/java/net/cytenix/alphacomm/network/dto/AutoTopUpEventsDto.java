/*
 * Serializable set of auto top-up triggers: a low-balance flag, an mrcCharging flag and a calendar
 * setting. The no-arg constructor leaves both flags false and the calendar null. toString prints
 * JSON-like text, showing the calendar through its own toString, or "null".
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class AutoTopUpEventsDto implements Serializable {
    private boolean mLowBalance;
    private boolean mMrcCharging;
    private CalendarDto mCalendar;

    public AutoTopUpEventsDto() {
    }

    public AutoTopUpEventsDto(boolean lowBalance, boolean mrcCharging, CalendarDto calendar) {
        mLowBalance = lowBalance;
        mMrcCharging = mrcCharging;
        mCalendar = calendar;
    }

    public boolean isLowBalance() {
        return mLowBalance;
    }

    public boolean isMrcCharging() {
        return mMrcCharging;
    }

    public CalendarDto getCalendar() {
        return mCalendar;
    }

    @Override
    public String toString() {
        return "{" +
                "lowBalance: " + mLowBalance +
                ", mrcCharging: " + mMrcCharging +
                ", calendar: " + mCalendar +
                '}';
    }
}
