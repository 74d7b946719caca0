/*
 * Converts points between the CHTRF95/ETRF93 and CH1903+ geocentric frames, ellipsoidal
 * longitude/latitude/height and Swiss LV95 grid coordinates through static methods on double
 * triples. Callers chain the steps: the geocentric shift, the geocentric-geographic conversion on
 * a named ellipsoid, and the LV95 projection on Bessel. Angles are radians, longitude first, and
 * the projection passes height through unchanged.
 */
package com.mivimex.geodesy.gpsref_lib;

public class GlobalTransformation {
		
	public GlobalTransformation() {
	}
	
	// Shift between CHTRF95/ETRF93 and CH1903+ geocentric frames [m]
    final private static double DELTAX = 674.374, DELTAY =  15.056, DELTAZ = 405.346;
		
	/**
	 * E2_BESSEL is the squared eccentricity used by the LV95 projection; the geocentric
	 * conversions derive theirs from the two axes instead.
	 */
	final private static double BIGSEMIAXE_BESSEL    = 6377397.155,
			                    SMALLSEMIAXE_BESSEL  = 6356078.962822,
			                    E2_BESSEL = 0.006674372230614;
					   
    final private static double BIGSEMIAXE_WGS84      = 6378137.0d,
    				            SMALLSEMIAXE_WGS84    = 6356752.314245d;
    
    final private static double BIGSEMIAXE_GRS80     = 6378137.0d,
            					SMALLSEMIAXE_GRS80   = 6356752.31414d;
	
	// LV95 false easting/northing and projection origin (B0, L0 in arc seconds)
	final private static double EASTFALSINGLV95 = 2.6e6,
	                            NORTHFALSINGLV95 = 1.2e6,
	                            B0 = 169028.66,
	                            L0 = 26782.5;
	
	/**
	 * The given array is changed in place and also returned, so a caller still holding it sees the
	 * shifted values.
	 */
	public static double[] ChtrfTo1903Plus(double[] xyz) {
		xyz[0] = xyz[0] - DELTAX;
		xyz[1] = xyz[1] - DELTAY;
		xyz[2] = xyz[2] - DELTAZ;
		return xyz;
	}
	
	public static double[] Plus1903ToChtrf(double[] xyz) {
		xyz[0] = xyz[0] + DELTAX;
		xyz[1] = xyz[1] + DELTAY;
		xyz[2] = xyz[2] + DELTAZ;
		return xyz;
	}
	
	public static double[] GeocentricToGeographic(double[] xyz, String ellipsoid) {
		double h = 0;
		
		double X = xyz[0];
		double Y = xyz[1];
		double Z = xyz[2];
		
		double[] semiAxys = CheckEllipsoid(ellipsoid);
		
		double a = semiAxys[0], b = semiAxys[1];

		// Starts from the spherical latitude; the loop then corrects it for the ellipsoid.
		double phi_lat = Math.atan(Z /  Math.sqrt(X*X + Y*Y));
		double ecc2 = (a*a-b*b)/(a*a);

		// Iterate latitude and ellipsoidal height until latitude converges
		double Rn;
		// Each pass takes the prime vertical radius Rn and height h from the current latitude,
		// then re-solves latitude; it stops once latitude moves by less than 1e-11 rad, or after
		// 100000 passes.
		for(int i = 0; i < 100000; i++) {
			double phi_old = phi_lat;
			
			Rn = a / Math.sqrt(1 - ecc2 * Math.pow(Math.sin(phi_lat), 2));
			h = (Math.sqrt(X*X + Y*Y))/Math.cos(phi_lat) - Rn;

			phi_lat = Math.atan((Z / Math.sqrt(X*X + Y*Y))/(1-Rn*ecc2/(Rn+h)));
			
			if(Math.abs(phi_lat - phi_old) < 1e-11) {
				break;
			}
		}
		
		double lla_lon = Math.atan(Y / X);
		

		
		return new double[] {lla_lon, phi_lat, h};
	}
	
	public static double[] GeographicToGeocentric(double[] lla, String ellipsoid) {
		double lla_lon = lla[0];
		double lla_lat = lla[1];
		double h       = lla[2];
		
		double[] semiAxys = CheckEllipsoid(ellipsoid);
		
		double a = semiAxys[0], b = semiAxys[1];		
		
		double ecc2 = (a*a-b*b)/(a*a);
		
		double Rn = a / Math.sqrt(1 - ecc2 * Math.pow(Math.sin(lla_lat), 2));
		double X = (Rn + h) * Math.cos(lla_lat) * Math.cos(lla_lon);
		double Y = (Rn + h) * Math.cos(lla_lat) * Math.sin(lla_lon);
		// Scaling Rn by (1 - ecc2) puts a pole point at Z = b + h, because a * sqrt(1 - ecc2)
		// equals b.
		double Z = (Rn*(1-ecc2) + h) * Math.sin(lla_lat);
		
        return new double[] {X, Y, Z};
	}
	
	/**
	 * Names are compared without case; any other name leaves both axes at 0, and a null name
	 * throws from toLowerCase.
	 */
	private static double[] CheckEllipsoid(String ellipsoid) {
		double a = 0, b = 0;
		
    	if(ellipsoid.toLowerCase().compareTo("bessel") == 0) {
    		a = BIGSEMIAXE_BESSEL; b = SMALLSEMIAXE_BESSEL;
    	} else if(ellipsoid.toLowerCase().compareTo("wgs84") == 0) {
    		a = BIGSEMIAXE_WGS84;  b = SMALLSEMIAXE_WGS84;
    	} else if(ellipsoid.toLowerCase().compareTo("grs80") == 0) {
    		a = BIGSEMIAXE_GRS80;  b = SMALLSEMIAXE_GRS80;
    	}
    	
    	return new double[]{a, b};
	}
	
	public static double[] GeographicToSwissLV95(double[] lla) {
		double lla_lon = lla[0];
		double lla_lat = lla[1];
		double h       = lla[2];
		
		// Arc seconds to radians: 169028.66 / 3600 is about 46.9524 degrees of latitude and
		// 26782.5 / 3600 about 7.4396 degrees of longitude.
		double 
		       bb_phi_lat = B0 / 3600 * Math.PI / 180,
		       ll_lamb    = L0 / 3600 * Math.PI / 180;
		double
		         lla_phi_lat = bb_phi_lat,                  
		         lla_lamb    = lla_lon - ll_lamb;
		 
		// R is the radius of the projection sphere, alpha scales longitude onto it, b0 is the
		// origin latitude on the sphere and K makes the origin land on b0.
		double
		         e      = Math.sqrt(E2_BESSEL), 
				 R      = BIGSEMIAXE_BESSEL * Math.sqrt(1-E2_BESSEL) / (1 - E2_BESSEL * Math.pow(Math.sin(lla_phi_lat), 2)),
				 alpha  = Math.sqrt(1+Math.pow(Math.cos(lla_phi_lat), 4) * E2_BESSEL / (1-E2_BESSEL)),
				 b0     = Math.asin(Math.sin(lla_phi_lat) / alpha),
				 K      = Math.log(Math.tan(Math.PI/4+b0/2)) - alpha * Math.log(Math.tan(Math.PI/4+lla_phi_lat/2)) + 0.5*alpha*e*Math.log((1+e*Math.sin(lla_phi_lat))/(1-e*Math.sin(lla_phi_lat)));
		
		double S        = alpha * Math.log(Math.tan(Math.PI/4+lla_lat/2)) - 0.5*alpha*e*Math.log((1+e*Math.sin(lla_lat))/(1-e*Math.sin(lla_lat))) + K;
		
		
		double b        = 2 * (Math.atan(Math.pow(Math.E, S)) - Math.PI/4);
		double l        = alpha * (lla_lamb);
		 
		// lp and bp rotate the sphere point into a system whose equator passes through the origin.
		double lp       = Math.atan(Math.sin(l) / (Math.sin(b0) * Math.tan(b) + Math.cos(b0) * Math.cos(l)));
		double bp       = Math.asin(Math.cos(b0) * Math.sin(b) - Math.sin(b0) * Math.cos(b) * Math.cos(l));
		
		// At the origin lla_lamb is 0 and b equals b0, so lp and bp are 0, giving easting 2600000
		// and northing 1200000.
		double easting  = R * lp + EASTFALSINGLV95;
		double northing = (R / 2) * Math.log((1 + Math.sin(bp)) / (1 - Math.sin(bp))) + NORTHFALSINGLV95;
		
        return new double[] {easting, northing, h};
	}
	
	public static double[] SwissLV95ToGeographic(double[] swissLV95) {
		double easting  = swissLV95[0];
		double northing = swissLV95[1];
		double h        = swissLV95[2];

		double bb_phi_lat = B0 / 3600 * Math.PI / 180;
		double ll_lamb    = L0 / 3600 * Math.PI / 180;
		double lla_phi_lat = bb_phi_lat;
		
		double e      = Math.sqrt(E2_BESSEL);         
		double R      = BIGSEMIAXE_BESSEL * Math.sqrt(1-E2_BESSEL) / (1 - E2_BESSEL*Math.pow(Math.sin(lla_phi_lat),2));
		double alpha  = Math.sqrt(1+Math.pow(Math.cos(lla_phi_lat),4) * E2_BESSEL / (1-E2_BESSEL));
		double b0     = Math.asin(Math.sin(lla_phi_lat) / alpha);
		double K      = Math.log(Math.tan(Math.PI/4+b0/2)) - alpha * Math.log(Math.tan(Math.PI/4+lla_phi_lat/2)) + 0.5*alpha*e*Math.log((1+e*Math.sin(lla_phi_lat))/(1-e*Math.sin(lla_phi_lat)));
		  
		double Y         = easting  - EASTFALSINGLV95;
		double X         = northing - NORTHFALSINGLV95;
		
		double lp       = Y / R;
		double bp       = 2 * (Math.atan(Math.pow(Math.E, X/R)) - Math.PI/4);
		
		double b        = Math.asin(Math.cos(b0) * Math.sin(bp) + Math.sin(b0) * Math.cos(bp) * Math.cos(lp));
		double l        = Math.atan(Math.sin(lp) / (Math.cos(b0) * Math.cos(lp) - Math.sin(b0) * Math.tan(bp)));
		  
		// Longitude needs no iteration: the sphere longitude divided by alpha is added to the
		// origin longitude.
		double lla_lon   = ll_lamb + l/alpha;
		double lla_lat   = b;
		double tmp_lat   = b;
		
		
		// Iterate ellipsoidal latitude from the spherical one until it converges
		for(int i = 0; i < 100000; i++) {
			double lat_old = lla_lat;
			
			// tmp_lat stays the sphere latitude while the eccentricity term uses the latest
			// estimate; passes stop at a change under 1e-13 rad, or after 100000.
			double S = (Math.log(Math.tan(Math.PI/4+tmp_lat/2)) - K) / alpha + e*Math.log(Math.tan(Math.PI/4 + Math.asin(e * Math.sin(lla_lat))/2));
			lla_lat = 2 * Math.atan(Math.pow(Math.E, S))-Math.PI/2;
			
			if(Math.abs(lla_lat-lat_old) < 1e-13) {
				break;
			}
		}
		return new double[] {lla_lon, lla_lat, h};
	}
}
