package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.pervasive.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.db.ObjectWithSelect;
import matrix.util.StringList;

/**
 * Util methods for matrix history.
 */
@SuppressWarnings("nls")
public class MatrixHistoryUtil {

	/**
	 * Returns last modification time.
	 * Normally, history contains modification events. Even MATRIX allows us to know date/time of these events,
	 * we use actual events to decide which events to take into account: events related to locking
	 * (lock, unlock, checkout, reserve, unreserve) are skipped.
	 * @param objSel modeler object
	 * @return date time.
	 */
	public static String getLastModificationTime(ObjectWithSelect objSel) {
		// The regular time format is used. The only difference from the generic variant is which
		// history time selectable is read.
		return getLastModification(
				objSel.getSelectData("physicalid"), 
				objSel.getSelectDataList("history"), 
				objSel.getSelectDataList("history.time"));
	}

	public static String getLastModificationTimeGeneric(ObjectWithSelect objSel) {
		return getLastModification(
				objSel.getSelectData("physicalid"), 
				objSel.getSelectDataList("history"), 
				objSel.getSelectDataList("history.time.generic"));
	}

	/**
	 * Parses M1-like date.
	 * There is no locale usage here.
	 * @param m1Time M1 date/time.
	 * @return date.
	 * @throws ParseException if cannot parse the string.
	 */
	public static Date parseGenericM1Date(String m1Time) throws ParseException {
		// A new formatter is made on each call, because SimpleDateFormat is not safe to share
		// between threads. The expected input looks like "2020/01/31@13:45:00:GMT".
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:z");
		return df.parse(m1Time);
	}

	/**
	 * Gets last modification time.
	 * This method should perform close to O(N), where N is the number of events.
	 * @param physicalid Matrix ID of object to be queried.
	 * @param events StringList representing event queue.
	 * @param times StringList representing events time.
	 * @return last modification date/time.
	 */
	public static String getLastModification(String physicalid, StringList events, StringList times) {
		// A size mismatch is only logged. Scanning then uses the shorter of the two lists.
		if (events.size() != times.size()) {
			Logger.warn("Difference between history events size {} and history times size {} for {}", new Object[] {events.size(), times.size(), physicalid});
		}
		// The scan runs from the newest event backward, so the first match is the latest one and
		// the loop stops there.
		for (int i = Math.min(events.size(), times.size()) - 1; i >= 0; i--) {
			String akt = events.get(i);
			// The match is case-insensitive and needs at least one character after the keyword. A
			// bare "lock" with nothing after it therefore counts as a modification.
			if (!akt.matches("^(?i)(?:lock|unlock|checkout|reserve|unreserve).+")) {
				return times.get(i);
			}
		}
		// Here, empty time means unmodified.
		return "";
	}

}
