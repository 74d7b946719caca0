/*
 * Declares one conversion entry point and six directions between LV95 and ETRF93 coordinates.
 */
package com.mivimex.geodesy.gpsref_lib;

public interface IGpsref {
	
	public enum GpsrefTransformation{
		LV95_to_ETRF93_m, LV95_to_ETRF93_deg, LV95_to_ETRF93_gon, ETRF93_m_to_LV95, ETRF93_deg_to_LV95, ETRF93_gon_to_LV95
	}
	
	public double[] ComputeGpsref(double[] xyz, GpsrefTransformation transformationType);
	
}
