/*
 * Implemented by pages that can be given a Location to store.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

public interface LocationBased {
	
	public void setLocation(Location location);

}
