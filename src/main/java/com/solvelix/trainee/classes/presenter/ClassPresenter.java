/*
 * Loads one class by id and turns its class_hours JSON into per-day hour lists keyed by
 * CalendarDay. It can also join or leave that class. reload asks ClassApi for the item, and the
 * callback parses everything into its own fields first. Only onSuccess copies those fields into
 * the presenter, so a failed or erroneous answer leaves the previous class, hours and checked map
 * in place. joinClass and leaveClass share the id from setId and show or hide the view's loading
 * state around the request.
 */
package com.solvelix.trainee.classes.presenter;

import android.support.v4.util.ArrayMap;

import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.ClassApi;
import com.solvelix.trainee.api.MallApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.Class1Entity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ClassPresenter {
    public interface ClassView extends WebCallback {
        void showClass(CalendarDay firstDay, CalendarDay lastDay, Class1Entity entity);
        void done();
        void showLoading();
        void hideLoading();
    }

    private ClassView view = null;
    private String id = null;
    // stays true until the first successful load
    private boolean firstLoad = true;
    private Class1Entity classEntity = null;
    /**
     * Replaced as a whole by each successful load. It is read only through loadHoursForDay.
     */
    private Map<CalendarDay, List<String[]>> hoursByDay = null;
    /**
     * One entry per day that has hours, each set to 0 on load. The map object itself is never
     * replaced, so a reference taken from getCheckedByDay stays current.
     */
    private Map<CalendarDay, Byte> checkedByDay = null;
    /**
     * A single reused list: every lookup clears and refills it rather than making a new one.
     */
    private List<String[]> selectedHours = null;

    public ClassPresenter(ClassView view) {
        this.view = view;
        classEntity = new Class1Entity();
        hoursByDay = new Hashtable<CalendarDay, List<String[]>>();
        checkedByDay = new ArrayMap<>();
        selectedHours = new ArrayList<String[]>();
    }

    public void setId(String id) {
        this.id = id;
    }

    public Class1Entity getClassEntity() {
        return classEntity;
    }

    public Map<CalendarDay, Byte> getCheckedByDay() {
        return checkedByDay;
    }

    /**
     * Returns the same selectedHours instance every time, so an earlier result changes when
     * another day is looked up.
     */
    public List<String[]> getHoursForDay(CalendarDay day) {
        loadHoursForDay(day);
        return selectedHours;
    }

    public void loadHoursForDay(CalendarDay day) {
        // A null day, or a day with no hours, leaves the list empty.
        selectedHours.clear();
        if(day != null && hoursByDay.containsKey(day))
            selectedHours.addAll(hoursByDay.get(day));
    }

    public String buildUrl(String courseId) {
        return MallApi.getInstance().getMallCourseHtml(courseId);
    }

    /**
     * Uses the id last passed to setId, and forces only once a load has succeeded.
     */
    public void reload() {
        if(!firstLoad)
            requestClass(true);
        else
            requestClass(false);
    }

    private void requestClass(boolean force) {
        ClassApi.getInstance().loadClassItem(force, id, new ResponseCallback<Class1Entity>() {
            // These fields hold the parsed result between parseResponse and onSuccess, keeping
            // presenter state unchanged until success.
            private CalendarDay firstDay = null, lastDay = null;
            private Map<CalendarDay, List<String[]>> parsedHours = new HashMap<CalendarDay, List<String[]>>();
            private Map<CalendarDay, Byte> parsedChecked = new ArrayMap<CalendarDay, Byte>();

            @Override
            public void onStart() {}

            @Override
            public Class1Entity parseResponse(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                Class1Entity e = new Gson().fromJson(data, Class1Entity.class);
                // A class with empty class_hours gets no days, so firstDay and lastDay stay null
                // and the day maps end up empty.
                if(!StringUtils.isEmpty(e.getClass_hours())) {
                    // class_hours maps yyyyMMdd dates to that day's hour entries
                    Map<String, List<String[]>> hours = new Gson().fromJson(e.getClass_hours(), new TypeToken<Map<String, List<String[]>>>() {
                    }.getType());
                    // firstDay is the first key in the order the parsed map yields them, and
                    // lastDay the last. With a single date, i is 0 and total - 1 is also 0, so
                    // only firstDay is set and lastDay stays null.
                    int total = hours.size(), i = 0;
                    for(Map.Entry<String, List<String[]>> entry : hours.entrySet()) {
                        CalendarDay day = CalendarDay.from(DateUtils.parseDate(entry.getKey(), "yyyyMMdd"));
                        if(i == 0)
                            firstDay = day;
                        else if(i == total - 1)
                            lastDay = day;
                        i++;
                        parsedHours.put(day, entry.getValue());
                        // Every day starts with a checked value of 0.
                        parsedChecked.put(day, (byte)0);
                    }
                }
                return e;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, Class1Entity classEntity) {
                ClassPresenter.this.classEntity = classEntity;
                // The new map is swapped in by reference, while checkedByDay below is cleared and
                // refilled in place.
                ClassPresenter.this.hoursByDay = parsedHours;
                ClassPresenter.this.checkedByDay.clear();
                ClassPresenter.this.checkedByDay.putAll(parsedChecked);
                view.showClass(firstDay, lastDay, ClassPresenter.this.classEntity);
                // Only a successful answer clears firstLoad, so an error keeps later reloads
                // unforced.
                firstLoad = false;
            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                // An error answer only ends the view's wait; the stored class stays as it was.
                view.done();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                view.onResult(statusCode, headers, message);
            }
        });
    }

    /**
     * Sends the stored id to the confirm endpoint, showing loading when the request starts and
     * hiding it on an error answer.
     */
    public void joinClass() {
        ClassApi.getInstance().confirmClassItem(id, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public String parseResponse(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String data) {

            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                view.onResult(statusCode, headers, message);
            }
        });
    }

    /**
     * Mirrors joinClass against the cancel endpoint, with the same loading show and hide.
     */
    public void leaveClass() {
        ClassApi.getInstance().cancelClassItem(id, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public String parseResponse(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String data) {

            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                view.onResult(statusCode, headers, message);
            }
        });
    }
}
