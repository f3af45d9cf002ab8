/*
 * Mutable bean for one course entry: ids and display names for classroom, teacher and course, with
 * alternate slots for classroom and teacher, three time strings, and three byte-coded states whose
 * named values are the constants at the top. Setters store any byte, so nothing keeps those fields
 * within the constants. equals and hashCode cover every field, so an instance behaves as a map key
 * only while it stays unchanged.
 */
package com.solvelix.trainee.entities;

/**
 * 课程的模型
 */
public class Class1Entity {

    // static
    public static final byte ACTION1_HIDE = 0;// 不显示
    /**
     * ACTION1_ codes 0 to 2 pair with the action1 field; action1 starts at 0, so a new instance
     * reads as ACTION1_HIDE.
     */
    public static final byte ACTION1_APPOINTMENT = 1;// 可以点击预约
    public static final byte ACTION1_CANCEL = 2;// 可以取消预约

    /**
     * APPOINTMENT_ codes use -1 and -2 for the failure and cannot-book states and 0 to 2
     * otherwise; the appointment field starts at 0, which matches APPOINTMENT_DEFAULT.
     */
    public static final byte APPOINTMENT_FAILURE = -1;// 预约失败
    public static final byte APPOINTMENT_DEFAULT = 0;// 可以预约
    public static final byte APPOINTMENT_DOING = 1;// 已预约
    public static final byte APPOINTMENT_COMPLETE = 2;// 已完成
    public static final byte APPOINTMENT_CANNOT = -2;// 不能预约

    /**
     * STATUS1_ codes are 1, 0 and -1; status1 starts at 0, which matches STATUS1_OFFLINE.
     */
    public static final byte STATUS1_ONLINE = 1;// 在线
    public static final byte STATUS1_OFFLINE = 0;// 离线
    public static final byte STATUS1_CLOSE = -1;// 关闭

    private String id = null;// 课程id
    private byte status1 = 0;// 课程状态
    /**
     * numbers and period are plain ints with no range checks; both start at 0 and take part in
     * equals and hashCode.
     */
    private int numbers = 0;
    private int period = 0;
    private String classroom_id = null;// 教室id
    /**
     * Each *_name string is stored apart from its id, and nothing here keeps an id and its name in
     * step, so setting one leaves the other as it was.
     */
    private String classroom_id_name = null;
    private String alternate_classroom_id = null;// 备用教室id
    private String alternate_classroom_id_name = null;
    private String teacher_id = null;// 对应老师id
    private String teacher_id_name = null;
    private String alternate_teacher_id = null;
    private String alternate_teacher_id_name = null;
    private String course_id = null;// 关联course的id
    private String course_id_name = null;
    /**
     * Stored as given, with no check that it is a URL.
     */
    private String course_id_image_url = null;
    private String name = null;// 课程的名称
    /**
     * open_time, close_time and class_time are raw strings, so equality is textual: two spellings
     * of the same moment compare unequal.
     */
    private String open_time = null;
    private String close_time = null;
    private String class_time = null;// 开课时间
    private byte appointment = 0;// 预约状态
    private String class_hours = null;// 课时
    private byte action1 = 0;// 按钮行为

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte getStatus1() {
        return status1;
    }

    public void setStatus1(byte status1) {
        // Accepts any byte, including values outside the STATUS1_ constants.
        this.status1 = status1;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getClassroom_id() {
        return classroom_id;
    }

    public void setClassroom_id(String classroom_id) {
        this.classroom_id = classroom_id;
    }

    public String getClassroom_id_name() {
        return classroom_id_name;
    }

    public void setClassroom_id_name(String classroom_id_name) {
        this.classroom_id_name = classroom_id_name;
    }

    public String getAlternate_classroom_id() {
        return alternate_classroom_id;
    }

    public void setAlternate_classroom_id(String alternate_classroom_id) {
        this.alternate_classroom_id = alternate_classroom_id;
    }

    public String getAlternate_classroom_id_name() {
        return alternate_classroom_id_name;
    }

    public void setAlternate_classroom_id_name(String alternate_classroom_id_name) {
        this.alternate_classroom_id_name = alternate_classroom_id_name;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getTeacher_id_name() {
        return teacher_id_name;
    }

    public void setTeacher_id_name(String teacher_id_name) {
        this.teacher_id_name = teacher_id_name;
    }

    public String getAlternate_teacher_id() {
        return alternate_teacher_id;
    }

    public void setAlternate_teacher_id(String alternate_teacher_id) {
        this.alternate_teacher_id = alternate_teacher_id;
    }

    public String getAlternate_teacher_id_name() {
        return alternate_teacher_id_name;
    }

    public void setAlternate_teacher_id_name(String alternate_teacher_id_name) {
        this.alternate_teacher_id_name = alternate_teacher_id_name;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_id_name() {
        return course_id_name;
    }

    public void setCourse_id_name(String course_id_name) {
        this.course_id_name = course_id_name;
    }

    public String getCourse_id_image_url() {
        return course_id_image_url;
    }

    public void setCourse_id_image_url(String course_id_image_url) {
        this.course_id_image_url = course_id_image_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public String getClass_time() {
        return class_time;
    }

    public void setClass_time(String class_time) {
        this.class_time = class_time;
    }

    public byte getAppointment() {
        return appointment;
    }

    public void setAppointment(byte appointment) {
        // Accepts any byte, including values outside the APPOINTMENT_ constants.
        this.appointment = appointment;
    }

    public String getClass_hours() {
        return class_hours;
    }

    public void setClass_hours(String class_hours) {
        this.class_hours = class_hours;
    }

    public byte getAction1() {
        return action1;
    }

    public void setAction1(byte action1) {
        // Accepts any byte, including values outside the ACTION1_ constants.
        this.action1 = action1;
    }

    @Override
    public boolean equals(Object o) {
        // An identity match returns true before the field-by-field walk.
        if (this == o)
            return true;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a Class1Entity, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        Class1Entity that = (Class1Entity) o;

        // The primitive fields are compared first because they are cheapest; the first mismatch
        // returns false.
        if (status1 != that.status1)
            return false;
        if (numbers != that.numbers)
            return false;
        if (period != that.period)
            return false;
        if (appointment != that.appointment)
            return false;
        if (action1 != that.action1)
            return false;
        // Every string field uses the same null-safe pattern: null equals only null, and otherwise
        // String.equals decides.
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (classroom_id != null ? !classroom_id.equals(that.classroom_id) : that.classroom_id != null)
            return false;
        if (classroom_id_name != null ? !classroom_id_name.equals(that.classroom_id_name) : that.classroom_id_name != null)
            return false;
        if (alternate_classroom_id != null ? !alternate_classroom_id.equals(that.alternate_classroom_id) : that.alternate_classroom_id != null)
            return false;
        if (alternate_classroom_id_name != null ? !alternate_classroom_id_name.equals(that.alternate_classroom_id_name) : that.alternate_classroom_id_name != null)
            return false;
        if (teacher_id != null ? !teacher_id.equals(that.teacher_id) : that.teacher_id != null)
            return false;
        if (teacher_id_name != null ? !teacher_id_name.equals(that.teacher_id_name) : that.teacher_id_name != null)
            return false;
        if (alternate_teacher_id != null ? !alternate_teacher_id.equals(that.alternate_teacher_id) : that.alternate_teacher_id != null)
            return false;
        if (alternate_teacher_id_name != null ? !alternate_teacher_id_name.equals(that.alternate_teacher_id_name) : that.alternate_teacher_id_name != null)
            return false;
        if (course_id != null ? !course_id.equals(that.course_id) : that.course_id != null)
            return false;
        if (course_id_name != null ? !course_id_name.equals(that.course_id_name) : that.course_id_name != null)
            return false;
        if (course_id_image_url != null ? !course_id_image_url.equals(that.course_id_image_url) : that.course_id_image_url != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (open_time != null ? !open_time.equals(that.open_time) : that.open_time != null)
            return false;
        if (close_time != null ? !close_time.equals(that.close_time) : that.close_time != null)
            return false;
        if (class_time != null ? !class_time.equals(that.class_time) : that.class_time != null)
            return false;
        // The last field folds straight into the return value; getting this far means every
        // earlier field matched.
        return class_hours != null ? class_hours.equals(that.class_hours) : that.class_hours == null;

    }

    @Override
    public int hashCode() {
        // Seeds with id's hash (0 for null) and folds every field as result = 31 * result + field.
        // These are the same fields equals compares, so equal objects hash alike. A fresh instance
        // with all nulls and zeros hashes to 0, since every step is 31 * 0 + 0.
        int result = id != null ? id.hashCode() : 0;
        // Casting a byte to int sign-extends, so status1 = STATUS1_CLOSE adds -1, not 255.
        result = 31 * result + (int) status1;
        result = 31 * result + numbers;
        result = 31 * result + period;
        result = 31 * result + (classroom_id != null ? classroom_id.hashCode() : 0);
        result = 31 * result + (classroom_id_name != null ? classroom_id_name.hashCode() : 0);
        result = 31 * result + (alternate_classroom_id != null ? alternate_classroom_id.hashCode() : 0);
        result = 31 * result + (alternate_classroom_id_name != null ? alternate_classroom_id_name.hashCode() : 0);
        result = 31 * result + (teacher_id != null ? teacher_id.hashCode() : 0);
        result = 31 * result + (teacher_id_name != null ? teacher_id_name.hashCode() : 0);
        result = 31 * result + (alternate_teacher_id != null ? alternate_teacher_id.hashCode() : 0);
        result = 31 * result + (alternate_teacher_id_name != null ? alternate_teacher_id_name.hashCode() : 0);
        result = 31 * result + (course_id != null ? course_id.hashCode() : 0);
        result = 31 * result + (course_id_name != null ? course_id_name.hashCode() : 0);
        result = 31 * result + (course_id_image_url != null ? course_id_image_url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (open_time != null ? open_time.hashCode() : 0);
        result = 31 * result + (close_time != null ? close_time.hashCode() : 0);
        result = 31 * result + (class_time != null ? class_time.hashCode() : 0);
        // appointment = APPOINTMENT_CANNOT adds -2 after the multiply, by the same sign extension.
        result = 31 * result + (int) appointment;
        result = 31 * result + (class_hours != null ? class_hours.hashCode() : 0);
        result = 31 * result + (int) action1;
        // Int arithmetic wraps silently on overflow; a negative result is still a valid hash.
        return result;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers printed bare. A null string prints as
        // the text null inside the quotes, so id='null' looks the same whether id is null or the
        // four-letter string.
        return "Class1Entity{" +
                "id='" + id + '\'' +
                ", status1=" + status1 +
                ", numbers=" + numbers +
                ", period=" + period +
                ", classroom_id='" + classroom_id + '\'' +
                ", classroom_id_name='" + classroom_id_name + '\'' +
                ", alternate_classroom_id='" + alternate_classroom_id + '\'' +
                ", alternate_classroom_id_name='" + alternate_classroom_id_name + '\'' +
                ", teacher_id='" + teacher_id + '\'' +
                ", teacher_id_name='" + teacher_id_name + '\'' +
                ", alternate_teacher_id='" + alternate_teacher_id + '\'' +
                ", alternate_teacher_id_name='" + alternate_teacher_id_name + '\'' +
                ", course_id='" + course_id + '\'' +
                ", course_id_name='" + course_id_name + '\'' +
                ", course_id_image_url='" + course_id_image_url + '\'' +
                ", name='" + name + '\'' +
                ", open_time='" + open_time + '\'' +
                ", close_time='" + close_time + '\'' +
                ", class_time='" + class_time + '\'' +
                ", appointment=" + appointment +
                ", class_hours='" + class_hours + '\'' +
                ", action1=" + action1 +
                '}';
    }
}
