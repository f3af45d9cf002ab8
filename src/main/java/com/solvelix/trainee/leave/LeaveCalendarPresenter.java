/*
 * Loads a trainee's class timetable, shows it on a calendar and sends a leave request for the
 * hours the user has marked. loadHours parses the response into one row list per day: each course
 * gives a header row followed by one row per hour. Inside the callback it also records the
 * earliest and latest day and a zero status for each day, and onHoursLoaded then copies these into
 * the presenter. selectDate and getSelectedHours expose the rows of one day, and submit collects
 * the marked rows across all days into a JSON list for createLeave. Until a load succeeds,
 * hoursByDate is empty and submit finds nothing to send.
 */
package com.solvelix.trainee.leave;

import android.support.v4.util.ArrayMap;

import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.util.Validator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.ClassApi;
import com.solvelix.trainee.api.LeaveApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.Class1Hours1Entity;
import com.solvelix.trainee.entities.Class1Hours2Entity;
import com.solvelix.trainee.entities.HourEntity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveCalendarPresenter {

    private boolean firstLoad;
    private Map<CalendarDay, List<Class1Hours2Entity>> hoursByDate;
    /**
     * Per-day status values; after each load, every timetable day maps to 0. The same map object
     * is cleared and refilled, so callers of getStatusByDate keep a live reference.
     */
    private Map<CalendarDay, Byte> statusByDate;
    /**
     * A reused list refilled by selectDate. It holds the same row objects as hoursByDate, not
     * copies.
     */
    private List<Class1Hours2Entity> selectedHours;
    private LeaveCalendarView view;
    private String remark;

    public LeaveCalendarPresenter(LeaveCalendarView view) {
        this.view = null;
        this.hoursByDate = null;
        this.statusByDate = null;
        this.selectedHours = null;
        this.remark = null;
        this.firstLoad = true;
        this.view = view;
        this.hoursByDate = new ArrayMap<>();
        this.statusByDate = new ArrayMap<>();
        this.selectedHours = new ArrayList<Class1Hours2Entity>();
    }

    public Map<CalendarDay, Byte> getStatusByDate() {
        return statusByDate;
    }

    /**
     * Returns the shared list, so a later selectDate call changes what an earlier caller holds.
     */
    public List<Class1Hours2Entity> getSelectedHours(CalendarDay date) {
        selectDate(date);
        return selectedHours;
    }

    public void selectDate(CalendarDay date) {
        selectedHours.clear();
        // A null date, or a date that is not in the timetable, leaves the list empty.
        if (date != null && hoursByDate.containsKey(date)) {
            selectedHours.addAll(hoursByDate.get(date));
        }
    }

    public void setDesc1(String desc1) {
        this.remark = desc1;
    }

    /**
     * firstLoad turns false only in onHoursLoaded, so refreshes pass false as the force flag until
     * a load has succeeded, and true after that.
     */
    public void refresh() {
        if (!firstLoad) {
            loadHours(true);
        } else {
            loadHours(false);
        }
    }

    private void loadHours(boolean force) {
        ClassApi.getInstance().loadTimetable(force, new ResponseCallback<Map<CalendarDay, List<Class1Hours2Entity>>>() {
            // Filled by parseHours and read by onHoursLoaded. Each loadHours call creates a new
            // callback, so these values never carry over between loads.
            private CalendarDay firstDate = null;
            private CalendarDay lastDate = null;
            private Map<CalendarDay, Byte> newStatusByDate = new ArrayMap<>();

            @Override
            public void onStart() {

            }

            @Override
            public Map<CalendarDay, List<Class1Hours2Entity>> parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseHours(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, Map<CalendarDay, List<Class1Hours2Entity>> hoursByDate) {
                onHoursLoaded(code, headers, hoursByDate);
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String response) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String response) {
                view.onResult(code, headers, response);
            }

            public Map<CalendarDay, List<Class1Hours2Entity>> parseHours(boolean success, int code, Map<String, List<String>> headers, String response) {
                Gson gson = new Gson();
                Map<String, List<Class1Hours1Entity>> hoursByDate = gson.fromJson(response, new TypeToken<Map<String, List<Class1Hours1Entity>>>() {
                }.getType());
                Map<CalendarDay, List<Class1Hours2Entity>> hours = new HashMap<CalendarDay, List<Class1Hours2Entity>>();
                hoursByDate.size();
                int dateIndex = 0;
                for (Map.Entry<String, List<Class1Hours1Entity>> day : hoursByDate.entrySet()) {
                    // Keys must be yyyy-MM-dd strings. The string key is also copied onto every
                    // row as its date, and submit later sends that string.
                    CalendarDay date = CalendarDay.from(DateUtils.parseDate(day.getKey(), "yyyy-MM-dd"));
                    List<Class1Hours2Entity> hours2 = new ArrayList<Class1Hours2Entity>();
                    for (Class1Hours1Entity course : day.getValue()) {
                        // The header row carries only the course id, date and name; its index and
                        // hours are never set here.
                        Class1Hours2Entity header = new Class1Hours2Entity();
                        header.setClass1_id(course.getClass1_id());
                        header.setDate(day.getKey());
                        header.setName(course.getName());
                        hours2.add(header);
                        // The index restarts at 0 for each course and counts that course's hours
                        // in order.
                        byte hourIndex = 0;
                        List<String[]> hours2Array = course.getHours();
                        for (String[] hour2Array : hours2Array) {
                            Class1Hours2Entity hour2 = new Class1Hours2Entity();
                            hour2.setClass1_id(course.getClass1_id());
                            hour2.setDate(day.getKey());
                            hour2.setIndex(hourIndex);
                            hour2.setHours(hour2Array);
                            hours2.add(hour2);
                            hourIndex++;
                        }
                    }
                    // track the earliest and latest dates
                    if (dateIndex == 0) {
                        firstDate = date;
                        lastDate = date;
                    } else {
                        // The map gives no order, so every day is compared. For days 10, 3 and 15
                        // of one month, firstDate ends at day 3 and lastDate at day 15. With an
                        // empty response both stay null and are passed to showHours as null.
                        if (firstDate.isAfter(date)) {
                            firstDate = date;
                        }
                        if (lastDate.isBefore(date)) {
                            lastDate = date;
                        }
                    }
                    dateIndex++;
                    hours.put(date, hours2);
                    newStatusByDate.put(date, (byte) 0);
                }
                return hours;
            }

            public void onHoursLoaded(int code, Map<String, List<String>> headers, Map<CalendarDay, List<Class1Hours2Entity>> hoursByDate) {
                // The parsed map replaces the field, while statusByDate is refilled in place.
                // selectedHours keeps rows from the old map until selectDate runs again.
                LeaveCalendarPresenter.this.hoursByDate = hoursByDate;
                statusByDate.clear();
                statusByDate.putAll(newStatusByDate);
                view.showHours(firstDate, lastDate, LeaveCalendarPresenter.this.hoursByDate);
                firstLoad = false;
            }
        });
    }

    public void submit() {
        // The remark is checked against 512 by isLengthWithin. If the check fails, the view is told
        // and nothing is sent.
        boolean remarkOk = Validator.isLengthWithin(remark, 512);
        if (!remarkOk) {
            view.showRemarkEmpty();
        } else {
            Gson gson = new Gson();
            List<HourEntity> hours = new ArrayList<HourEntity>();
            // This class never sets the selection flag. Because selectDate and showHours hand out
            // the same row objects, flags set on those rows are what this loop reads.
            for (Map.Entry<CalendarDay, List<Class1Hours2Entity>> day : hoursByDate.entrySet()) {
                for (Class1Hours2Entity hour2 : day.getValue()) {
                    if (hour2.isSelected()) {
                        HourEntity hour = new HourEntity();
                        hour.setClass1_id(hour2.getClass1_id());
                        hour.setDate(hour2.getDate());
                        // The first element of a row's hours array is sent as the time of the
                        // leave hour.
                        hour.setTime(hour2.getHours()[0]);
                        hours.add(hour);
                    }
                }
            }
            // Reached only when the remark has passed its check, so a bad remark is reported even
            // if no hour is marked.
            if (hours.size() == 0) {
                view.showNoHoursSelected();
            } else {
                String hoursJson = gson.toJson(hours);
                submitHours(hoursJson, remark);
            }
        }
    }

    private void submitHours(String hours, String remark) {
        // The submitting indicator is shown in onStart and hidden on an error message. onFailure
        // passes the result to the view's onResult instead.
        LeaveApi.getInstance().createLeave(hours, remark, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showSubmitting();
            }

            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseSubmit(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String data) {
                onSubmitted(code, headers, data);
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String response) {
                view.hideSubmitting();
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String response) {
                view.onResult(code, headers, response);
            }

            public String parseSubmit(boolean success, int code, Map<String, List<String>> headers, String response) {
                return null;
            }

            public void onSubmitted(int code, Map<String, List<String>> headers, String data) {
                view.onSubmitSuccess();
            }
        });
    }

    public static interface LeaveCalendarView extends WebCallback {

        public abstract void showHours(CalendarDay firstDate, CalendarDay lastDate, Map<CalendarDay, List<Class1Hours2Entity>> hoursByDate);

        public abstract void hideLoading();

        public abstract void showRemarkEmpty();

        public abstract void showNoHoursSelected();

        public abstract void showSubmitting();

        public abstract void hideSubmitting();

        public abstract void onSubmitSuccess();
    }
}
