/*
 * Empty class; the constructor only calls Object's constructor and keeps no state.
 */
package com.solvelix.trainee.model.data;

public class TraineeDataStub {
    public TraineeDataStub() {
        super();
    }
}
