package com.mivimex.geodesy.fineltra_lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Expected values follow the rule of the stand-in network: a landmark at LV03 (E, N) lies at
 * LV95 (E + 2000000 + dE, N + 1000000 + dN), dE = 0.2u² + 0.1uv, dN = 0.2v² - 0.1uv.
 */
public class FineltraTest {
	private final Fineltra m_fineltra = new Fineltra();

	@Test
	public void Lv03ToLv95AtLandmarkAndInsideTriangle() {
		// u = 1, v = -1: dE = 0.1, dN = 0.3.
		assertArrayEquals(new double[] { 2700000.1, 1100000.3 }, m_fineltra.ComputeFineltra(new double[] { 700000, 100000 }, true), 1e-6);
		// Triangle SW (700000, 100000), SE (710000, 100000), NE (710000, 110000) with weights
		// 0.3, 0.5, 0.2 and shifts dE 0.1, 0.132, 0.143 and dN 0.3, 0.31, 0.261.
		double[] point = new double[] { 707000, 102000 };
		double[] result = m_fineltra.ComputeFineltra(point, true);
		assertSame(point, result);
		assertArrayEquals(new double[] { 2707000.1246, 1102000.2972 }, result, 1e-6);
	}

	@Test
	public void Lv95ToLv03InsideTriangleAndRoundTrip() {
		assertArrayEquals(new double[] { 707000, 102000 }, m_fineltra.ComputeFineltra(new double[] { 2707000.1246, 1102000.2972 }, false), 1e-6);
		double[] point = new double[] { 612345.678, 187654.321 };
		double[] back = m_fineltra.ComputeFineltra(m_fineltra.ComputeFineltra(point.clone(), true), false);
		assertArrayEquals(point, back, 1e-6);
	}

	@Test
	public void PointsWithoutTriangleAreOnlyShifted() {
		assertArrayEquals(new double[] { 2450000, 1100000 }, m_fineltra.ComputeFineltra(new double[] { 450000, 100000 }, true), 1e-9);
		assertArrayEquals(new double[] { 450000, 100000 }, m_fineltra.ComputeFineltra(new double[] { 2450000, 1100000 }, false), 1e-9);
		// Inside the LV95 box, but west of the network's western edge (dE there is about 0.3 m).
		assertArrayEquals(new double[] { 460000.1, 102000 }, m_fineltra.ComputeFineltra(new double[] { 2460000.1, 1102000 }, false), 1e-9);
	}

	@Test
	public void NorthBorderIsInterpolated() {
		// N = 322000 passes the border check and lies on the top edge of the last index row.
		// Along the edge (700000, 320000)-(700000, 330000): dE 0.32 to 0.33, dN 0.168 to 0.208.
		assertArrayEquals(new double[] { 2700000.322, 1322000.176 }, m_fineltra.ComputeFineltra(new double[] { 700000, 322000 }, true), 1e-6);
		double[] point = new double[] { 2700000.322, 1322000 };
		double[] back = m_fineltra.ComputeFineltra(m_fineltra.ComputeFineltra(point.clone(), false), true);
		assertArrayEquals(point, back, 1e-6);
	}

	@Test
	public void CheckBorders() {
		assertTrue(m_fineltra.CheckBorderLV03(new double[] { 868000, 42000 }));
		assertFalse(m_fineltra.CheckBorderLV03(new double[] { 868001, 200000 }));
		assertTrue(m_fineltra.CheckBorderLV95(new double[] { 2460000, 1322000 }));
		assertFalse(m_fineltra.CheckBorderLV95(new double[] { 2600000, 1041999 }));
		assertTrue(m_fineltra.CheckBorderLV03ZI(new double[] { -140000, 122000 }));
		assertFalse(m_fineltra.CheckBorderLV03ZI(new double[] { 268001, 0 }));
	}
}
