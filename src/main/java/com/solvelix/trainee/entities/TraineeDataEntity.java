/*
 * Read-only holder for one body-data record: id, name, measurement time and remarks, followed by a
 * run of numeric readings in a weight group and a measurement group. It has getters only, so
 * values can get in only by reflection or from inside the class. MyDataListAdapter shows just its
 * name and create time.
 */
package com.solvelix.trainee.entities;

/**
 * 学员身体数据的模型
 */
public class TraineeDataEntity {

    private String id = null;// 数据id
    private String name = null;// 名称
    /**
     * Kept as the text it arrives as; nothing here parses it, so any format passes through to the
     * list row unchanged.
     */
    private String create_time = null;// 测量时间
    private String marks = null;// 评语

    // 体重
    private double height = 0;
    /**
     * Every reading is a double that starts at 0. A reading absent from the record therefore reads
     * as 0 and cannot be told apart from a real zero measurement; the same holds for every numeric
     * field through bat.
     */
    private double weight = 0;
    private double fat = 0;
    private double muscle = 0;
    private double bone = 0;
    private double moisture = 0;
    private double bodyfat = 0;
    private double bmi = 0;
    // 测量
    private double bmr = 0;
    /**
     * Readings are stored as given, with no unit, rounding or range check in this class; for
     * example, a whr of 0.85 comes back from its getter as 0.85 unchanged.
     */
    private double shoulder = 0;
    private double bust = 0;
    private double waist = 0;
    private double hip = 0;
    private double whr = 0;
    private double wrist = 0;
    private double luac = 0;
    private double ruac = 0;
    private double thigh = 0;
    private double calf = 0;
    private double vc = 0;
    private double rht = 0;
    private double sbp = 0;
    private double dbp = 0;
    private double cft = 0;
    private double ulmst = 0;
    private double amst = 0;
    private double llmst = 0;
    private double fl = 0;
    private double bat = 0;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMarks() {
        return marks;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public double getFat() {
        return fat;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public double getMoisture() {
        return moisture;
    }

    public double getBodyfat() {
        return bodyfat;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBmr() {
        return bmr;
    }

    public double getShoulder() {
        return shoulder;
    }

    public double getBust() {
        return bust;
    }

    public double getWaist() {
        return waist;
    }

    public double getHip() {
        return hip;
    }

    public double getWhr() {
        return whr;
    }

    public double getWrist() {
        return wrist;
    }

    public double getLuac() {
        return luac;
    }

    public double getRuac() {
        return ruac;
    }

    public double getThigh() {
        return thigh;
    }

    public double getCalf() {
        return calf;
    }

    public double getVc() {
        return vc;
    }

    public double getRht() {
        return rht;
    }

    public double getSbp() {
        return sbp;
    }

    public double getDbp() {
        return dbp;
    }

    public double getCft() {
        return cft;
    }

    public double getUlmst() {
        return ulmst;
    }

    public double getAmst() {
        return amst;
    }

    public double getLlmst() {
        return llmst;
    }

    public double getFl() {
        return fl;
    }

    public double getBat() {
        return bat;
    }
}
