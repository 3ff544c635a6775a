/*
 * Plain holder for one city row: each field has a getter and setter that pass the value through
 * unchanged.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'city'
 */
public class City extends BeanBase {

	/**
	 * The int and double fields start at 0 and 0.0, so a City never filled in reports zip 0 and
	 * position 0,0 rather than an empty value.
	 */
	private int zipNumKey;
	private int zipNum;
	private String name;
	private String county;
	private double gpsLat;
	private double gpsLng;

	public int getZipNumKey() {
		return zipNumKey;
	}

	public void setZipNumKey(int zipNumKey) {
		this.zipNumKey = zipNumKey;
	}

	public int getZipNum() {
		return zipNum;
	}

	public void setZipNum(int zipNum) {
		this.zipNum = zipNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public double getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(double gpsLng) {
		this.gpsLng = gpsLng;
	}
}
