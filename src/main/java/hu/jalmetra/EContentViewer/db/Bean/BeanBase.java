/*
 * Gives beans a copy via clone(), returning null if cloning throws.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import android.util.Log;

public class BeanBase {

	public Object copy() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("BeanBase", "", e);
		}
		return null;
	}
	
}
