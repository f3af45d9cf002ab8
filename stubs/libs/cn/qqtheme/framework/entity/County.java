// Stand-in for AndroidPicker (cn.qqtheme.framework): a county of a city, as read from city.json.
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public String getAreaName() { return areaName; }
}
