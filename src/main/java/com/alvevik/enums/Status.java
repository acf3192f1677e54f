/*
 * Maps integer device state codes to named statuses, each with a colour resource used for display.
 */
package com.alvevik.enums;

import alvevik.com.insightmonitor.R;

public enum Status {

    OFF(0, R.color.state_off),

    ON(1, R.color.state_on),

    STANDBY(1 << 3, R.color.state_standby),

    UNKNOWN(-1, R.color.state_unknown);

    private int state;

    private int colourId;

    Status(int value, int colourId) {

        this.state = value;
        this.colourId = colourId;
    }

    public int getColourId() {
        return this.colourId;
    }

    /**
     * Scans the constants in order and returns the first whose code matches. Any code that matches
     * none, such as 2, gives UNKNOWN.
     */
    public static Status getStatus(int value) {

        Status result = UNKNOWN;
        for (Status status : values()) {
            if (value == status.state) {
                result = status;
                break;
            }
        }
        return result;
    }

    public int getState() {

        return state;
    }
}
