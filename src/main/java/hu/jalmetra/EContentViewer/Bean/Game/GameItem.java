/*
 * Holds one game station as a mutable bean: its ids, its place in the game order, texts, a point
 * position with an optional list of coordinate pairs, a QR code string, a params string, image
 * galleries and the links between tasks and levels. Every field is written and read through a
 * plain accessor with no checks. The list getters hand back the stored lists themselves, so a
 * caller that edits them edits this item.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.util.Pair;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.List;

/**
 * A station of a game (a place on the map with its tasks).
 */
public class GameItem extends BeanBase {

	/**
	 * Boxed Integer and Double fields stay null until their setter runs, so callers can tell a
	 * missing value from 0.
	 */
	private Integer id;
	private Integer gameId;
	private Integer typeId;
	private Integer order;
	private String name;
	private String shortDescription;
	private String longDescription;
	private String longDescriptionHTML;
	private Double latitude;
	private Double longitude;
	private Integer shapeType;
	private String qrCode;
	private String params;
	/**
	 * Pairs of doubles; nothing in this class reads them, so the meaning of first and second is
	 * set by whoever fills the list.
	 */
	private List<Pair<Double, Double>> coordinates;
	private List<ImageGallery> galleries;
	private List<TaskToLevel> taskToLevels;
	/**
	 * A primitive, so a new item reads as not completed until setCompleted(true) is called.
	 */
	private boolean completed;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getGameId() {
		return gameId;
	}

	public void setGameId(Integer gameId) {
		this.gameId = gameId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getLongDescriptionHTML() {
		return longDescriptionHTML;
	}

	public void setLongDescriptionHTML(String longDescriptionHTML) {
		this.longDescriptionHTML = longDescriptionHTML;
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

	public Integer getShapeType() {
		return shapeType;
	}

	public void setShapeType(Integer shapeType) {
		this.shapeType = shapeType;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public List<Pair<Double, Double>> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Pair<Double, Double>> coordinates) {
		this.coordinates = coordinates;
	}

	public List<ImageGallery> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<ImageGallery> galleries) {
		this.galleries = galleries;
	}

	public List<TaskToLevel> getTaskToLevels() {
		return taskToLevels;
	}

	public void setTaskToLevels(List<TaskToLevel> taskToLevels) {
		this.taskToLevels = taskToLevels;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * Which task the item gives on which level.
	 */
	public static class TaskToLevel {
		/**
		 * Public primitive ints and no constructor, so a new link reads 0 in each field until they
		 * are assigned.
		 */
		public int gameLevelId;
		public int gameTaskId;
		public int gameType;
	}
}
