/*
 * Holds one row of a day's lesson list: either a course header or a single lesson of that course,
 * with a mutable selected flag for leave picking. The hours array tells the two apart, since
 * LeaveHoursAdapter treats a null array as a header row and anything else as a lesson row.
 */
package com.solvelix.trainee.entities;

/**
 * 某一天的课时列表中的一项: 课程的标题项(只有名称), 或者课程的一个课时(序号和课时内容)
 */
public class Class1Hours2Entity {

    private String class1_id = null;
    private String date = null;// yyyy-MM-dd
    private String name = null;// 课程名称, 只有标题项有
    /**
     * As a byte, the index can only reach 127.
     */
    private byte index = 0;// 课时在课程中的序号, 从0开始
    private String[] hours = null;// 课时内容: [0] 开始, [1] 结束, [3] 名称; 标题项为null
    /**
     * Read back by LeaveHoursAdapter on every bind to tick or clear the row's checkbox.
     */
    private boolean selected = false;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public String[] getHours() {
        return hours;
    }

    public void setHours(String[] hours) {
        this.hours = hours;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
