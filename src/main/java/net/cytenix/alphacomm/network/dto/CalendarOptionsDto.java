/*
 * Serializable pair of an enabled flag and an int dom value, neither changed after construction.
 * The no-arg constructor leaves them false and 0, and toString prints text such as "{enabled:
 * true, dom: 15}".
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class CalendarOptionsDto implements Serializable {
    private boolean mEnabled;
    private int mDom;

    public CalendarOptionsDto() {
    }

    public CalendarOptionsDto(boolean enabled, int dom) {
        mEnabled = enabled;
        mDom = dom;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getDom() {
        return mDom;
    }

    @Override
    public String toString() {
        return "{" +
                "enabled: " + mEnabled +
                ", dom: " + mDom +
                '}';
    }
}
