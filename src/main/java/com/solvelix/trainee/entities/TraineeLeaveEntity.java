/*
 * Read-only holder for one leave request; TraineeLeaveAdapter shows its reason, status and create
 * time.
 */
package com.solvelix.trainee.entities;

/**
 * 请假单的模型
 */
public class TraineeLeaveEntity {

    private String id = null;// 请假单id
    /**
     * A byte that defaults to 0, so a request with no status reads as pending.
     */
    private byte status1 = 0;// 审核状态: 0 待审核, 1 已通过, 2 未通过
    private String desc1 = null;// 请假事由
    private String result = null;// 审核结果
    private String create_time = null;// 申请时间
    /**
     * Both hour lists stay as raw text, and this class does not parse them.
     */
    private String class1_hours = null;// 可请假的课时, JSON 文本
    private String leave_hours = null;// 已请假的课时, JSON 文本

    public String getId() {
        return id;
    }

    public byte getStatus1() {
        return status1;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getResult() {
        return result;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getClass1_hours() {
        return class1_hours;
    }

    public String getLeave_hours() {
        return leave_hours;
    }
}
