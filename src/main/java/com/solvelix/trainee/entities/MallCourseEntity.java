/*
 * Read-only holder for a store course. It has getters but no setters, so its fields can be filled
 * only by reflection or from within the class. Unset numeric fields read as 0 and strings as null.
 */
package com.solvelix.trainee.entities;

/**
 * 商城课程的模型
 */
public class MallCourseEntity {

    private String id = null;// 课程id
    private String image_url = null;// 图片地址
    private String name = null;// 课程名称
    private int period = 0;// 课时
    private double price = 0;// 价格
    private double discount = 0;// 折扣
    private String order_time = null;// 购买时间

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public String getOrder_time() {
        return order_time;
    }
}
