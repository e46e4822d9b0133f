package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps section numbering, with one counter for each open section level.
 */
public class GenUtils {


	/**
	 * Stack of section numbering. Last value in list is the last created
	 * section. Before the first section is started, there is only one element in
	 * the list which is zero.
	 **/
	public ArrayList<Integer> sectionLevel = new ArrayList<>();

	public GenUtils() {
		sectionLevel.add(0);
	}

	public void sectionStart() {
		// Increments the count of the current level and pushes a new zeroed level for the
		// children; after two starts the list is [1,1,0].
		sectionLevel.add(ListUtil.pop(sectionLevel) + 1);
		sectionLevel.add(0);
	}

	public void sectionEnd() {
		// Drops the child level; the parent counter keeps its value, so the next sibling gets the
		// next number.
		ListUtil.pop(sectionLevel);

	}

	public int sectionDepth() {
		return sectionLevel.size() - 1;
	}

	public String sectionNumbering() {


		return appendSectionNumbering(new StringBuilder(10)).toString();
	}
	
	public Appendable appendSectionNumbering(Appendable appendable) {

		try {
			for (int i = 0; i < sectionLevel.size(); i++) {

				int tmp = sectionLevel.get(i);
				// A zero level, such as the trailing child level, prints a space; [2,1,0] gives
				// "2.1. ".
				if (tmp > 0) {
					appendable.append(Integer.toString(tmp));
					appendable.append('.');
				} else {
					appendable.append(' ');

				}

			}
			return appendable;
		} catch (IOException e) {
			// IOException is wrapped so that callers of this method do not have to declare it.
			throw new RuntimeException(e);
		}
	}

}
