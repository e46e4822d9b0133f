// Stand-in for the document converter's licence (com.aspose.words.License), a product that is not
// served. No licence is shipped: a missing licence stream is refused with an exception, and a
// stream that is given is not a licence this stand-in can verify, so it stays unlicensed.
package com.aspose.words;

import java.io.InputStream;

public class License {
	private boolean licensed = false;

	public void setLicense(InputStream stream) throws Exception {
		if (stream == null)
			throw new IllegalStateException("Cannot find license");
		licensed = false;
	}

	public boolean isLicensed() {
		return licensed;
	}
}
