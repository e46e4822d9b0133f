package com.lanvebex.catrgn.literals;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * English month and day names used to format and read dates. Months are indexed from 0 for
 * January, as Calendar.MONTH; days from 0 for Sunday, as Calendar.DAY_OF_WEEK - 1.
 */
public class DateLiterals {

	static final DateFormatSymbols SYMBOLS = DateFormatSymbols.getInstance(Locale.ENGLISH);

	/**
	 * getMonths returns 13 entries, the last for a thirteenth month, so only the first 12 are
	 * kept.
	 */
	public static final String[] MONTHS_LONG = Arrays.copyOf(SYMBOLS.getMonths(), 12);
	public static final String[] MONTHS_SHORT = Arrays.copyOf(SYMBOLS.getShortMonths(), 12);
	/**
	 * getWeekdays is indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7), and slot 0 holds no
	 * day. Copying 1 to 8 gives 7 names with Sunday at 0.
	 */
	public static final String[] DAYS_LONG = Arrays.copyOfRange(SYMBOLS.getWeekdays(), 1, 8);
	public static final String[] DAYS_SHORT = Arrays.copyOfRange(SYMBOLS.getShortWeekdays(), 1, 8);
	/** The first two letters of each day name, such as "Su" and "Mo". */
	public static final String[] DAYS_VERYSHORT = Arrays.stream(DAYS_SHORT).map(s -> s.substring(0, 2)).toArray(String[]::new);

	/**
	 * An index outside 0 to 11 throws ArrayIndexOutOfBoundsException. The day methods below take 0
	 * to 6.
	 */
	public static String monthLong(int month) {
		return MONTHS_LONG[month];
	}

	public static String monthShort(int month) {
		return MONTHS_SHORT[month];
	}

	public static String dayLong(int day) {
		return DAYS_LONG[day];
	}

	public static String dayShort(int day) {
		return DAYS_SHORT[day];
	}

	public static String dayVeryShort(int day) {
		return DAYS_VERYSHORT[day];
	}
}
