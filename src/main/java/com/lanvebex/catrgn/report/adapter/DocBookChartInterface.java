package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.report.charts.ReportChartException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * To be implemented by any DocBook adapter that may output charts
 */
public interface DocBookChartInterface extends DocBookTableInterface {
	
	/**
	 * Format names accepted as pictureType by writePicture.
	 */
	public static final String FORMAT_PNG = "png";
	public static final String FORMAT_BMP = "bmp";
	
	/**
	 * Tells whether this adapter can render the given chart style.
	 */
	public boolean isCompatibleChartStyle(String chartStyle);

	public boolean isChartAvailable();

	/**
	 * Output the chart picture in the given format to the given output stream
	 */
	public void writePicture(OutputStream os, String pictureType);

	/**
	 * Returns the chart as vector graphics rather than a raster picture.
	 */
	public ImageUtil.VgPict<?> getVectorGraphics() throws ReportChartException, IOException;

}
