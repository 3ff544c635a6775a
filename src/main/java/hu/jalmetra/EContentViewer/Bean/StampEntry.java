/*
 * Holds one stamp record: the object it was taken at, given by objectId together with objectType,
 * its creation time as a plain string, and optional race and tour references, each with a plain
 * getter and setter and no checks.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A stamp collected at an object (sight, tour item...) during a race or tour.
 */
public class StampEntry extends BeanBase {

	private Integer id;
	/**
	 * objectId is paired with objectType; nothing here ties the id to one kind of object on its
	 * own.
	 */
	private Integer objectId;
	private String objectType;
	private String createdAt;
	/**
	 * raceId, raceStopNumber and tourId are nullable and independent; nothing here requires any of
	 * them to be set or prevents race and tour fields being filled together.
	 */
	private Integer raceId;
	private Integer raceStopNumber;
	private Integer tourId;
	/**
	 * A separate string from objectType, set and read on its own.
	 */
	private String type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Integer getRaceId() {
		return raceId;
	}

	public void setRaceId(Integer raceId) {
		this.raceId = raceId;
	}

	public Integer getRaceStopNumber() {
		return raceStopNumber;
	}

	public void setRaceStopNumber(Integer raceStopNumber) {
		this.raceStopNumber = raceStopNumber;
	}

	public Integer getTourId() {
		return tourId;
	}

	public void setTourId(Integer tourId) {
		this.tourId = tourId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
