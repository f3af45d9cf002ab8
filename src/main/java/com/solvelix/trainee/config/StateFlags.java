/*
 * Holds one shared, writable byte flag named approved, initially 1.
 */
package com.solvelix.trainee.config;

public class StateFlags {
    public static byte approved = 1;
}
