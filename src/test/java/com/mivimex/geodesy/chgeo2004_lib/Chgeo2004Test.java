package com.mivimex.geodesy.chgeo2004_lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Expected undulations follow the rule of the stand-in grid: 2.5 + 1.2u - 0.6v + 0.3u² + 0.2uv,
 * u = (E - 600000) / 100000, v = (N - 200000) / 100000.
 */
public class Chgeo2004Test {
	private final Chgeo2004 m_chgeo = new Chgeo2004();

	@Test
	public void Lv03HeightBothWays() {
		// u = 0.503, v = -0.193
		assertArrayEquals(new double[] { 650300, 180700, 503.2758869 }, m_chgeo.ComputeGeoid(new double[] { 650300, 180700, 500 }, true), 1e-5);
		assertArrayEquals(new double[] { 650300, 180700, 496.7241131 }, m_chgeo.ComputeGeoid(new double[] { 650300, 180700, 500 }, false), 1e-5);
	}

	@Test
	public void Lv95InputGoesThroughFineltra() {
		// LV95 of the landmark LV03 (700000, 100000), where u = 1, v = -1.
		assertArrayEquals(new double[] { 2700000.1, 1100000.3, 504.4 }, m_chgeo.ComputeGeoid(new double[] { 2700000.1, 1100000.3, 500 }, true), 1e-5);
	}

	@Test
	public void PointsNearGridEdges() {
		// North-west and south-east corners, where the 3x3 window is moved off the border.
		assertEquals(100.6572424, m_chgeo.ComputeGeoid(new double[] { 480400, 299700, 100 }, true)[2], 1e-5);
		assertEquals(107.2541224, m_chgeo.ComputeGeoid(new double[] { 839600, 70300, 100 }, true)[2], 1e-5);
	}

	@Test
	public void PointOutsideGridThrows() {
		assertThrows(IndexOutOfBoundsException.class, () -> m_chgeo.ComputeGeoid(new double[] { 470000, 200000, 500 }, true));
	}
}
