/*
 * Read-only holder for one score with course and teacher names and a create time; the score is an
 * int that defaults to 0 when not filled.
 */
package com.solvelix.trainee.entities;

/**
 * 学员成绩的模型
 */
public class TraineeScoreEntity {

    private int score = 0;// 分数
    private String course_id_name = null;// 课程名称
    private String teacher_id_name = null;// 老师名称
    private String create_time = null;// 创建时间

    public int getScore() {
        return score;
    }

    public String getCourse_id_name() {
        return course_id_name;
    }

    public String getTeacher_id_name() {
        return teacher_id_name;
    }

    public String getCreate_time() {
        return create_time;
    }
}
