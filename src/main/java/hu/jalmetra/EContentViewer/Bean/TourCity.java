/*
 * Holds a city's name and its latitude and longitude as boxed Doubles, so an unset coordinate
 * stays null rather than zero; the class adds no logic beyond its getters and setters.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A city where tours start.
 */
public class TourCity extends BeanBase {

	private String name;
	private Double latitude;
	private Double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
