/*
 * Read-only holder for one event's times, all-day flag, name and address.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * An event to put into the device calendar
 */
public class MyEvent {

	/**
	 * With no setters, these stay 0 and null unless set by reflection.
	 */
	private long from;
	private long to;
	private int allDay;
	private String name;
	private String address;

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public int getAllDay() {
		return allDay;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
