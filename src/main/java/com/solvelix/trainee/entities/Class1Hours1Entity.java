/*
 * Mutable bean pairing a class1_id and a name with a list of string arrays, and giving that list
 * content-based equality.
 */
package com.solvelix.trainee.entities;

import java.util.Arrays;
import java.util.List;

/**
 * 课时列表
 */
public class Class1Hours1Entity {

    private String class1_id = null;
    private String name = null;
    /**
     * Array lengths aren't fixed here, and setHours keeps the caller's list reference, so outside
     * changes to that list show up here.
     */
    private List<String[]> hours = null;

    public String getClass1_id() {
        return class1_id;
    }

    public void setClass1_id(String class1_id) {
        this.class1_id = class1_id;
    }

    public List<String[]> getHours() {
        return hours;
    }

    public void setHours(List<String[]> hours) {
        this.hours = hours;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Class1Hours1Entity that = (Class1Hours1Entity) o;

        if (class1_id != null ? !class1_id.equals(that.class1_id) : that.class1_id != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        // List.equals would compare the String[] elements by reference. Converting to Object[] and
        // using Arrays.deepEquals compares array contents instead, so two lists each holding new
        // String[]{"a","b"} are equal.
        return hours != null ? that.hours != null && Arrays.deepEquals(hours.toArray(), that.hours.toArray()) : that.hours == null;

    }

    @Override
    public int hashCode() {
        int result = class1_id != null ? class1_id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // deepHashCode matches deepEquals, so equal instances hash alike.
        result = 31 * result + (hours != null ? Arrays.deepHashCode(hours.toArray()) : 0);
        return result;
    }

    @Override
    public String toString() {
        // hours prints through List.toString, so each array shows as a type-and-hash token rather
        // than its contents.
        return "Class1Hours1Entity{" +
                "class1_id='" + class1_id + '\'' +
                ", name='" + name + '\'' +
                ", hours=" + hours +
                '}';
    }
}
