package com.mivimex.geodesy.fineltra_lib;

/**
 * Provide an accurate transformation for CH1903/LV03 coordinates to LV95 and inverse.
 */
public interface IFineltra {
   /**
    * Interpolate the supplied [E, N] coordinate pair, expressed in meters, within the
    * triangle of the transformation network that contains it.
    * Points outside of the network are only shifted by the false easting and northing.
    * @param coordinates Coordinates array of two elements of type double (Easting and Northing).
    * @param mustOutputLv95Coordinates If 'true' LV03 input is transformed to LV95, otherwise LV95 input is transformed to LV03.
    * @return Returns Easting and Northing coordinates expressed in meters.
	 */
	public double[] ComputeFineltra( double[] coordinates, boolean mustOutputLv95Coordinates );
}
