/*
 * Loads the bundled license resource once and caches whether it took effect, so later calls just
 * return the cached flag.
 */
package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.License;
import com.lanvebex.catrgn.pervasive.log.Logger;

public class AsposeLicense {
	
	static Boolean isLicensed = null;
	static Exception failure = null;

	public synchronized static boolean checkLicense() {
		if (isLicensed == null) {
			try {
				License license = new License();
				license.setLicense(AsposeConvert.class.getResourceAsStream("Aspose.Words.lic"));
				isLicensed = license.isLicensed();
			} catch (Exception e) {
			    Logger.error("Failed to set Aspose Words License", e);
			    failure = e;
			    // Caching false means a failed load is not retried on later calls.
			    return isLicensed = false;
			}
		}
		return isLicensed;
	}

}
