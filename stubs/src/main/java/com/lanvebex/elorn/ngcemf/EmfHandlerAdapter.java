// Stand-in for the graphics library's EMF support (com.lanvebex.elorn.ngcemf): receives the
// records EmfReader reads; every method does nothing unless overridden.
package com.lanvebex.elorn.ngcemf;

public class EmfHandlerAdapter {
	public void header(EmfHeader header) {
	}

	/** Any record other than the header; data holds the record after its type and size. */
	public void record(int type, byte[] data) {
	}
}
