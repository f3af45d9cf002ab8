// Stand-in for AndroidPicker (cn.qqtheme.framework): picks a province, one of its cities and one of that city's counties.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/** Three linked wheels; a city or county missing from the data is handed on as null. */
public class AddressPicker extends WheelPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final List<Province> provinces;
    private String selectedProvince, selectedCity, selectedCounty;
    private OnAddressPickListener listener;
    private NumberPicker provinceWheel, cityWheel, countyWheel;

    /**
     * The library's picker can also hide the province or county wheel; this one always shows all
     * three.
     */
    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    /** Starts on the areas with these names, where they are found. */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) { this.listener = listener; }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        provinceWheel = newWheel(row);
        cityWheel = newWheel(row);
        countyWheel = newWheel(row);
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getAreaName();
        }
        setValues(provinceWheel, names, indexOf(names, selectedProvince));
        fillCities(selectedCity, selectedCounty);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) { fillCities(null, null); }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) { fillCounties(null); }
        });
        return row;
    }

    private void fillCities(String city, String county) {
        List<City> cities = citiesOf(provinces.get(provinceWheel.getValue()));
        String[] names = new String[Math.max(1, cities.size())];
        names[0] = "";
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).getAreaName();
        }
        setValues(cityWheel, names, indexOf(names, city));
        fillCounties(county);
    }

    private void fillCounties(String county) {
        City city = pick(citiesOf(provinces.get(provinceWheel.getValue())), cityWheel.getValue());
        List<County> counties = countiesOf(city);
        String[] names = new String[Math.max(1, counties.size())];
        names[0] = "";
        for (int i = 0; i < counties.size(); i++) {
            names[i] = counties.get(i).getAreaName();
        }
        setValues(countyWheel, names, indexOf(names, county));
    }

    @Override
    protected void onSubmit() {
        Province province = provinces.get(provinceWheel.getValue());
        City city = pick(citiesOf(province), cityWheel.getValue());
        County county = pick(countiesOf(city), countyWheel.getValue());
        selectedProvince = province.getAreaName();
        selectedCity = city == null ? null : city.getAreaName();
        selectedCounty = county == null ? null : county.getAreaName();
        if (listener != null) {
            listener.onAddressPicked(province, city, county);
        }
    }

    private static List<City> citiesOf(Province province) {
        return province.getCities() == null ? new ArrayList<City>() : province.getCities();
    }

    private static List<County> countiesOf(City city) {
        return city == null || city.getCounties() == null ? new ArrayList<County>() : city.getCounties();
    }

    private static <T> T pick(List<T> list, int index) { return index < list.size() ? list.get(index) : null; }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
