package hu.jalmetra.EContentViewer.Util;

import android.location.Location;
import android.location.LocationManager;

/**
 * <p>A helyzetkezelést segítő osztály.</p>
 */
public class LocationHelper {
	/**
	 * 120000 milliseconds, the age gap beyond which the time difference alone decides.
	 */
	public static final int TWO_MINUTES = 1000 * 60 * 2;
	
	private LocationManager mLocationManager = null;
	
	/**
	 * Konstruktó, egy LocationManager példányt vár paraméterül
	 *  
	 * @param locationManager a hely lekéréséhez használt LocationManager példány
	 */
	public LocationHelper(LocationManager locationManager){
		this.mLocationManager = locationManager;
	}

	/**
	 * A paraméterül kapott helykoordinátákat hasonlítja össze.
	 * 
	 * @param location      a felülbírálandó koordinátái
	 * @param currentBestLocation   az aktuális koordináták
	 * @return                      jobb-e az új koordináta az aktuálisnál
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // Any fix beats having none. The new location itself must not be null, because it is
	    // dereferenced below.
	    if (currentBestLocation == null) {
	        // Ha nincs összehasonlítási alap, vehetjük bármelyik értéket
	        return true;
	    }

	    // Majd a  koordináta-lekérés időszükséglete alapján becsülünk
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    // Ha sokkal újabb koordináta, akkor azt vesszük
	    if (isSignificantlyNewer) {
	        return true;
	    // Ha sokkal régebbi, akkor az aktuális érték marad
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Általánosan is kiértékeljük az eltérést
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // A fix more than 200 meters less accurate is rejected even from the same provider.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    // Meg kell nézni melyik információs forrásból jött a koordináta.
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());

	    // Ha pontosabb értéket kaptunk ezt vesszük fel
	    if (isMoreAccurate) {
	        // A more accurate fix wins even if it is up to two minutes older.
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        // Ha újabb és nem pontatlanabb, akkor ezt az értéket is elfogadjuk
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        // Megnézzük, hogy ugyanabból az információs források érkezett az érték
	        return true;
	    }
	    // Reached when the new fix is older, or less accurate and not from the same provider.
	    return false;
	}
	
	/**
	 * Megadja, hogy a két információs forrás azonos-e (null értékeket is kezelve).
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same provider.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
}
