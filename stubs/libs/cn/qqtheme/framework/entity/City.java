// Stand-in for AndroidPicker (cn.qqtheme.framework): a city of a province with its counties, as read from city.json.
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class City {
    private String areaName;
    private List<County> counties = new ArrayList<>();

    public String getAreaName() { return areaName; }

    public List<County> getCounties() { return counties; }
}
