package com.mivimex.geodesy.chgeo2004_lib;

/**
 * Service with biquadratic interpolation of gridded ellipsoid to orthometric height offsets.
 */
public interface IChgeo2004 {
	/**
	 * The interpolation is biquadratic and data are stored in IEEE-32 float.
	 * Input coordinates are LV03 or LV95 grid coordinates [E, N, h].
	 * @param coordinates Input coordinate array. Length is 3 and type double.
     * @param mustOutputEllipsoidalHeight If 'true' the supplied orthometric height is converted to an ellipsoidal height, otherwise the reverse.
     * @return Double precision array with 3 elements. 	
     * @throws NullPointerException Unable to read or access Chgeo2004 dataset. 
     * @throws IndexOutOfBoundsException Point out of CHGEO04 dataset bounding rectangle.
	 */
	public double[] ComputeGeoid(double[] coordinates, boolean mustOutputEllipsoidalHeight);
}
