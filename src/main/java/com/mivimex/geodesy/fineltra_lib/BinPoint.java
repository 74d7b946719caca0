package com.mivimex.geodesy.fineltra_lib;

/**
 * Landmark from the official source data.
 */
public class BinPoint {
	public String name; // Geographical name of the landmark.
	public double e; // Easting coordinate of the landmark. 
	public double n; // Northing coordinate of the landmark.
	public String yearAdd; // Date when the landmark was recorded in the official source data.
	
}
