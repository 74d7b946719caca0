/*
 * Implements IGpsref by running a point through a chain of GlobalTransformation steps picked by
 * the transformation type. LV95 sources go to Bessel geographic, Bessel geocentric, then the shift
 * to CHTRF95, and for angle outputs on to GRS80 geographic; the types toward LV95 run the chain
 * backwards. Degrees and gon are converted to and from radians here.
 */
package com.mivimex.geodesy.gpsref_lib;

public class Gpsref implements IGpsref {

	public Gpsref() {
	}

	@Override
	public double[] ComputeGpsref(double[] xyz, GpsrefTransformation transformationType) {
		
		// Input order is easting, northing, height for LV95 sources, longitude, latitude, height
		// for angle sources, and X, Y, Z for the metric source.
		double e_x_lon = xyz[0];
		double n_y_lat = xyz[1];
		double h_z_alt = xyz[2];

		double[] xyz2        = new double[]{0.0, 0.0, 0.0};
		double[] longLatAlt = new double[]{0.0, 0.0, 0.0};
		double[] eastNorthAlt    = new double[]{0.0, 0.0, 0.0};
		
		// Without a height, compute with a default height and drop it from the result
		boolean only2d = Double.isNaN(h_z_alt);
		// The 500 m value lets the chain run; the angle and LV95 outputs get NaN back as their
		// height.
		if(only2d) {
			h_z_alt = 500.0;
		}
			
		if(transformationType == IGpsref.GpsrefTransformation.LV95_to_ETRF93_m) {
			longLatAlt = GlobalTransformation.SwissLV95ToGeographic(new double[]{e_x_lon, n_y_lat, h_z_alt});
			xyz2       = GlobalTransformation.GeographicToGeocentric(longLatAlt, "bessel");
			xyz2       = GlobalTransformation.Plus1903ToChtrf(xyz2);
			// No NaN is restored here, so when the height was missing the geocentric result
			// reflects the substituted 500 m.
			return new double[]{xyz2[0], xyz2[1], xyz2[2]};
		}
		else if(transformationType == IGpsref.GpsrefTransformation.LV95_to_ETRF93_deg) {
			longLatAlt = GlobalTransformation.SwissLV95ToGeographic(new double[]{e_x_lon, n_y_lat, h_z_alt});
			xyz2       = GlobalTransformation.GeographicToGeocentric(longLatAlt, "bessel");
			xyz2       = GlobalTransformation.Plus1903ToChtrf(xyz2);
			longLatAlt = GlobalTransformation.GeocentricToGeographic(xyz2, "grs80");
			longLatAlt = RadToDeg(longLatAlt);
			if(only2d) {
				longLatAlt[2] = Double.NaN;
			}
			return new double[]{longLatAlt[0], longLatAlt[1], longLatAlt[2]};
		}
		else if(transformationType == IGpsref.GpsrefTransformation.LV95_to_ETRF93_gon) {
			longLatAlt = GlobalTransformation.SwissLV95ToGeographic(new double[]{e_x_lon, n_y_lat, h_z_alt});
			xyz2       = GlobalTransformation.GeographicToGeocentric(longLatAlt, "bessel");
			xyz2       = GlobalTransformation.Plus1903ToChtrf(xyz2);
			longLatAlt = GlobalTransformation.GeocentricToGeographic(xyz2, "grs80");
			longLatAlt = RadToGon(longLatAlt);
			if(only2d) {
				longLatAlt[2] = Double.NaN;
			}
			return new double[]{longLatAlt[0], longLatAlt[1], longLatAlt[2]};
		}
		else if(transformationType == IGpsref.GpsrefTransformation.ETRF93_m_to_LV95) {
			xyz2         = GlobalTransformation.ChtrfTo1903Plus(new double[]{e_x_lon, n_y_lat, h_z_alt});
			longLatAlt    = GlobalTransformation.GeocentricToGeographic(xyz2, "bessel");
			eastNorthAlt = GlobalTransformation.GeographicToSwissLV95(longLatAlt);
			if(only2d) {
				eastNorthAlt[2] = Double.NaN;
			}
			return new double[]{eastNorthAlt[0], eastNorthAlt[1], eastNorthAlt[2]};
		}
		else if(transformationType == IGpsref.GpsrefTransformation.ETRF93_deg_to_LV95) {
			longLatAlt = DegToRad(new double[]{e_x_lon, n_y_lat, h_z_alt});
			xyz2        = GlobalTransformation.GeographicToGeocentric(longLatAlt, "grs80");
			xyz2         = GlobalTransformation.ChtrfTo1903Plus(xyz2);
			longLatAlt    = GlobalTransformation.GeocentricToGeographic(xyz2, "bessel");
			eastNorthAlt = GlobalTransformation.GeographicToSwissLV95(longLatAlt);
			if(only2d) {
				eastNorthAlt[2] = Double.NaN;
			}
			return new double[]{eastNorthAlt[0], eastNorthAlt[1], eastNorthAlt[2]};
		}
		else {
			longLatAlt = GonToRad(new double[]{e_x_lon, n_y_lat, h_z_alt});
			xyz2        = GlobalTransformation.GeographicToGeocentric(longLatAlt, "grs80");
			xyz2         = GlobalTransformation.ChtrfTo1903Plus(xyz2);
			longLatAlt    = GlobalTransformation.GeocentricToGeographic(xyz2, "bessel");
			eastNorthAlt = GlobalTransformation.GeographicToSwissLV95(longLatAlt);
			if(only2d) {
				eastNorthAlt[2] = Double.NaN;
			}
			return new double[]{eastNorthAlt[0], eastNorthAlt[1], eastNorthAlt[2]};
		}
	}
	private static double[] RadToDeg(double[] lla_rad) {
		return new double[]{lla_rad[0]*180/Math.PI, lla_rad[1]*180/Math.PI, lla_rad[2]};
	}
	private static double[] DegToRad(double[] lla_deg) {
		return new double[]{lla_deg[0]*Math.PI/180, lla_deg[1]*Math.PI/180, lla_deg[2]};
	}
	private static double[] RadToGon(double[] lla_rad) {
		// 200 gon equals pi radians, so pi/2 (90 degrees) becomes 100 gon; the height is copied
		// unchanged.
		return new double[]{lla_rad[0]*200/Math.PI, lla_rad[1]*200/Math.PI, lla_rad[2]};
	}
	private static double[] GonToRad(double[] lla_gon) {
		return new double[]{lla_gon[0]*Math.PI/200, lla_gon[1]*Math.PI/200, lla_gon[2]};
	}
}
