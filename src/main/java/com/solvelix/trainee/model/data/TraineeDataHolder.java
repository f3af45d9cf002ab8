/*
 * Wraps one TraineeDataEntity reference, set once at construction and possibly null.
 */
package com.solvelix.trainee.model.data;

import com.solvelix.trainee.entities.TraineeDataEntity;

public class TraineeDataHolder {
    private TraineeDataEntity data = null;

    public TraineeDataHolder(TraineeDataEntity data) {
        this.data = data;
    }

    public TraineeDataEntity getData() {
        return data;
    }
}
