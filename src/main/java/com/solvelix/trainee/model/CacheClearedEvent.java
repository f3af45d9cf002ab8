/*
 * Field-less marker type; its class is its only information.
 */
package com.solvelix.trainee.model;

public class CacheClearedEvent {
}
