package com.weltenia.smarthome.entity;

/**
 * One point of a day's temperature program: the time slot (or hour) and its temperature in °C.
 */
public class DataElcEntity {

    private int time;
    /**
     * Temperature in °C; a float, so fractional degrees are kept.
     */
    private float mTemp;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getTemp() {
        return mTemp;
    }

    public void setTemp(float temp) {
        this.mTemp = temp;
    }
}
