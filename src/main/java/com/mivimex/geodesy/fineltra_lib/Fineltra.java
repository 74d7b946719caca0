package com.mivimex.geodesy.fineltra_lib;

import java.io.DataInputStream;

/**
 * Reads the triangle network and its spatial index on the first call. m_surf carries the areas
 * from the triangle test into the interpolation, so calls on one instance must not overlap.
 */
public class Fineltra implements IFineltra {
    private boolean m_FileAlreadyRead = false;
	private Triangle[] m_alltriangle;
	private SpatialIndex[][] m_spatialindex;
	private double[] m_surf; // the double area of the sub-triangles enclosed in the (sub)domain.
	private int m_DIMY;
	private int m_DIMX;
	private int m_NT; // Number of triangles in the tesselation
	private double SIZERECTANGLE = 10000.0; // Size of the corresponding spatial index region (m)
	
	/**
	 * Extent of the spatial index grid in LV03 metres. The LV95 bounds add the false easting and
	 * northing.
	 */
	private static final double MINY = 460000.0;
	private static final double MINX = 42000.0;
	private static final double MAXY = 868000.0;
	private static final double MAXX = 322000.0;
	
	private static final int ERRORCODE = 999999;
	private static final double EASTFALSING = 2000000.0;
	private static final double NORTHFALSING = 1000000.0;
	
	@Override
	public double[] ComputeFineltra(double[] coordinates, boolean lv03ToLv95) {
		// Read data if not already in memory
		if (!m_FileAlreadyRead) {
			// Read the dataset
			int errorCode = ReadFineltraDataset();
			// Order matters: DimensionGrid sets m_DIMX and m_DIMY, which ReadSpatialIndex checks
			// against the file.
			if (errorCode == -3)
				throw new java.lang.NullPointerException("Invalid or inaccessible Fineltra dataset!");
			// Dimension the grid 
			DimensionGrid();
			// Read the spatial index
			errorCode = ReadSpatialIndex();
			if (errorCode == -3)
				throw new java.lang.NullPointerException("Invalid or inaccessible Fineltra spatial index!");
				
			// Must exist before any triangle test writes into it.
			m_surf = new double[3];
			// Dataset sets to "read"
			m_FileAlreadyRead = true;
		}

		// On every path the input array is changed in place and the same array is returned.
		if (!lv03ToLv95) {
			// Check if point in LV95 bounding box
			if (CheckBorderLV95(coordinates)) {
				// Find reference triangle (in the triangle matrix)
				double[] gridyx = GridPosLV95(coordinates);
				int index = ApproximateSearchLV95(gridyx, coordinates);
				// Without a containing triangle, only the false origin is removed.
				if (index == ERRORCODE) { // If no triangle found
						coordinates[0] -= EASTFALSING;
						coordinates[1] -= NORTHFALSING;
					return coordinates;
				}
				// Apply the transformation to get LV03 coordinates
				return PerformFineltraLV95toLV03(coordinates, m_alltriangle[index]);
			}
			// Outside the box the point is shifted, not interpolated.
			coordinates[0] -= EASTFALSING;
			coordinates[1] -= NORTHFALSING;
			return coordinates; // Point out of bounding box
		}
		
		// Check if point in LV03 bounding box
		if (CheckBorderLV03(coordinates)) {
			// Find reference triangle (in the triangle matrix)
			double[] gridyx = GridPosLV03(coordinates);
			int index = ApproximateSearchLV03(gridyx, coordinates);
			if (index == ERRORCODE)  { // If no triangle found 
				// Only add the false easting and northing to get CH1903+/LV95 coordinates
				coordinates[0] += EASTFALSING;
				coordinates[1] += NORTHFALSING;	
				return coordinates;
			}
			// Apply the transformation to get LV95 coordinates
			return PerformFineltraLV03toLV95(coordinates, m_alltriangle[index]);
		}
		coordinates[0] += EASTFALSING;
		coordinates[1] += NORTHFALSING;
		return coordinates; // Point out of bounding box
	}

	/**
	 * Read Fineltra dataset.
	 * @return Error code.
	 * 1 when the dataset was successfully read
	 * -3 when an error occurs while reading the dataset
	 */
	private int ReadFineltraDataset() {
		DataInputStream urin = null;
		int i;

		try {
			urin = new DataInputStream(getClass().getResourceAsStream("/datasets/CHENyx06.bin")); // read the filename

			// Skip the file header [320 bytes]
			for (i = 0; i < 320; i++)
				urin.readUnsignedByte();
	
			// Number of triangles  in the tessellation [4 bytes]
			m_NT = ParseToInteger(urin);
			// Allocates vectors
			m_alltriangle = new Triangle[m_NT];
			for( i = 0; i < m_NT; i++)
				m_alltriangle[i] = new Triangle();
	
			// I. Topology of the TIN
			for (i = 0; i < m_NT; i++) {
				// ID of triangle - 6 characters
				m_alltriangle[i].TIN = ParseToString(urin, 6);
				// Landmark 1 ID - 14 characters
				m_alltriangle[i].T1 = ParseToString(urin, 14);
				// Landmark 2 ID - 14 characters
				m_alltriangle[i].T2 = ParseToString(urin, 14);
				// Landmark 3 ID - 14 characters
				m_alltriangle[i].T3 = ParseToString(urin, 14);
				// ID of 1st neighbor triangle (0 if none) - 4 bytes
				ParseToInteger(urin);
				// ID of 2nd neighbor triangle (0 if none) - 4 bytes
				ParseToInteger(urin);
			}
	
			// II. Coordinates of the landmarks in LV03 and LV95
			for (i = 0; i < m_NT; i++) {
				// Easting L1 - 8 bytes
				m_alltriangle[i].YL1 = ParseToDouble(urin);
				// Northing L1 - 8 bytes
				m_alltriangle[i].XL1 = ParseToDouble(urin);
				// Easting L2 - 8 bytes
				m_alltriangle[i].YL2 = ParseToDouble(urin);
				// Northing L2 - 8 bytes
				m_alltriangle[i].XL2 = ParseToDouble(urin);
				// Easting L3 - 8 bytes
				m_alltriangle[i].YL3 = ParseToDouble(urin);
				// Northing L3 - 8 bytes
				m_alltriangle[i].XL3 = ParseToDouble(urin);
			}
	
			// Same landmarks in the same vertex order, now in LV95. They go into the G fields used
			// by the LV95 search and by the LV03-to-LV95 result.
			for (i = 0; i < m_NT; i++) {
				// Easting L1 - 8 bytes
				m_alltriangle[i].YG1 = ParseToDouble(urin);
				// Northing L1 - 8 bytes
				m_alltriangle[i].XG1 = ParseToDouble(urin);
				// Easting L2 - 8 bytes
				m_alltriangle[i].YG2 = ParseToDouble(urin);
				// Northing L2 - 8 bytes
				m_alltriangle[i].XG2 = ParseToDouble(urin);
				// Easting L3 - 8 bytes
				m_alltriangle[i].YG3 = ParseToDouble(urin);
				// Northing L3 - 8 bytes
				m_alltriangle[i].XG3 = ParseToDouble(urin);
			}	
			return (1);

		} catch (Exception ex) {
			return (-3);
		} finally {
			// Close the file 
			if (urin != null) {
				try {
					urin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Layout: dimx and dimy, then for each cell in x-major order a count followed by that many
	 * triangle indices. Returns -3 if the sizes differ from DimensionGrid's.
	 */
	private int ReadSpatialIndex() {
		DataInputStream urin = null;
		try {
			urin = new DataInputStream(getClass().getResourceAsStream("/datasets/CHENyx06.bin.sidx")); // read the file name

			// Dimension of the spatial index
			int dimx = ParseToInteger(urin);
			int dimy = ParseToInteger(urin);
			if ((dimx != m_DIMX) || (dimy != m_DIMY)) return (-3); //Bad format

			// Alloc object
			m_spatialindex = new SpatialIndex[m_DIMX][m_DIMY];
			
			// Parse file
			for (int i = 0; i < m_DIMX; i++) {
				for (int j = 0; j < m_DIMY; j++) {
					int triIdxCount = ParseToInteger(urin);
					// A negative count, such as -1 from a failed read, makes the allocation throw,
					// and the method returns -3.
					int[] triIdx = new int[triIdxCount];
					
					for(int k = 0; k < triIdxCount; k++)
						triIdx[k] = ParseToInteger(urin);
													
					// Alloc object and assign values
					m_spatialindex[i][j] = new SpatialIndex();
					m_spatialindex[i][j].indextriangle = triIdx;
				}
			}

			return (1);
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return (-3);
		} finally {
			// Close the file 
			if (urin != null) {
				try {
					urin.close();
				} catch (Exception e) {
				}
			}
		}
	}


	/**
	 * Little-endian 32-bit integer; returns -1 when the stream ends early.
	 */
	private int ParseToInteger(DataInputStream in) {
		int[] value = new int[4];

		try {
			for (int j = 0; j < 4; j++)
				value[j] = in.readUnsignedByte();
		} catch (Exception ex) {
			return (-1);
		}

		return (((value[3] & 0xff) << 24) | ((value[2] & 0xff) << 16)
				| ((value[1] & 0xff) << 8) | (value[0] & 0xff));
	}
	
	/**
	 * Same hand-built little-endian IEEE 754 decoding as in Chgeo2004; returns -1.0 on a short
	 * read.
	 */
	private double ParseToDouble(DataInputStream in) {
		int count = 8;
		int[] value = new int[count];

		try {
			for (int j = 0; j < count; j++)
				value[j] = in.readUnsignedByte();
		} catch (Exception ex) {
			return (-1.0);
		}

		double mantisse = (value[0] / Math.pow(16, 13)
				+ value[1] / Math.pow(16, 11) + value[2] / Math.pow(16, 9)
				+ value[3] / Math.pow(16, 7) + value[4] / Math.pow(16, 5)
				+ value[5] / Math.pow(16, 3) + (value[6] % 16) / 16.0);
		int vorzeichen;
		if (value[7] > 128) vorzeichen = -1;
		else vorzeichen = 1;

		int exponent = (value[7] % 128) * 16 + (value[6] / 16) - 1023;

		return vorzeichen * (1.0 + mantisse) * Math.pow(2.0, exponent);

	}

	private String ParseToString(DataInputStream in, int length) {
		char[] value = new char[length];
		
		try {
			for (int j = 0; j < length; j++)
				value[j] = (char) in.readUnsignedByte();
		} catch (Exception e) {}
		
		return new String(value);
	}
	
	/**
	 * With 10 km cells: ceil(408000/10000) = 41 cells in Y and ceil(280000/10000) = 28 in X. The
	 * cell is shrunk only if a dimension comes out zero.
	 */
	private void DimensionGrid() {
		SIZERECTANGLE = 10000.0;
		
		/* The grid is defined in the LV03 reference frame. The post spacing is equal to 10 km 
		in both directions. Eastward, the minimum is 460 km and the maximum is 868 km. Northward, 
		the minimum is 42 km and the maximum is 322 km. The grid is used to constrain to very 
		reasonable values a possible spatial index of all triangles (see algorithm below). This 
		index makes it possible to search for the triangle that contains the post. */
		
		while (true) {
			m_DIMY = (int) Math.ceil((MAXY - MINY) / SIZERECTANGLE);
			m_DIMX = (int) Math.ceil((MAXX - MINX) / SIZERECTANGLE);
			if (m_DIMY != 0 && m_DIMX != 0)
				break;
			SIZERECTANGLE = SIZERECTANGLE / 10.0;
		}
	}

	// Compute the grid position of LV95 coordinates.
	// The grid is defined in LV03, so its origin is shifted by the false easting and northing.
	private double[] GridPosLV95(double[] coordinates) {
		// E.g. E = 2600000 gives (2600000 - 2460000) / 10000 = 14.0, which is column 14.
		double miny = MINY + EASTFALSING;
		double minx = MINX + NORTHFALSING;
		double[] gridyx = new double[2];
		
		gridyx[0] = (coordinates[0]  - miny) / SIZERECTANGLE;
		gridyx[1] = (coordinates[1] - minx) / SIZERECTANGLE;
		
		return gridyx;
	}

	private double[] GridPosLV03(double[] coordinates) {
		double[] gridyx = new double[2];		
		
		gridyx[0] = (coordinates[0] - MINY) / SIZERECTANGLE;
		gridyx[1] = (coordinates[1] - MINX) / SIZERECTANGLE;
		return gridyx;
	}

	public boolean CheckBorderLV95(double[] coordinates) {
		// Rectangle 
		double miny = MINY + EASTFALSING;
		double minx = MINX + NORTHFALSING;
		double maxy = MAXY + EASTFALSING;
		double maxx = MAXX + NORTHFALSING;
		
		if (coordinates[0] >= miny && coordinates[1] >= minx && coordinates[0] <= maxy && coordinates[1] <= maxx)
			return true;
		
		return false;
	}

	
	public boolean CheckBorderLV03(double[] coordinates) {

		if( coordinates[0] >= MINY && coordinates[1]>= MINX && coordinates[0] <= MAXY && coordinates[1] <= MAXX)
			return true;

		return false;
	}
	
	// LV03 bounding box relative to the LV03 origin (600 km, 200 km)
	public boolean CheckBorderLV03ZI(double[] coordinates) {
		// The LV03 box minus 600000 and 200000, e.g. 460000 - 600000 = -140000.
		double minyzi = -140000;
		double minxzi = -158000;
		double maxyzi = 268000 ;
		double maxxzi = 122000;
		
		if( coordinates[0] >= minyzi && coordinates[1]>= minxzi && coordinates[0] <= maxyzi && coordinates[1] <= maxxzi)
			return true;
		return false;
	}


	// Localization of the reference triangle: the integer grid cell is obtained with FLOOR.
	// Each cell of the 10x10 km spatial index lists the indices of the relevant triangles,
	// which yields a short list of candidates. A candidate contains the point when the
	// double areas of its three sub-triangles formed with the point are all non-negative.
	
	private int ApproximateSearchLV95( double[] Cordgrd, double[] coordinates) {
		// Cordgrd[0] is the easting cell and selects the second index; the index is [x][y].
		int igridy = (int) Math.floor(Cordgrd[0]);
		int igridx = (int) Math.floor(Cordgrd[1]);
		if (igridx == m_DIMX) igridx = m_DIMX - 1; // the north border lies in the last row

		if (m_spatialindex[igridx][igridy].indextriangle == null) {
			return ERRORCODE;
		}

		for (int i = 0; i < m_spatialindex[igridx][igridy].indextriangle.length; i++) {
			// The first candidate that passes is used. On a shared edge or vertex, the earlier
			// entry in the cell's list wins.
			if (FindTriangleLV95(coordinates, m_alltriangle[m_spatialindex[igridx][igridy].indextriangle[i]]) == true)
				return m_spatialindex[igridx][igridy].indextriangle[i];
		}

		return ERRORCODE;
	}

	private int ApproximateSearchLV03( double[] Cordgrd, double[] coordinates) {
		int igridy = (int) Math.floor(Cordgrd[0]);
		int igridx = (int) Math.floor(Cordgrd[1]);
		if (igridx == m_DIMX) igridx = m_DIMX - 1; // the north border lies in the last row

		if (m_spatialindex[igridx][igridy].indextriangle == null) {
			return ERRORCODE;
		}

		for (int i = 0; i < m_spatialindex[igridx][igridy].indextriangle.length; i++) {
			if (FindTriangleLV03(coordinates, m_alltriangle[m_spatialindex[igridx][igridy].indextriangle[i]]) == true) {
				return m_spatialindex[igridx][igridy].indextriangle[i];
			}
		}
		return ERRORCODE;
	}

	
private boolean FindTriangleLV95( double[] coordinates, Triangle triangle) {
		
		// Get the coordinates of the three vertex of the triangle
		double Y195 = triangle.YG1; double Y295 = triangle.YG2; double Y395 = triangle.YG3; 
	    double X195 = triangle.XG1; double X295 = triangle.XG2; double X395 = triangle.XG3; 
		
		// Calculate the double area of each sub-triangle formed by the point
		// and two vertices of the triangle 
		m_surf[0] = coordinates[1] * (Y395 - Y295) + X295 * (coordinates[0] - Y395) + X395 * (Y295 - coordinates[0]);
		m_surf[1] = coordinates[1] * (Y195 - Y395) + X395 * (coordinates[0] - Y195) + X195 * (Y395 - coordinates[0]);
		m_surf[2] = coordinates[1] * (Y295 - Y195) + X195 * (coordinates[0] - Y295) + X295 * (Y195 - coordinates[0]);

		// If each area is non-negative then the reference triangle is found. 
		// Otherwise, continue the search
		if (m_surf[0] >= 0 && m_surf[1] >= 0 && m_surf[2] >= 0) return true;
		
		return false;
	}

private boolean FindTriangleLV03( double[] coordinates, Triangle triangle) {
	
	// Get the coordinates of the three vertex of the triangle
	double Y103 = triangle.YL1; double Y203 = triangle.YL2; double Y303 = triangle.YL3; 
    double X103 = triangle.XL1; double X203 = triangle.XL2; double X303 = triangle.XL3; 
	
	// Calculate the double area of each sub-triangle formed by the point
	// and two vertices of the triangle 
	m_surf[0] = coordinates[1] * (Y303 - Y203) + X203 * (coordinates[0] - Y303) + X303 * (Y203 - coordinates[0]);
	m_surf[1] = coordinates[1] * (Y103 - Y303) + X303 * (coordinates[0] - Y103) + X103 * (Y303 - coordinates[0]);
	m_surf[2] = coordinates[1] * (Y203 - Y103) + X103 * (coordinates[0] - Y203) + X203 * (Y103 - coordinates[0]);

	// If each area is non-negative then the reference triangle is found. 
	// Otherwise, continue the search
	if (m_surf[0] >= 0 && m_surf[1] >= 0 && m_surf[2] >= 0) return true;
	
	return false;

}

// Calculate the LV03 coordinates
private double[] PerformFineltraLV95toLV03( double[] coordinates, Triangle triangle) {

	double Y103 = triangle.YL1; double Y203 = triangle.YL2; double Y303 = triangle.YL3; 
	double X103 = triangle.XL1; double X203 = triangle.XL2; double X303 = triangle.XL3; 

	// Barycentric weights: m_surf[k] is twice the area opposite vertex k+1, so dividing by their
	// sum gives weights adding to 1. E.g. at vertex 1, m_surf is (2A, 0, 0) and the result is
	// exactly YL1.
	coordinates[0] = (Y103 * m_surf[0] + (Y203 * m_surf[1]) + Y303 * m_surf[2]) / (m_surf[0] + m_surf[1] + m_surf[2]);
	coordinates[1] = (X103 * m_surf[0] + (X203 * m_surf[1]) + X303 * m_surf[2]) / (m_surf[0] + m_surf[1] + m_surf[2]);

	return(coordinates);
}

// Calculate the LV95 coordinates
private double[] PerformFineltraLV03toLV95( double[] coordinates, Triangle triangle) {

	double Y195 = triangle.YG1; double Y295 = triangle.YG2; double Y395 = triangle.YG3; 
	double X195 = triangle.XG1; double X295 = triangle.XG2; double X395 = triangle.XG3; 

	// Same weights, taken from the LV03 test, applied to the LV95 vertices.
	coordinates[0] =(Y195 * m_surf[0] + (Y295 * m_surf[1]) + Y395 * m_surf[2]) / (m_surf[0] + m_surf[1] + m_surf[2]);
	coordinates[1] =(X195 * m_surf[0] + (X295 * m_surf[1]) + X395 * m_surf[2]) / (m_surf[0] + m_surf[1] + m_surf[2]);
	
return(coordinates);
}


}
