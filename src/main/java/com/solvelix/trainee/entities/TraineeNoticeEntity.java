/*
 * Read-only holder for one notice's id, title, content and create time, all kept as strings with
 * getters only and no checks.
 */
package com.solvelix.trainee.entities;

/**
 * 学员通知的模型
 */
public class TraineeNoticeEntity {

    private String id = null;// 通知id（数字字符串，也用作系统通知的id）
    private String name = null;// 标题
    private String content = null;// 内容
    private String create_time = null;// 创建时间

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
