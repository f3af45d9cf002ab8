/*
 * Empty class; the constructor only calls Object's constructor and keeps no state.
 */
package com.solvelix.trainee.model.response;

public class ResponseStub {
    public ResponseStub(){
        super();
    }
}
