/*
 * Holds one position's latitude and longitude, each kept as text.
 */
package cn.teltanex.bisdk.model;

/**
 * 经纬度
 */
public class LocationInfo {
	public String latitude;
	public String longitude;
}
