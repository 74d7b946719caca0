package com.mivimex.geodesy.fineltra_lib;

/**
 * Rectangle associated to a spatial index.
 */
public class Rectangle {
	/**
	 * X fields hold northing and Y fields easting, as elsewhere here.
	 */
	public double maxXRect;
	public double minXRect;
	public double maxYRect;
	public double minYRect;
}
