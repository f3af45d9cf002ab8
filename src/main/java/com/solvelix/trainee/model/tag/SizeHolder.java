/*
 * Immutable wrapper for a single int count set at construction.
 */
package com.solvelix.trainee.model.tag;

/**
 * 封装一个数量
 */
public class SizeHolder {
    private int size = 0;

    public SizeHolder(int n) {
        this.size = n;
    }

    public int getSize() {
        return size;
    }
}
