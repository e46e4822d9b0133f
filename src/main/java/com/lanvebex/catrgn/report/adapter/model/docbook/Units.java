package com.lanvebex.catrgn.report.adapter.model.docbook;

/**  Tools for dealing with DocBook units */

abstract public class Units
{
	/** Return a length in points from a length in twips as well as vice versa */
	
	static public final int EMUS_PER_TWIP=635;
	/**
	 * One point is 20 twips, so 12pt gives 240 twips and 240 twips gives 12.0 points.
	 */
	static public final int TWIPS_PER_POINT=20;
	
	static public float pointsOfTwips(int twips) {
		return twips/(float)TWIPS_PER_POINT;
	}
	
	static public int emusOfTwips(int sizeInTwips) {
		return sizeInTwips*EMUS_PER_TWIP;
	}
	
	static public int twipsOfPoints(float points) {
		// Truncates toward zero, so 10.04pt gives 200 twips, not 201.
		return (int)(points*TWIPS_PER_POINT);
	}
	
	static public int twipsOfEmus(int emus) {
		// Integer division drops any remainder, so 1270 EMUs give 2 twips and 1000 EMUs give 1.
		return emus/EMUS_PER_TWIP;
	}
	
	/**
	 * Accepts only a "pt" suffix, e.g. "12pt" gives 240; any other unit throws RuntimeException.
	 */
	static public int twipsOf(String lengthDB) {
		if(lengthDB.endsWith("pt")) return twipsOfPoints(Float.parseFloat(lengthDB.substring(0,lengthDB.length()-2)));
		else throw new RuntimeException(String.format("Failed to decode %s as twips",lengthDB));
	}
}
