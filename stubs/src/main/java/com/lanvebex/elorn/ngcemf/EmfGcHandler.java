// Stand-in for the graphics library's EMF player (com.lanvebex.elorn.ngcemf). No served package
// renders EMF drawing records, so this plain stand-in paints the picture's frame (its header
// bounds) blank on the context and ignores the drawing records.
package com.lanvebex.elorn.ngcemf;

import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.ImageResolver;

public class EmfGcHandler extends EmfHandlerAdapter {
	final Gc gc;
	final ImageResolver resolver;

	public EmfGcHandler(Gc gc, ImageResolver resolver) {
		this.gc = gc;
		this.resolver = resolver;
	}

	@Override
	public void header(EmfHeader header) {
		gc.beginPath();
		gc.rect(header.bounds[0], header.bounds[1], header.bounds[2] - header.bounds[0], header.bounds[3] - header.bounds[1]);
		gc.fill(0xFFFFFF);
	}
}
