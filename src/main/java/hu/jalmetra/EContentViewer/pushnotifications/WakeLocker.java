/*
 * Declares one static PowerManager wake lock field and no methods.
 */
package hu.jalmetra.EContentViewer.pushnotifications;

import android.os.PowerManager;

public abstract class WakeLocker {
     private static PowerManager.WakeLock wakeLock;
}
