package com.solvelix.trainee.config;

public class StateFlags {
    public static byte flag = 1;
}
