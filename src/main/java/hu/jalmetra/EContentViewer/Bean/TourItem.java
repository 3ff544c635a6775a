/*
 * Stores one tour stop: ids linking it to a tour, a type and a sight, localized texts, a shape
 * given by type, centre and radius, a position, an audio file name, and lists of galleries, files
 * and coordinate pairs. Except the gadgets map, every field is a nullable reference that is set
 * only through its setter and returned as it is. Callers must therefore null-check the numbers as
 * well as the lists. The gadgets are the only state built up step by step, through addGadget.
 */
package hu.jalmetra.EContentViewer.Bean;

import android.util.Pair;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stop of a tour.
 */
public class TourItem extends BeanBase {

	private Integer id;
	private Integer tourId;
	private Integer typeId;
	private Integer sightId;
	private String name;
	private String language;
	private String shortDescription;
	private String longDescription;
	private String params;
	private Integer shapeType;
	private Double centerX;
	private Double centerY;
	private Double radius;
	/**
	 * Boxed, so an item whose order was never set returns null, and unboxing it for a comparison
	 * would throw NullPointerException.
	 */
	private Integer order;
	private Double latitude;
	private Double longitude;
	private String audioFile;
	private List<ImageGallery> galleries;
	private List<Tour.TourFile> files;
	/**
	 * Each Pair holds two Doubles; the setter stores the caller's list itself, so later changes
	 * the caller makes to that list show up here.
	 */
	private List<Pair<Double, Double>> coordinates;
	/**
	 * Created with the object, so getGadgets never returns null and addGadget works on a fresh
	 * instance; a HashMap keeps no insertion order.
	 */
	private Map<String, String> gadgets = new HashMap<>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTourId() {
		return tourId;
	}

	public void setTourId(Integer tourId) {
		this.tourId = tourId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public Integer getSightId() {
		return sightId;
	}

	public void setSightId(Integer sightId) {
		this.sightId = sightId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Integer getShapeType() {
		return shapeType;
	}

	public void setShapeType(Integer shapeType) {
		this.shapeType = shapeType;
	}

	public Double getCenterX() {
		return centerX;
	}

	public void setCenterX(Double centerX) {
		this.centerX = centerX;
	}

	public Double getCenterY() {
		return centerY;
	}

	public void setCenterY(Double centerY) {
		this.centerY = centerY;
	}

	public Double getRadius() {
		return radius;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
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

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public List<ImageGallery> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<ImageGallery> galleries) {
		this.galleries = galleries;
	}

	public List<Tour.TourFile> getFiles() {
		return files;
	}

	public void setFiles(List<Tour.TourFile> files) {
		this.files = files;
	}

	public List<Pair<Double, Double>> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Pair<Double, Double>> coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes to it change this
	 * item's gadgets.
	 */
	public Map<String, String> getGadgets() {
		return gadgets;
	}

	/**
	 * A key that is already present has its value replaced, so each key holds at most one value; a
	 * HashMap also accepts a null key or value.
	 */
	public void addGadget(String key, String value) {
		gadgets.put(key, value);
	}
}
