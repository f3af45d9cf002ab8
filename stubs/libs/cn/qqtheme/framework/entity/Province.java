// Stand-in for AndroidPicker (cn.qqtheme.framework): a province with its cities, as read from city.json.
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class Province {
    private String areaName;
    private List<City> cities = new ArrayList<>();

    public String getAreaName() { return areaName; }

    public List<City> getCities() { return cities; }
}
