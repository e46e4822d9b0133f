package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.report.adapter.model.docbook.PaperSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that represents a single page at a given level.
 * 
 */
public class WordPage {

	/**
	 * The list of <em>ISO 216</em> compatible paper sizes in <code>Microsoft Word</code>.
	 */
	public static final PaperSize[] COMPATIBLE_PAPERSIZES = {
		PaperSize.A6, PaperSize.A5,	PaperSize.A4, PaperSize.A3};
	
	/**
	 * Returns a new {@link WordPage} that has been turned from the given one (width and height have been swapped.)
	 * 
	 * @param base
	 * 		the WordPage to turn.
	 * @return
	 * 		the turned version.
	 */
	public static WordPage buildTurnedPage(WordPage base) {
		// The constructor reads size as {height, width}, so passing {width, height} swaps them.
		// The margins rotate as well: the new bottom is the old left, the new left is the old top,
		// the new right is the old bottom, and the new top is the old right.
		return new WordPage(
			new int[] { base.getWidth(), base.getHeight() }, 
			new int[] { base.getMarginLeft(), base.getMarginTop(), base.getMarginBottom(), base.getMarginRight() });
	}

	/**
	 * Returns a list of compatible paper sizes given the minimum and maximum values.
	 * <ul>
	 * <li><code>minimum</code> is always the first element of the list.</li>
	 * <li><code>maximum</code> is included in the list if compatible.</li>
	 * </ul>
	 * 
	 * @param minimum
	 * 		the minimum value.
	 * @param maximum
	 * 		the maximum value.
	 * @return
	 * 		a non empty {@link List} of {@link PaperSize} values.
	 */
	public static List<PaperSize> getCompatiblePaperSizes(final PaperSize minimum, final PaperSize maximum) {
		// The minimum is added even when it is not in COMPATIBLE_PAPERSIZES. The strict comparison
		// below keeps it from appearing twice.
		List<PaperSize> papers = new ArrayList<PaperSize>(Arrays.asList(minimum));
		// The result follows array order. If maximum is below minimum, only the minimum is
		// returned.
		for(PaperSize current : COMPATIBLE_PAPERSIZES) {
			if((current.compareTo(minimum)>0) && (current.compareTo(maximum)<=0)) {
				papers.add(current);
			}
		}
		return papers;
	}

	/**
	 * The page height.
	 */
	private final int height;

	/**
	 * The size of the bottom margin.
	 */
	private final int marginBottom;

	/**
	 * The size of the left margin.
	 */
	private final int marginLeft;

	/**
	 * The size of the right margin.
	 */
	private final int marginRight;

	/**
	 * The size of the top margin.
	 */
	private final int marginTop;

	/**
	 * The page width.
	 */
	private final int width;

	/**
	 * Creates a new page of the given size and margins.
	 * 
	 * @param size
	 *            the page size, as follows: &lt;height&gt;,&lt;width&gt;.
	 * @param margins
	 *            the page margins, as follows: &lt;bottom&gt;, &lt;left&gt;, &lt;right&gt;, &lt;top&gt;.
	 */
	public WordPage(final int[] size, final int[] margins) {
		super();

		// The order differs from getAvailableSpace, which returns {width, height}. getMargins,
		// however, returns the same order this constructor reads.
		this.height = size[0];
		this.width = size[1];
		this.marginBottom = margins[0];
		this.marginLeft = margins[1];
		this.marginRight = margins[2];
		this.marginTop = margins[3];
	}

	/**
	 * Gets the available height, taking into account the vertical margins.
	 * 
	 * @return
	 * 		the available height.
	 */
	public int getAvailableHeight() {
		// There is no clamping. Height 1000 with bottom 100 and top 150 gives 750, and margins
		// larger than the page give a negative value.
		return this.height - this.marginBottom - this.marginTop;
	}

	/**
	 * Gets the available area, taking into account the margins.
	 *
	 * @return
	 * 		the available area.
	 */
	public int[] getAvailableSpace() {
		return new int[] { getAvailableWidth(), getAvailableHeight() };
	}

	/**
	 * Gets the available width, taking into account the horizontal margins.
	 * 
	 * @return
	 * 		the available width.
	 */
	public int getAvailableWidth() {
		return this.width - this.marginLeft - this.marginRight;
	}

	/**
	 * Gets the page height.
	 * 
	 * @return
	 * 		the page height.
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Gets the size of the bottom margin.
	 * 
	 * @return
	 * 		the size of the bottom margin.
	 */
	public int getMarginBottom() {
		return this.marginBottom;
	}

	/**
	 * Gets the size of the left margin.
	 * 
	 * @return
	 * 		the size of the left margin.
	 */
	public int getMarginLeft() {
		return this.marginLeft;
	}

	/**
	 * Gets the size of the right margin.
	 * 
	 * @return
	 * 		the size of the right margin.
	 */
	public int getMarginRight() {
		return this.marginRight;
	}

	/**
	 * Gets the size of the top margin.
	 * 
	 * @return
	 * 		the size of the top margin.
	 */
	public int getMarginTop() {
		return this.marginTop;
	}

	/**
	 * Gets the page margins.
	 * 
	 * @return
	 * 		the page margins.
	 */
	public int[] getMargins() {
		return new int[] { this.marginBottom, this.marginLeft, this.marginRight, this.marginTop };
	}

	/**
	 * Gets the page horizontal and vertical margins.
	 * 
	 * @return
	 * 		the horizontal and vertical margins of the page (horizontal being the sum of the left and right margins, vertical for top and bottom ones).
	 */
	public int[] getWholeMargins() {
		return new int[] { this.marginLeft + this.marginRight, this.marginBottom + this.marginTop };
	}

	/**
	 * Gets the page width.
	 * 
	 * @return
	 * 		the page width.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Returns <code>true</code> if the page is in landscape orientation.
	 * 
	 * @return
	 * 		<code>true</code> if the page is in landscape orientation.
	 */
	public boolean isLandscape() {
		// A square page is neither landscape nor portrait.
		return this.width>this.height;
	}

	/**
	 * Returns <code>true</code> if the page is in portrait orientation.
	 * 
	 * @return
	 * 		<code>true</code> if the page is in portrait orientation.
	 */
	public boolean isPortrait() {
		return this.height>this.width;
	}
	
	/**
	 * Returns the paper size associated with this page.
	 * 
	 * @see {@link PaperSize}
	 * @return
	 * 		the paper size.
	 */
	public PaperSize getPaperSize() {
		// PaperSize takes width first, the reverse of this class's size array.
		return new PaperSize(width, height);
	}

}
