package com.mivimex.geodesy.fineltra_lib;

/**
 * Data structure of a triangle.
 */
public class Triangle {
	/**
	 * L fields hold the three landmarks in LV03 and G fields the same landmarks in LV95, in
	 * matching vertex order.
	 */
	public String TIN;
	public String T1; // Landmark 1 ID - 14 characters
	public String T2; // Landmark 2 ID - 14 characters
	public String T3; // Landmark 3 ID - 14 characters
	public double YL1; // Easting L1 - 8 bytes
	public double XL1; // Northing L1 - 8 bytes
	public double YL2; // Easting L2 - 8 bytes
	public double XL2; // Northing L2 - 8 bytes
	public double YL3; // Easting L3 - 8 bytes
	public double XL3; // Northing L3 - 8 bytes
	public double YG1; // Easting L1 - 8 bytes
	public double XG1; // Northing L1 - 8 bytes
	public double YG2; // Easting L2 - 8 bytes
	public double XG2; // Northing L2 - 8 bytes
	public double YG3; // Easting L3 - 8 bytes
	public double XG3; // Northing L3 - 8 bytes 
}
