/*
 * Read-only holder for one honor's name and time, both shown as they are by HonorListAdapter.
 */
package com.solvelix.trainee.entities;

/**
 * 学员荣誉的模型
 */
public class TraineeHonorEntity {

    private String name = null;// 荣誉名称
    private String create_time = null;// 获得时间

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }
}
