/*
 * Keeps one shared integer position, -1 until it is set, in an instance created by the first
 * getInstance call and reused on every later call.
 */
package com.prisavan;

public class PositionHolder {
    public static PositionHolder instance;
    public int position = -1;

    private PositionHolder() {
    }

    public static PositionHolder getInstance() {
        if (instance == null) {
            instance = new PositionHolder();
        }
        return instance;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
