package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;

/**
 * Bean class for table 'event_instance'
 */
public class EventInstance extends BeanBase {
    private int event_instance_id;
    /**
     * Unlike Event, event_id is held here as a String.
     */
    private String event_id;
    private String calendar_id;
    private String event_lang;
    private long start;
    private long end;
    private int all_day;
    private int selected;
    private int deleted;
    private int sync;

    /**
     * Each entry is a two-element array {start, end}. A fresh instance starts with an empty list.
     */
    private ArrayList<long[]> occasions = new ArrayList<long[]>();

    /**
     * Default empty constructor
     */
    public EventInstance() {
    }

    /**
     * The occasions list is stored as passed, not copied. Passing null makes a later addOccasion
     * throw NullPointerException.
     */
    public EventInstance(int event_instance_id, String event_id, String calendar_id, String event_lang, long start, long end, int all_day, int selected, int deleted, int sync, ArrayList<long[]> occasions) {
        this.event_instance_id = event_instance_id;
        this.event_id = event_id;
        this.calendar_id = calendar_id;
        this.event_lang = event_lang;
        this.start = start;
        this.end = end;
        this.all_day = all_day;
        this.selected = selected;
        this.deleted = deleted;
        this.sync = sync;
        this.occasions = occasions;
    }

    /**
     * @return the event_instance_id
     */
    public int getEventInstanceId() {
        return event_instance_id;
    }

    /**
     * @return the event_id
     */
    public String getEventId() {
        return event_id;
    }

    /**
     * @return the calendar_id
     */
    public String getCalendarId() {
        return calendar_id;
    }

    /**
     * @return the event_lang
     */
    public String getEventLang() {
        return event_lang;
    }

    /**
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * @return the end
     */
    public long getEnd() {
        return end;
    }

    /**
     * @return the all_day
     */
    public int getAllDay() {
        return all_day;
    }

    /**
     * @return the selected
     */
    public int getSelected() {
        return selected;
    }

    /**
     * @return the deleted
     */
    public int getDeleted() {
        return deleted;
    }

    /**
     * @return the sync
     */
    public int getSync() {
        return sync;
    }

    /**
     * @param event_instance_id the event_instance_id to set
     */
    public void setEventInstanceId(int event_instance_id) {
        this.event_instance_id = event_instance_id;
    }

    /**
     * @param event_id the event_id to set
     */
    public void setEventId(String event_id) {
        this.event_id = event_id;
    }

    /**
     * @param calendar_id the calendar_id to set
     */
    public void setCalendarId(String calendar_id) {
        this.calendar_id = calendar_id;
    }

    /**
     * @param event_lang the event_lang to set
     */
    public void setEventLang(String event_lang) {
        this.event_lang = event_lang;
    }

    /**
     * @param start the start to set
     */
    public void setStart(long start) {
        this.start = start;
    }

    /**
     * @param end the end to set
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * @param all_day the all_day to set
     */
    public void setAllDay(int all_day) {
        this.all_day = all_day;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * @param sync the sync to set
     */
    public void setSync(int sync) {
        this.sync = sync;
    }

    /**
     * Returns the live list, so changes made by callers affect this instance.
     */
    public ArrayList<long[]> getOccasions() {
        return occasions;
    }

    public void setOccasions(ArrayList<long[]> o) {
        this.occasions = o;
    }

    /**
     * Appends without checking for duplicates or that start is not after end.
     */
    public void addOccasion(long start, long end) {
        occasions.add(new long[] { start, end });
    }
}
