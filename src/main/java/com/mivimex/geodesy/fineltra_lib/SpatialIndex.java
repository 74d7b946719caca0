/*
 * Holds the indices of the triangles listed for one spatial grid cell.
 */
package com.mivimex.geodesy.fineltra_lib;

/**
 * Spatial index. 
 */
public class SpatialIndex {
	public int[] indextriangle;
}
