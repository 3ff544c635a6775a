/*
 * Describes one project's update status as a mutable bean: a version next to a clientversion, plus
 * framework, weight, an updated timestamp, start page, name and a checked flag, with optional
 * size, description, keyed update messages and a maximum framework number. isUpdateable compares
 * the two versions; every other method only reads or writes a field.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.HashMap;

public class ProjectUpdateData  extends BeanBase{
	
	public ProjectUpdateData(){
		
	}
	
	/**
	 * Fills nine fields; size, description, updateMessages and maxFrameworkOnMarket stay at their
	 * defaults (0, null, null, 0) until their setters are called.
	 */
	public ProjectUpdateData(int id, int version, int clientversion,
			int framework, int weight, long updated, int startpage, String name, boolean checked) {
		super();
		this.id = id;
		this.version = version;
		this.clientversion = clientversion;
		this.framework = framework;
		this.weight = weight;
		this.updated = updated;
		this.startpage = startpage;
		this.name = name;
		this.checked = checked;
	}
	
	private int id;
	private int version;
	private int clientversion;
	private int framework;
	private int weight;
	private long updated;
	private int startpage;
	private String name;
	/**
	 * checked has no access modifier, so classes in this package can read and write it directly as
	 * well as through isChecked and setChecked.
	 */
	boolean checked;
	private long size;
	private String description;
	private HashMap<String, String> updateMessages;
	private int maxFrameworkOnMarket;
	
	public boolean isChecked() {
		return checked;
	}
	
	public int getClientversion() {
		return clientversion;
	}
	
	public int getFramework() {
		return framework;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getStartpage() {
		return startpage;
	}
	
	public long getUpdated() {
		return updated;
	}
	
	public int getVersion() {
		return version;
	}

	public int getWeight() {
		return weight;
	}
	
	/**
	 * True only when clientversion is strictly below version: client 3 with version 5 gives true,
	 * while equal versions (5 and 5) or a higher client version give false.
	 */
	public boolean isUpdateable(){
		return this.clientversion<this.version;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setClientversion(int clientversion) {
		this.clientversion = clientversion;
	}
	
	public void setFramework(int framework) {
		this.framework = framework;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setStartpage(int startpage) {
		this.startpage = startpage;
	}
	
	public void setUpdated(long updated) {
		this.updated = updated;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it show up in this object.
	 */
	public HashMap<String, String> getUpdateMessages() {
		return updateMessages;
	}

	public void setUpdateMessages(HashMap<String, String> updateMessages) {
		this.updateMessages = updateMessages;
	}

	public int getMaxFrameworkOnMarket() {
		return maxFrameworkOnMarket;
	}

	public void setMaxFrameworkOnMarket(int maxFrameworkOnMarket) {
		this.maxFrameworkOnMarket = maxFrameworkOnMarket;
	}

	
}
