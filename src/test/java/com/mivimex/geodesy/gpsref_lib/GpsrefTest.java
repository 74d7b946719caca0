/*
 * Tests of Gpsref's conversions between LV95 and ETRF93 in metres, degrees and gon, and of two
 * static rules of GlobalTransformation, all through one shared Gpsref instance. They check one
 * point against reference values, round trips for each unit, how a NaN height passes through, and
 * the expected geographic-to-LV95 result.
 */
package com.mivimex.geodesy.gpsref_lib;

import static org.junit.jupiter.api.Assertions.*;

import com.mivimex.geodesy.gpsref_lib.IGpsref.GpsrefTransformation;
import org.junit.jupiter.api.Test;

public class GpsrefTest {
	private final Gpsref m_gpsref = new Gpsref();

	@Test
	public void Lv95ToEtrf93DegreesMatchesApproximateFormulas() {
		// swisstopo's approximate formulas with y' = 0.1, x' = -0.1:
		// lambda' = 3.14297996 and phi' = 16.57588564 in units of 10000", times 100/36.
		double[] lonLat = m_gpsref.ComputeGpsref(new double[] { 2700000, 1100000, 500 }, GpsrefTransformation.LV95_to_ETRF93_deg);
		// 3.14297996 × 100/36 = 8.7304999 and 16.57588564 × 100/36 = 46.0441268; the 2e-5
		// tolerance allows for the approximate formulas.
		assertEquals(8.7304999, lonLat[0], 2e-5);
		assertEquals(46.0441268, lonLat[1], 2e-5);
	}

	@Test
	public void RoundTripForEachUnit() {
		double[] lv95 = new double[] { 2650000, 1150000, 800 };
		GpsrefTransformation[][] pairs = {
				{ GpsrefTransformation.LV95_to_ETRF93_m, GpsrefTransformation.ETRF93_m_to_LV95 },
				{ GpsrefTransformation.LV95_to_ETRF93_deg, GpsrefTransformation.ETRF93_deg_to_LV95 },
				{ GpsrefTransformation.LV95_to_ETRF93_gon, GpsrefTransformation.ETRF93_gon_to_LV95 } };
		// Each pair goes forward and then back, and must land within 1e-3 of the input; the
		// failure message names the forward transformation.
		for (GpsrefTransformation[] pair : pairs)
			assertArrayEquals(lv95, m_gpsref.ComputeGpsref(m_gpsref.ComputeGpsref(lv95, pair[0]), pair[1]), 1e-3, pair[0].name());
	}

	@Test
	public void TwoDimensionalInputKeepsNaNHeight() {
		double[] lv95 = new double[] { 2700000, 1100000, Double.NaN };
		double[] deg = m_gpsref.ComputeGpsref(lv95, GpsrefTransformation.LV95_to_ETRF93_deg);
		double[] deg3d = m_gpsref.ComputeGpsref(new double[] { 2700000, 1100000, 500 }, GpsrefTransformation.LV95_to_ETRF93_deg);
		assertTrue(Double.isNaN(deg[2]));
		assertArrayEquals(new double[] { deg3d[0], deg3d[1] }, new double[] { deg[0], deg[1] }, 1e-12);
		assertTrue(Double.isNaN(m_gpsref.ComputeGpsref(lv95, GpsrefTransformation.LV95_to_ETRF93_gon)[2]));
		// The metre output of a NaN-height input is required to contain no NaN at all, unlike the
		// degree and gon outputs.
		for (double value : m_gpsref.ComputeGpsref(lv95, GpsrefTransformation.LV95_to_ETRF93_m))
			assertFalse(Double.isNaN(value));
		assertTrue(Double.isNaN(m_gpsref.ComputeGpsref(deg, GpsrefTransformation.ETRF93_deg_to_LV95)[2]));
	}

	@Test
	public void GlobalTransformationRules() {
		double arcSecond = Math.PI / 180 / 3600;
		// These arc-second values are expected to map to exactly E 2600000, N 1200000.
		double[] origin = GlobalTransformation.GeographicToSwissLV95(new double[] { 26782.5 * arcSecond, 169028.66 * arcSecond, 0 });
		assertArrayEquals(new double[] { 2600000, 1200000, 0 }, origin, 1e-6);
		double[] lla = new double[] { 0.15, 0.8, 400 };
		// A tolerance of 0 requires that the ellipsoid name is matched regardless of case.
		assertArrayEquals(GlobalTransformation.GeographicToGeocentric(lla, "bessel"), GlobalTransformation.GeographicToGeocentric(lla, "BESSEL"), 0);
	}
}
