/*
 * Callback through which UnpackBundleTask reports whether unpacking succeeded.
 */
package com.gardano.matemate.bundle;

public interface BundleUnpackListener {

	public void onBundleUnpacked(boolean success);

}
