/*
 * Holds the grid bounds, spacings, node counts and unit byte from the geoid file header.
 */
package com.mivimex.geodesy.chgeo2004_lib;

public class Header {
	public double minY;
	public double maxY;
	public double minX;
	public double maxX;
	public double mesY;
	public double mesX;
	public int dimY;
	public int dimX;
	public byte unit;   
}
