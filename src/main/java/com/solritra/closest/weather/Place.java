/*
 * Plain holder for one saved place row (id, name, province, district and coordinates), filled by
 * WeatherDatabase.getPlaces; only id and name have getters.
 */
package com.solritra.closest.weather;

public class Place {

	private int id;
	private String name,province,district;
	private double longitude,latitude;
	public Place(){
		
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
