/*
 * Converts a height between orthometric and ellipsoidal by adding or subtracting a geoid
 * undulation interpolated from a gridded dataset read from a classpath resource. The first
 * ComputeGeoid call loads the header and grid into fields that all later calls share. The border
 * checks and grid position depend on that header, so loading must come first. Points inside the
 * header rectangle shifted by the false easting and northing are first mapped to the unshifted
 * frame through Fineltra. GetGridPos then turns easting and northing into fractional grid indices,
 * and BiQuadratic fits a surface through the 3x3 nodes around them.
 */
package com.mivimex.geodesy.chgeo2004_lib;

import com.mivimex.geodesy.fineltra_lib.Fineltra;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Chgeo2004 implements IChgeo2004 {
    /**
     * Set only after a successful load, so a failed load is retried on the next call.
     */
    private boolean m_FileAlreadyRead = false; 
	private Header m_Header = new Header();
	/**
	 * Indexed [row][column]: the first index runs southward from maxX and the second eastward from
	 * minY.
	 */
	private float[][] m_Geoid;	
	// CH1903+/LV95 to LV03 switch object //
	private Fineltra fineltraObj = null;
	
	/**
	 * Added to the header bounds in CheckBorderLV95 to test whether a point is given in the
	 * shifted frame.
	 */
	private static final double EASTFALSING = 2000000.0;
	private static final double NORTHFALSING = 1000000.0;
	
    /**
     * Compute geoid undulation by biquadratic interpolation.
     * @param coordinates Input coordinate array. Length is 3 and type double.
     * @param lhn95ToEllipsoid If 'true' the supplied orthometric height is converted to an ellipsoidal height, otherwise the reverse.
     * @return Double precision array with 3 elements. 	
     * @throws NullPointerException Unable to read or access Chgeo2004 dataset. 
     * @throws IndexOutOfBoundsException Point out of CHGEO04 dataset bounding rectangle.
	 */
    @Override
	public double[] ComputeGeoid(double[] coordinates, boolean lhn95ToEllipsoid) {
		// Variables declaration
		double[] inputCoordinates = new double[] {coordinates[0], coordinates[1], coordinates[2]};
		double[] gridpos = new double[] { 0.0, 0.0 };
		double quote = 0.0;
		
		// Read data if not already in memory
		if(!m_FileAlreadyRead) {
			// Any exception during loading comes back as -3.
			int errorCode = ReadGeoidData();
			if (errorCode == -3)
				throw new java.lang.NullPointerException("Invalid or inaccessible Chgeo2004 dataset!");	
			m_FileAlreadyRead = true;
		}
		
		// Fineltra switch for LV95 to LV03 coordinates //
		if (CheckBorderLV95(coordinates)) {
			try {
				if (fineltraObj == null)
					fineltraObj = new Fineltra();
				
				// The returned array holds the unshifted easting and northing used for the grid
				// lookup; the result is still built from inputCoordinates, so it keeps the
				// caller's original easting and northing.
				coordinates = fineltraObj.ComputeFineltra(coordinates, false);
				
			} catch (Exception e) {
				// Any Fineltra failure, including an unreadable Fineltra dataset, is reported as
				// out of bounds.
				throw new java.lang.IndexOutOfBoundsException();
			}
		}

		// Check if the coordinates are in the grid
		if (CheckBorderLV03(coordinates)) {
			try {
				// Grid coordinates of point of interest
				gridpos = GetGridPos(coordinates);
				// Compute geoid undulation using biquadratic interpolation
				quote = BiQuadratic(m_Geoid, gridpos[0], gridpos[1]);
				// A true flag adds the undulation and false subtracts it; e.g. a height of 500.0
				// with an undulation of 50.0 gives 550.0 or 450.0.
				int corfac;
				if(lhn95ToEllipsoid)
					corfac = 1;
				else
					corfac = -1;
				inputCoordinates[2] = inputCoordinates[2] + corfac * quote;				
			} catch (Exception e) {
				throw new java.lang.IndexOutOfBoundsException();
			}
		} else {
			throw new java.lang.IndexOutOfBoundsException();
		}

		// Only the height differs from the input.
		return inputCoordinates;
	}
	
	/**
	 * Reads six doubles (bounds and spacings), two ints (node counts), a unit byte, then dimY*dimX
	 * floats; returns 1 on success and -3 if any exception escapes.
	 */
	private int ReadGeoidData() {
		DataInputStream in = null;

		try {	
			in = new DataInputStream(getClass().getResourceAsStream("/datasets/CHGEO04.grd"));
			// Header reading
			m_Header.minY = ParseToDouble(in);
			m_Header.maxY = ParseToDouble(in);
			m_Header.minX = ParseToDouble(in);
			m_Header.maxX = ParseToDouble(in);
			m_Header.mesY = ParseToDouble(in);
			m_Header.mesX = ParseToDouble(in);
			m_Header.dimY = ParseToInteger(in);
			m_Header.dimX = ParseToInteger(in);
			m_Header.unit = in.readByte();

			// Geoid reading
			m_Geoid = new float[m_Header.dimX][m_Header.dimY];			
			// The file stores one column at a time: for each easting index j, all dimX northing
			// nodes follow.
			for (int j = 0; j < m_Header.dimY; j++) 
				for (int i = 0; i < m_Header.dimX; i++) 
					m_Geoid[i][j] = ParseToSingle(in);

			return (1);
		} catch (Exception ex) {
			return (-3);
		} finally {
			if(in != null) 
			try {
				in.close();
			} catch (IOException e) {}
		}
	        
	}

	/**
	 * Assembles four bytes little-endian into an int; e.g. bytes 0x10 0x00 0x00 0x00 give 16. A
	 * failed read returns -1.
	 */
	private int ParseToInteger(DataInputStream in) {
		int[] value = new int[4];

		try {
			for (int j = 0; j < 4; j++)	value[j] = in.readUnsignedByte();
		} catch (Exception ex) {
			return (-1);
		}

		return (((value[3] & 0xff) << 24) | ((value[2] & 0xff) << 16)
				| ((value[1] & 0xff) << 8) | (value[0] & 0xff));
	}

	private static float ParseToSingle(DataInputStream in) {
		byte[] value = new byte[4];

		try {
			for (int j = 0; j < 4; j++)	value[j] = in.readByte();
		} catch (Exception ex) {
			return ((float) (-1.0));
		}

		// ByteBuffer defaults to big-endian, so the order must be set to read the file's
		// little-endian floats.
		return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}

	/**
	 * Decodes a little-endian IEEE 754 double by hand: bytes 0 to 5 and the low nibble of byte 6
	 * form the 52-bit fraction, the high nibble of byte 6 and the low seven bits of byte 7 form
	 * the biased exponent, and the top bit of byte 7 is the sign.
	 */
	private static double ParseToDouble(DataInputStream in) {
		int count = 8;
		int[] value = new int[count];

		try {
			for (int j = 0; j < count; j++)	value[j] = in.readUnsignedByte();
		} catch (Exception ex) {
			return (-1.0);
		}

		// Byte k is weighted by 2^-(52-8k), since 16^13 equals 2^52.
		double mantisse = (value[0] / Math.pow(16, 13)
				+ value[1] / Math.pow(16, 11) + value[2] / Math.pow(16, 9)
				+ value[3] / Math.pow(16, 7) + value[4] / Math.pow(16, 5)
				+ value[5] / Math.pow(16, 3) + (value[6] % 16) / 16.0);
		int vorzeichen;
		
		if (value[7] > 128) 
			vorzeichen = -1;
		else 
			vorzeichen = 1;
		 
		// E.g. value[7]=0x40 and value[6]=0x00 give 64*16+0-1023 = 1; with a zero fraction the
		// result is 2.0.
		int exponent = (value[7] % 128) * 16 + (value[6] / 16) - 1023;
				
		return vorzeichen * (1.0 + mantisse) * Math.pow(2.0, exponent);
		
	}

	/**
	 * Bounds are inclusive on all four sides.
	 */
	private boolean CheckBorderLV95(double[] coordinates) {
		// Rectangle 
		double miny = m_Header.minY + EASTFALSING;
		double minx = m_Header.minX + NORTHFALSING;
		double maxy = m_Header.maxY + EASTFALSING;
		double maxx = m_Header.maxX + NORTHFALSING;
		
		if (coordinates[0] >= miny && coordinates[1] >= minx && coordinates[0] <= maxy && coordinates[1] <= maxx)			
			return true;
	
		return false;
	}
	
	private boolean CheckBorderLV03(double[] coordinates) {

		if (coordinates[0] >= m_Header.minY && coordinates[1] >= m_Header.minX && coordinates[0] <= m_Header.maxY && coordinates[1] <= m_Header.maxX)
			return true;
	
		return false;
	}

	private double[] GetGridPos(double[] coordinates) {
		// Grid interval
		double masy = (m_Header.maxY - m_Header.minY) / (m_Header.dimY - 1.0);
		double masx = (m_Header.maxX - m_Header.minX) / (m_Header.dimX - 1.0);
		// Grid position
		double Ygrd = (coordinates[0] - m_Header.minY) / masy;
		// Rows count southward from maxX, matching the row order of m_Geoid.
		double Xgrd = (m_Header.maxX - coordinates[1]) / masx;

		return new double[] { Ygrd, Xgrd };
	}
	
	/**
	 * Fits a nine-term polynomial in rx and ry that reproduces the 3x3 samples at offsets -1, 0
	 * and 1; at rx = ry = 0 it returns the centre node.
	 */
	private double BiQuadratic(float[][] grid, double Ypos, double Xpos) {
		double[] points = new double[9];
		double[] coef = new double[9];
		double result = 0.0;

		int ix = (int) Math.round(Xpos);
		int iy = (int) Math.round(Ypos);

		// Clamping keeps the 3x3 neighbourhood inside the grid; e.g. Xpos 0.3 rounds to 0 and
		// becomes 1, so rx = -0.7 and the point is evaluated off-centre.
		if (ix == 0) ix = 1;
		if (ix == m_Header.dimX - 1) ix = m_Header.dimX - 2;
		if (iy == 0) iy = 1;
		if (iy == m_Header.dimY - 1) iy = m_Header.dimY - 2;

		double rx = Xpos - ix;
		double ry = Ypos - iy;

		try {				
			// Sample the 3x3 neighbourhood around the nearest grid node
			points[0] = grid[ix][iy];      	// P0 
			// points[1] and points[5] are the row neighbours (rx = -1 and +1), points[7] and
			// points[3] are the column neighbours (ry = -1 and +1), and the rest are the corners.
			points[1] = grid[ix - 1][iy];  	// P4
			points[2] = grid[ix - 1][iy + 1];  // P3
			points[3] = grid[ix][iy + 1];  	// P2
			points[4] = grid[ix + 1][iy + 1]; 	// P1
			points[5] = grid[ix + 1][iy];  	// P8
			points[6] = grid[ix + 1][iy - 1]; 	// P7
			points[7] = grid[ix][iy - 1];  	// P6
			points[8] = grid[ix - 1][iy - 1]; 	// P5
					
			// Calculation of polynomial coefficients 
			coef[0] = points[0];
			// Central differences give the first-order terms; coef[4] and coef[5] are half the
			// second differences.
			coef[1] = (points[5] - points[1]) / 2.0;
			coef[2] = (points[3] - points[7]) / 2.0;
			coef[3] = (points[4] - points[2] + points[8] - points[6]) / 4.0;
			coef[4] = (points[1] + points[5]) / 2.0 - points[0];
			coef[5] = (points[3] + points[7]) / 2.0 - points[0];
			coef[6] = (points[1] - points[5]) / 2.0
					+ (points[4] - points[2] - points[8] + points[6]) / 4.0;
			coef[7] = (points[7] - points[3]) / 2.0
					+ (points[2] + points[4] - points[6] - points[8]) / 4.0;
			coef[8] = points[0] - (points[1] + points[3] + points[5] + points[7]) / 2.0
					+ (points[2] + points[4] + points[6] + points[8]) / 4.0;
						
			// Calculation of height
			result = coef[0] + coef[1] * rx + coef[2] * ry + coef[3] * rx * ry
					+ coef[4] * rx * rx + coef[5] * ry * ry + coef[6] * rx
					* ry * ry + coef[7] * rx * rx * ry + coef[8] * rx * rx * ry
					* ry;
			
		} catch (Exception e) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		
		return result;
	}
}
