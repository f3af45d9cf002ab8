/*
 * Wraps one TraineeNoticeEntity reference, fixed at construction and possibly null, so it travels
 * as a single typed object.
 */
package com.solvelix.trainee.event.notice;

import com.solvelix.trainee.entities.TraineeNoticeEntity;

/**
 * 公告holder
 */
public class TraineeNoticeHolder {
    private TraineeNoticeEntity notice = null;

    public TraineeNoticeHolder(TraineeNoticeEntity notice) {
        this.notice = notice;
    }

    public TraineeNoticeEntity getNotice() {
        return notice;
    }
}
