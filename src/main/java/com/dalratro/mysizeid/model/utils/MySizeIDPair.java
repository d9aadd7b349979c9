package com.dalratro.mysizeid.model.utils;

/**
 * A fixed pair of indices, for example a category position and a size chart position in it.
 */
public class MySizeIDPair {
    private final int i;
    private final int j;

    public MySizeIDPair(int i, int j) {
        this.i = i;
        this.j = j;
    }

    public int getI() {
        return i;
    }

    public int getJ() {
        return j;
    }
}
