/*
 * Holds one lock event as text fields with getters and setters, a public flag for whether the
 * event has reached the server, and two comparators that callers pass when sorting lists of
 * events.
 */
package smartdata.com.elock.dataObject;

import java.util.Comparator;

/**
 * One event of a lock's history. date is "yyyy-MM-dd  HH:mm:ss", so text order is time order.
 */
public class LockHistory {
    /**
     * Each text field starts empty rather than null, so a getter returns "" until a setter stores
     * something else.
     */
    private String user_type = "";
    private String date = "";
    private String event = "";
    private String latitude = "";
    private String longtitude = "";
    public boolean isSavedToServer;

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    /**
     * Newest first.
     */
    public static class StringDateComparator implements Comparator<LockHistory> {
        @Override
        public int compare(LockHistory o1, LockHistory o2) {
            // Passing o2 before o1 reverses text order, so a later date sorts ahead of an earlier
            // one; String.valueOf turns a null date into the text "null" instead of throwing.
            return String.valueOf(o2.getDate()).compareTo(String.valueOf(o1.getDate()));
        }
    }

    /**
     * By user name, ignoring case.
     */
    public static class NameComparator implements Comparator<LockHistory> {
        @Override
        public int compare(LockHistory o1, LockHistory o2) {
            // Orders by user_type; compareToIgnoreCase treats "admin" and "Admin" as equal, and a
            // null value compares as the text "null".
            return String.valueOf(o1.getUser_type()).compareToIgnoreCase(String.valueOf(o2.getUser_type()));
        }
    }
}
