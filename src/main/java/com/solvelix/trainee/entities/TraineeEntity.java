/*
 * Holder for one trainee's profile. Only id, name and logo_url can be changed through setters, so
 * a caller can update those three in place. Every other field has a getter only and keeps the
 * value it was filled with.
 */
package com.solvelix.trainee.entities;

/**
 * 学员的模型（Gson 按字段名解析，字段名即 JSON 键）
 */
public class TraineeEntity {

    private String id = null;// 学员id
    private String name = null;// 姓名
    private String logo_url = null;// 头像地址
    private int point = 0;// 积分
    private int coin = 0;// 金币
    private String campus_id_name = null;// 校区名称
    private String trainee_number = null;// 学号
    private String phone = null;// 手机号
    /**
     * Defaults to 0, so a profile with no sex value maps to the first entry of that label array.
     */
    private int sex = 0;// 性别，sex_label的下标
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String birthday = null;// 生日 yyyy-MM-dd
    private String province = null;// 省
    private String city = null;// 市
    private String county = null;// 区县
    private String desc1 = null;// 自我描述

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public int getPoint() {
        return point;
    }

    public int getCoin() {
        return coin;
    }

    public String getCampus_id_name() {
        return campus_id_name;
    }

    public String getTrainee_number() {
        return trainee_number;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getDesc1() {
        return desc1;
    }
}
