/*
 * Lets each media kind hand itself to its matching DocBookInterface method.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public interface MediaObject {
	void putMediaData(DocBookInterface dbi) throws IOException;
}
