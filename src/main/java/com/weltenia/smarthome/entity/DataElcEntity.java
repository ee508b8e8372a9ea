package com.weltenia.smarthome.entity;

/**
 * One point of a day's temperature program: the time slot (or hour) and its temperature in °C.
 */
public class DataElcEntity {

    private int time;
    private float mFloat;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getFloat() {
        return mFloat;
    }

    public void setFloat(float value) {
        this.mFloat = value;
    }
}
