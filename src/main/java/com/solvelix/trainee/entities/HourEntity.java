/*
 * Plain mutable holder for one lesson chosen for leave. It names the lesson only by course id,
 * date and start time, all kept as strings with no parsing or checks.
 */
package com.solvelix.trainee.entities;

/**
 * 请假的一个课时: 课程id, 日期以及课时的开始时间
 */
public class HourEntity {

    private String class1_id = null;
    private String date = null;// yyyy-MM-dd
    private String time = null;// 课时的开始时间

    public String getClass1_id() {
        return class1_id;
    }

    public void setClass1_id(String class1_id) {
        this.class1_id = class1_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
