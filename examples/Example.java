import com.mivimex.geodesy.chgeo2004_lib.Chgeo2004;
import com.mivimex.geodesy.fineltra_lib.Fineltra;
import com.mivimex.geodesy.gpsref_lib.Gpsref;
import com.mivimex.geodesy.gpsref_lib.IGpsref.GpsrefTransformation;

/**
 * One LV95 point with an orthometric height, taken to LV03, to an ellipsoidal height and to
 * ETRF93 degrees. Run: java -cp target/geodesy-1.0.0.jar examples/Example.java
 */
public class Example {
	public static void main(String[] args) {
		double[] lv95 = new double[] { 2707000.1246, 1102000.2972, 500.0 };

		// Fineltra and Chgeo2004 may write into the array they are given, so each gets a copy.
		double[] lv03 = new Fineltra().ComputeFineltra(lv95.clone(), false);
		double[] ellipsoidal = new Chgeo2004().ComputeGeoid(lv95.clone(), true);
		double[] etrf93 = new Gpsref().ComputeGpsref(lv95, GpsrefTransformation.LV95_to_ETRF93_deg);

		System.out.printf("LV03: E %.3f N %.3f%n", lv03[0], lv03[1]);
		System.out.printf("Ellipsoidal height: %.3f m%n", ellipsoidal[2]);
		System.out.printf("ETRF93: lon %.7f lat %.7f%n", etrf93[0], etrf93[1]);
	}
}
