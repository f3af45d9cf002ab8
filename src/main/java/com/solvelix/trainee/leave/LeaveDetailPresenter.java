/*
 * Loads one existing leave request by id, rebuilds its timetable rows with the hours already on
 * leave marked, and sends the edited selection back through updateLeave. The response holds the
 * leave record, and two of its fields are themselves JSON: the course hours per day and the hours
 * on leave, which parseLeave decodes in turn. parseLeave fills callback fields with the rows, the
 * per-day count of marked hours and the date range. onLeaveLoaded then moves these into the
 * presenter before calling showLeave. setId has to be called before refresh and update, because
 * both requests send the id.
 */
package com.solvelix.trainee.leave;

import android.support.v4.util.ArrayMap;

import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.util.Validator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.LeaveApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.Class1Hours1Entity;
import com.solvelix.trainee.entities.Class1Hours2Entity;
import com.solvelix.trainee.entities.HourEntity;
import com.solvelix.trainee.entities.TraineeLeaveEntity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveDetailPresenter {

    private boolean firstLoad;
    private Map<CalendarDay, List<Class1Hours2Entity>> hoursByDate;
    private Map<CalendarDay, Byte> statusByDate;
    private List<Class1Hours2Entity> selectedHours;
    private LeaveDetailView view;
    /**
     * The last successfully loaded leave; it is set only in onLeaveLoaded.
     */
    private TraineeLeaveEntity leave;
    /**
     * Sent with both loadLeaveItem and updateLeave; it stays null until setId is called.
     */
    private String id;
    private String remark;

    public LeaveDetailPresenter(LeaveDetailView view) {
        this.leave = null;
        this.hoursByDate = null;
        this.statusByDate = null;
        this.selectedHours = null;
        this.id = null;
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

    public List<Class1Hours2Entity> getSelectedHours(CalendarDay date) {
        selectDate(date);
        return selectedHours;
    }

    /**
     * Refills the shared selectedHours list with the rows of one day, or leaves it empty for a
     * null or unloaded date. The rows are the same objects as in hoursByDate, so changing their
     * selection changes what update sends.
     */
    public void selectDate(CalendarDay date) {
        selectedHours.clear();
        if (date != null && hoursByDate.containsKey(date)) {
            selectedHours.addAll(hoursByDate.get(date));
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDesc1(String desc1) {
        this.remark = desc1;
    }

    /**
     * firstLoad turns false only in onLeaveLoaded, so refreshes pass false as the force flag until
     * a load has succeeded, and true after that.
     */
    public void refresh() {
        if (!firstLoad) {
            loadLeave(true);
        } else {
            loadLeave(false);
        }
    }

    private void loadLeave(boolean force) {
        LeaveApi.getInstance().loadLeaveItem(force, id, new ResponseCallback<TraineeLeaveEntity>() {
            // State built by parseLeave and read by onLeaveLoaded. A new callback for each load
            // keeps the results of one load from mixing with another's.
            private CalendarDay firstDate = null;
            private CalendarDay lastDate = null;
            private Map<CalendarDay, List<Class1Hours2Entity>> newHoursByDate = new ArrayMap<>();
            private Map<CalendarDay, Byte> newStatusByDate = new ArrayMap<>();

            @Override
            public void onStart() {

            }

            @Override
            public TraineeLeaveEntity parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseLeave(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, TraineeLeaveEntity leave) {
                onLeaveLoaded(code, headers, leave);
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String response) {
                view.hideLoading();
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String response) {
                view.onResult(code, headers, response);
            }

            public TraineeLeaveEntity parseLeave(boolean success, int code, Map<String, List<String>> headers, String response) {
                Gson gson = new Gson();
                TraineeLeaveEntity leave = gson.fromJson(response, TraineeLeaveEntity.class);
                // Both fields are JSON strings inside the leave, so Gson decodes them again: a map
                // from yyyy-MM-dd dates to courses, and a flat list of leave hours.
                Map<String, List<Class1Hours1Entity>> hoursByDate = gson.fromJson(leave.getClass1_hours(), new TypeToken<Map<String, List<Class1Hours1Entity>>>() {
                }.getType());
                List<HourEntity> hours = gson.fromJson(leave.getLeave_hours(), new TypeToken<List<HourEntity>>() {
                }.getType());
                hoursByDate.size();
                int dateIndex = 0;
                for (Map.Entry<String, List<Class1Hours1Entity>> day : hoursByDate.entrySet()) {
                    CalendarDay date = CalendarDay.from(DateUtils.parseDate(day.getKey(), "yyyy-MM-dd"));
                    // Each day starts at 0 and gains one for every leave hour matched below, so a
                    // day with two hours on leave ends at 2.
                    newStatusByDate.put(date, (byte) 0);
                    List<Class1Hours2Entity> hours2 = new ArrayList<Class1Hours2Entity>();
                    for (Class1Hours1Entity course : day.getValue()) {
                        // The header row carries only the course id, date and name, and it is
                        // never compared with leave hours.
                        Class1Hours2Entity header = new Class1Hours2Entity();
                        header.setClass1_id(course.getClass1_id());
                        header.setDate(day.getKey());
                        header.setName(course.getName());
                        hours2.add(header);
                        byte hourIndex = 0;
                        List<String[]> hours2Array = course.getHours();
                        for (String[] hour2Array : hours2Array) {
                            Class1Hours2Entity hour2 = new Class1Hours2Entity();
                            hour2.setClass1_id(course.getClass1_id());
                            hour2.setDate(day.getKey());
                            hour2.setIndex(hourIndex);
                            hour2.setHours(hour2Array);
                            // mark hours already taken as leave and count them per date
                            for (HourEntity hour : hours) {
                                // A leave hour matches a row when the course id, the date string
                                // and the first element of the row's hours array are all equal.
                                // Every leave hour is checked against every hour row.
                                if (hour.getClass1_id().equals(hour2.getClass1_id()) && hour.getDate().equals(hour2.getDate()) && hour.getTime().equals(hour2.getHours()[0])) {
                                    hour2.setSelected(true);
                                    newStatusByDate.put(date, (byte) (newStatusByDate.get(date) + 1));
                                }
                            }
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
                        // of one month, firstDate ends at day 3 and lastDate at day 15. With no
                        // days, both reach showLeave as null.
                        if (firstDate.isAfter(date)) {
                            firstDate = date;
                        }
                        if (lastDate.isBefore(date)) {
                            lastDate = date;
                        }
                    }
                    dateIndex++;
                    newHoursByDate.put(date, hours2);
                }
                return leave;
            }

            public void onLeaveLoaded(int code, Map<String, List<String>> headers, TraineeLeaveEntity leave) {
                LeaveDetailPresenter.this.leave = leave;
                // hoursByDate is replaced, while statusByDate is cleared and refilled, so the
                // status map the view got from getStatusByDate stays the same object.
                // selectedHours still holds old rows until selectDate runs again.
                hoursByDate = newHoursByDate;
                statusByDate.clear();
                statusByDate.putAll(newStatusByDate);
                view.showLeave(firstDate, lastDate, LeaveDetailPresenter.this.leave);
                firstLoad = false;
            }
        });
    }

    public void update() {
        // The remark is checked against 512 by isLengthWithin. If the check fails, the view is told
        // and nothing is sent.
        boolean remarkOk = Validator.isLengthWithin(remark, 512);
        if (!remarkOk) {
            view.showRemarkEmpty();
        } else {
            Gson gson = new Gson();
            List<HourEntity> hours = new ArrayList<HourEntity>();
            // Collects every marked row, so hours already on leave that are still marked are sent
            // again along with new ones. The first element of each row's hours array becomes the
            // time.
            for (Map.Entry<CalendarDay, List<Class1Hours2Entity>> day : hoursByDate.entrySet()) {
                for (Class1Hours2Entity hour2 : day.getValue()) {
                    if (hour2.isSelected()) {
                        HourEntity hour = new HourEntity();
                        hour.setClass1_id(hour2.getClass1_id());
                        hour.setDate(hour2.getDate());
                        hour.setTime(hour2.getHours()[0]);
                        hours.add(hour);
                    }
                }
            }
            // If no hour is marked, the view is told and nothing is sent to updateLeave.
            if (hours.size() == 0) {
                view.showNoHoursSelected();
            } else {
                String hoursJson = gson.toJson(hours);
                submitLeaveHours(hoursJson, remark);
            }
        }
    }

    private void submitLeaveHours(String hours, String remark) {
        // parseResponse returns null here, so onSuccess receives null data and only
        // onSubmitSuccess is called.
        LeaveApi.getInstance().updateLeave(id, hours, remark, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showSubmitting();
            }

            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return null;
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

            public void onSubmitted(int code, Map<String, List<String>> headers, String data) {
                view.onSubmitSuccess();
            }
        });
    }

    public static interface LeaveDetailView extends WebCallback {

        public abstract void showLeave(CalendarDay firstDate, CalendarDay lastDate, TraineeLeaveEntity leave);

        public abstract void showRemarkEmpty();

        public abstract void showNoHoursSelected();

        public abstract void hideLoading();

        public abstract void showSubmitting();

        public abstract void hideSubmitting();

        public abstract void onSubmitSuccess();
    }
}
