package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.elorn.geometry.Transformation;

import java.io.IOException;

/**
 * The Class XrefLayerHandler handler for mediaobject xref layer..
 */
public abstract class XrefLayerHandler
{
	
	/** The layer. */
	public final XrefLayer layer;
	
	/** The matrix. */
	private float[] matrix;

	/**
	 * Instantiates a new xref layer handler.
	 *
	 * @param target the target
	 * @param layer the layer
	 */
	public XrefLayerHandler(final TargetExtent target, final XrefLayer layer)
	{
		float[] source = new float[4];
		source[0] = layer.viewBox[0];
		source[1] = layer.viewBox[1];
		source[2] = layer.viewBox[2] + layer.viewBox[0];
		source[3] = layer.viewBox[3] + layer.viewBox[1];
		
		float[] destination = new float[4];
		destination[0] = 0;
		destination[1] = 0;
		destination[2] = target.twipsWidth;
		destination[3] = target.twipsHeight;
		
		this.layer = layer;
		this.matrix = Transformation.create(source, destination);
	}

	/**
	 * Start.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public abstract void start() throws IOException;

	/**
	 * Generate.
	 *
	 * @param item the item
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected abstract void generate(Anchor item) throws IOException;

	/**
	 * Generate.
	 *
	 * @param item the item
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected abstract void generate(TextArea item) throws IOException;

	/**
	 * Generate.
	 *
	 * @param item the item
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected abstract void generate(Hyperlink item) throws IOException;
	
	/**
	 * End.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public abstract void end() throws IOException;

	/**
	 * Transform.
	 *
	 * @param sourceToTransform the source to transform
	 * @return the float[]
	 */
	protected float[] transform(float[] sourceToTransform)
	{
		// Takes an (x, y, width, height) rectangle, converts it to corners, maps both corners, and
		// converts the result back to (x, y, width, height) in twips.
		float[] source = new float[4];
		
		source[0] = sourceToTransform[0];
		source[1] = sourceToTransform[1];
		source[2] = sourceToTransform[2] + sourceToTransform[0];
		source[3] = sourceToTransform[3] + sourceToTransform[1];
		
		float[] target = new float[4];
		target[0] = 0;
		target[1] = 0;
		target[2] = 0;
		target[3] = 0;
		Transformation.transform(this.matrix, source, target);
		
		target[2] = target[2] - target[0];
		target[3] = target[3] - target[1];
		
		return target;
	}
	
	/**
	 * Gets the hyperlink position.
	 *
	 * @param hyperlink the hyperlink
	 * @return the hyperlink position
	 */
	protected float[] getHyperlinkRectangle(Hyperlink hyperlink)
	{
		float[] result;
		switch(hyperlink.shape)
		{
			case Rectangle:
			{
				result = transform(hyperlink.points);
				break;
			}
			case Polyline:
			case Polygon:
			{
				// In this case the names are swapped: width and height hold the minimum x and y,
				// while x and y hold the maximum. The result is the bounding box, passed on as
				// (minX, minY, maxX - minX, maxY - minY).
				float x = hyperlink.points[0];
				float y = hyperlink.points[1];
				float width = hyperlink.points[0];
				float height = hyperlink.points[1];
				
				// points are stored as (x, y) pairs
				for(int i = 3; i < hyperlink.points.length; i += 2)
				{
					if(hyperlink.points[i - 1] < width)
					{
						width = hyperlink.points[i - 1];
					}
					else if(hyperlink.points[i - 1] > x)
					{
						x = hyperlink.points[i - 1];
					}
					
					if(hyperlink.points[i] < height)
					{
						height = hyperlink.points[i];
					}
					else if(hyperlink.points[i] > y)
					{
						y = hyperlink.points[i];
					}
				}
				
				result = transform(new float[]{width, height, x - width, y - height});
				break;
			}
			default:
			{
					throw new IllegalArgumentException("The '" + hyperlink.shape + " shape is unknown.");
			}
		}
		
		return result;
	}
	
	/**
	 * Prints the points.
	 *
	 * @param point the point
	 * @return the string
	 */
	protected String printPoints(float point)
	{
		// Dividing by 20 turns twips into points; 20 twips make one point, so 240 gives "12.0".
		return String.valueOf(point / 20.0f);
	}
}
