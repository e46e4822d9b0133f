/*
 * Turns CSS property changes into open and close operations on formatting elements. CssHandler
 * reports each change to the inner listener, which maps it to a simple flag, a color, a highlight
 * or a font on the top State; these edits only queue elements in formatsToOpen and formatsToClose.
 * applyFormats then replays the queues through the callbacks against the formats stack of open
 * elements. save pushes a child State and restore pops it, queuing the popped state's really added
 * elements for closing, so formatting set inside a saved range does not leak past it.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.FormattingElement;
import com.lanvebex.catrgn.richText.html.css.ChangeListener;
import com.lanvebex.catrgn.richText.html.css.CssColor;
import com.lanvebex.catrgn.richText.html.css.CssConstants;
import com.lanvebex.catrgn.richText.html.css.CssHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Functional class that handles aggregation of changed properties to convert them into formatting changes.
 * Because it manages formatting inner tags, it encapsulates these details via new State objects pushed upon attribute save to allow restoration without leaks when leaving the attribute range.
 * 
 * @see CssHandler
 * @see State
 */
public class FormattingHandler {
	/**
	 * Read once at class load, and only the exact value "1" turns it on; then every non-monospace
	 * family keeps its font, not only symbol fonts.
	 */
	public static final boolean PRESERVE_ALL_FONTS = "1".equals(System.getenv("RGN_PRESERVE_ALL_HTML_FONTS"));
	
	/**
	 * A family keeps its font when any one of its names is in this set, compared by exact string
	 * equality.
	 */
	public static final Set<String> SYMBOL_FONTS = new HashSet<>(Arrays.asList("Symbol","Wingdings","Wingdings 2","Wingdings 3","Webdings"));
	
	/**
	 * Bridges CssHandler callbacks to the State stack; each case reads the new value from
	 * cssHandler.current() rather than from newOne, and only text decoration also uses oldOne.
	 */
	private final class HtmlChangeListener implements ChangeListener {
		@Override
		public void saveProperties() {
			// The child copies the parent's expected and initial values, so the formatting in
			// force is inherited without queuing anything.
			State previous = stateStack;
			stateStack = new State(previous);
		}
		@Override
		public void restoredProperties() {
			State restored = stateStack;
			stateStack = stateStack.parent;
			// restore closing formats by restored than by init ones
			formatsToClose.addAll(restored.formatsReallyAdded);
			// Elements still in formats that the popped state recorded as really removed are
			// queued to open again, in formats order.
			if (!restored.formatsReallyRemoved.isEmpty()) {
				for (FormattingElement fe: formats) if (restored.formatsReallyRemoved.contains(fe)) formatsToOpen.add(fe);
			}
		}
		@Override
		public void changedProperty(CssConstants.Change which, Object oldOne, Object newOne) {
			switch(which) {
			case Color:
				current().setColor(cssHandler.current().color.get());
				break;
			case BackgroundColor:
				current().setHighlight(cssHandler.current().backgroundColor.get());
				break;
			case FontFamily: {
					List<String> family = cssHandler.current().fontFamily.get();
					// A monospace family sets flag 64 (literal) and breaks before the font step,
					// leaving any font tag untouched; otherwise literal is cleared, and an empty
					// list makes isOpenRequired false, so setFont then only closes a font tag.
					if (HtmlHandler.isMonospace(family)) {
						current().setSimple(64, true, FormattingConstants.DOC_LITERAL);
						break;
					} else current().setSimple(64, false, FormattingConstants.DOC_LITERAL);
					// simulate fine control of usual fonts by setting font only if requested
					if (PRESERVE_ALL_FONTS || family.stream().anyMatch(SYMBOL_FONTS::contains))
						current().setFont(family);
					else current().setFont(Collections.emptyList());
				}
				break;
			case FontStyle: // italic or not
				// Any style other than normal counts as italic, flag 1.
				current().setSimple(1, cssHandler.current().fontStyle.get() != CssConstants.FontStyle.normal, FormattingConstants.DOC_ITALIC);
				break;
			case FontWeight: // 400: normal, 700: bold, 800, 900: ..even more bold heavy extra etc...
				// Strictly above 400 sets strong, flag 2, so 700 opens it and 400 closes it.
				current().setSimple(2, cssHandler.current().fontWeight.get() > 400, FormattingConstants.DOC_STRONG);
				break;
			case TextDecoration: {
					int decoration = cssHandler.current().textDecoration.get();
					// A zero value clears both underline (4) and deleted (8) after a warning on
					// standard error.
					if (decoration == 0) {
						System.err.println("HTML/CSS is not supposed to clear text decoration");
						current().setSimple(4, false, FormattingConstants.DOC_UNDERLINE);
						current().setSimple(8, false, FormattingConstants.DOC_DELETED);
						break;
					}
					// oldOne must be a non-null Integer or the unboxing throws. Bits that go from
					// set to unset close nothing while others remain: old 1, new 5 gives set 4,
					// which opens deleted only.
					int set = decoration & ~(Integer)oldOne; // decoration bits newly set
					if ((set & 1) != 0 || (set & 2) != 0) {
						current().setSimple(4, true, FormattingConstants.DOC_UNDERLINE);
					}
					if ((set & 4) != 0) {
						current().setSimple(8, true, FormattingConstants.DOC_DELETED);
					}
				}
				break;
			case VerticalAlign: {
					CssConstants.VerticalAlign va = cssHandler.current().verticalAlign.get();
					// Both flags are recomputed from one value, so switching from superscript to
					// subscript queues the close of one and the open of the other.
					current().setSimple(16, va == CssConstants.VerticalAlign.superscript, FormattingConstants.DOC_SUPERSCRIPT);
					current().setSimple(32, va == CssConstants.VerticalAlign.subscript, FormattingConstants.DOC_SUBSCRIPT);
				}
				break;
			default:
			}
		}
	}
	
	/**
	 * Built with this handler's listener, so every save, restore and property change made through
	 * cssHandler reaches the State stack.
	 */
	public final CssHandler cssHandler = new CssHandler(new HtmlChangeListener());
	
	/**
	 * Bit set of the simple flags last emitted by applyFormats, shared by all states; setSimple
	 * compares it with expectedFlags to choose between queuing an open and cancelling a pending
	 * close.
	 */
	private int currentFlags = 0; // Refers to formatsAdded/formatsRemoved ; not required in resolve loop of cssHandler because closes are in toClose and opens in toOpen
	
	/**
	 * Stack of elements opened through the callbacks, bottom first; applyFormats pops from its
	 * end.
	 */
	private final List<FormattingElement> formats = new ArrayList<>(); // add when opening, remove while closing from formatsToClose
	
	/**
	 * Kept as a list, so pending elements open in the order they were requested.
	 */
	private final List<FormattingElement> formatsToOpen = new ArrayList<>(); // may appear in ancestors formatsReallyAdded
	
	/**
	 * Kept as a set, so queuing the same element twice closes it once; membership relies on
	 * FormattingElement equality.
	 */
	private final Set<FormattingElement> formatsToClose = new HashSet<>(); // may be in current formatsReallyAdded, or in ancestors formatsReallyAdded, or in ancestors formatsReallyRemoved
	
	/**
	 * Top of a stack linked through State.parent; the root has no parent and starts from black
	 * text and the serif families.
	 */
	private State stateStack = new State();
	
	public void lockParentFormats() {
		// applyFormats never pops elements below this depth while this state, or a child created
		// after this call, is current.
		current().lockDepth = formats.size();
	}
	public void save() { cssHandler.save(); }
	public CssHandler.Properties restore() { return cssHandler.restore(); }
	public State current() { return stateStack; } 
	
	public void applyFormats(FormattingCallbacks callbacks) {
		current().applyFormats(callbacks);
	}
	public void setSimple(int propertyFlag, boolean setState, FormattingElement element) {
		current().setSimple(propertyFlag, setState, element);
	}
	public void setColor(CssColor color) {
		current().setColor(color);
	}
	/**
	 * Makes the flag's current expected value the baseline of the top state without emitting a
	 * tag: the flag is cleared from initialFlags, then all expected bits are merged in, and the
	 * element's pending open and addition record (when expected) or pending close and removal
	 * record (when not) are dropped.
	 */
	public void setSimpleAsImplicit(int propertyFlag, FormattingElement element) {
		State st = current();
		st.initialFlags &= ~propertyFlag;
		st.initialFlags |= st.expectedFlags;
		if ((st.expectedFlags & propertyFlag) != 0) {
			st.formatsAdded.remove(element);
			formatsToOpen.remove(element);
		} else {
			st.formatsRemoved.remove(element);
			formatsToClose.remove(element);
		}
	}
	public void setInitialFont(List<String> initialFont) {
		// Changes only the top state's baseline; a later font equal to it opens no tag.
		stateStack.initialFont = initialFont;
	}

	/**
	 * One save level. Three flag sets drive decisions: initialFlags is the baseline at creation,
	 * expectedFlags what the CSS now asks for, and the handler's currentFlags what was last
	 * emitted; formatsAdded and formatsRemoved record divergences from the baseline.
	 */
	public final class State {
		private State parent = null;
		private int lockDepth = 0; // formats pushed, included formatsToOpen, just prior to locking
		
		private int initialFlags = 0; // Initial already tracks properties until diverged
		private CssColor initialColor = CssConstants.COLOR_BLACK;
		private List<String> initialFont = CssConstants.FONTFAMILIES_SERIF;

		private int expectedFlags = 0; // Summary of formats with opening not popped
		private CssColor expectedColor = CssConstants.COLOR_BLACK;
		private FormattingElement colorOpened = null;
		private CssColor expectedHighlight = null;
		private FormattingElement highlightOpened = null;

		private List<String> 	expectedFont = Collections.emptyList();
		private FormattingElement fontOpened = null;

		private final List<FormattingElement> formatsAdded = new ArrayList<>();
		private final List<FormattingElement> formatsRemoved = new ArrayList<>();
		private List<FormattingElement> formatsReallyAdded = Collections.emptyList();
		private List<FormattingElement> formatsReallyRemoved = new ArrayList<>();

		private State() { }
		/**
		 * Copies lockDepth and the expected and initial values but not the opened tags or change
		 * lists, so a child reaches its ancestors' color, highlight and font tags only through the
		 * ancestor walk in setComplexFormat.
		 */
		private State(State parent) {
			this.parent = parent;
			lockDepth = parent.lockDepth;
			this.expectedFlags = parent.expectedFlags;
			this.expectedColor = parent.expectedColor;
			this.expectedHighlight = parent.expectedHighlight;
			this.expectedFont = parent.expectedFont;

			this.initialFlags = parent.initialFlags;
			this.initialColor = parent.initialColor;
			this.initialFont = parent.initialFont;
			// do not copy changes, initial sets diverged expected flags
		}

		public boolean hasChanges() {
			// Reads the handler-wide queues, so any state gives the same answer.
			return !formatsToOpen.isEmpty() || !formatsToClose.isEmpty();
		}
		/**
		 * Pops from the top of formats down to lockDepth, closing each element; those not queued
		 * for closing are reopened afterwards in their old order, and popping stops once the close
		 * set empties. For formats [B, I, U] with {I} to close it closes U and I, reopens U and
		 * leaves [B, U]. Closes queued below lockDepth stay pending.
		 */
		private void applyFormats(FormattingCallbacks callbacks) {
			if (!formatsToClose.isEmpty()) {
				List<FormattingElement> toReopen = new ArrayList<>();
				for (int cn = formats.size()-1; cn >= lockDepth; --cn) {
					FormattingElement de = formats.remove(cn);
					callbacks.closeTag(de);
					if (!formatsToClose.remove(de)) toReopen.add(de); else {
						if (formatsToClose.isEmpty()) break;
					}
				}
				for (int cn = toReopen.size()-1; cn >= 0; --cn) {
					FormattingElement e = toReopen.get(cn);
					formats.add(e);
					callbacks.beginTag(e);
				}
			}
			for (FormattingElement e: formatsToOpen) {
				formats.add(e);
				callbacks.beginTag(e);
			}
			formatsToOpen.clear();
			currentFlags = expectedFlags;
			// These become the live lists, not copies, so later edits to formatsAdded or
			// formatsRemoved in this state are seen when it is restored.
			formatsReallyAdded = formatsAdded;
			formatsReallyRemoved = formatsRemoved;
		}
		/**
		 * Each branch acts only when expectedFlags changes, so repeating a call does nothing.
		 * Setting italic (1) and clearing it again before applyFormats queues then unqueues the
		 * element and records then unrecords it in formatsAdded, leaving no net change.
		 */
		private void setSimple(int propertyFlag, boolean setState, FormattingElement element) {
			if (setState) {
				if ((expectedFlags & propertyFlag) == 0) {
					expectedFlags |= propertyFlag;
					if ((currentFlags & propertyFlag) == 0) formatsToOpen.add(element);
					else formatsToClose.remove(element); // back immediately to opened state
					// Only a flag absent from the baseline counts as added; turning a baseline
					// flag back on cancels its removal record instead.
					if ((initialFlags & propertyFlag) == 0) formatsAdded.add(element);
					else {
						formatsToClose.remove(element); // back immediately to closed state, if pending
						formatsRemoved.remove(element);
					}
				}
			} else if ((expectedFlags & propertyFlag) != 0) {
				// XOR only clears the bit here, since the enclosing test proved it set.
				expectedFlags ^= propertyFlag;
				if ((currentFlags & propertyFlag) == 0) formatsToOpen.remove(element); // back immediately to closed state
				else formatsToClose.add(element);
				if ((initialFlags & propertyFlag) == 0) formatsAdded.remove(element);
				else formatsRemoved.add(element);
			}
		}
		private void setColor(CssColor color) {
			setComplexFormat(color, new ComplexFormatHandler<CssColor>() {
				@Override
				public boolean isDifferent(State st, CssColor color) {
					// A null color differs only from a non-null expected color; two non-null
					// colors compare by rgb().
					return color == null ? st.expectedColor != null :  st.expectedColor == null || (color.rgb() != st.expectedColor.rgb());
				}
				@Override
				public void setExpected(State st, CssColor color) {
					st.expectedColor = color;
				}
				@SuppressWarnings("exports")
				@Override
				public boolean isOpenRequired(State st, CssColor color) {
					// Opens a tag only when the rgb differs from the state's baseline color, black
					// at the root.
					return color.rgb() != st.initialColor.rgb();
				}
				@SuppressWarnings("exports")
				@Override
				public FormattingElement createElement(State st, CssColor color) {
					return new Emphasis(color.nameOrHex());
				}
				@SuppressWarnings("exports")
				@Override
				public FormattingElement getOpened(State st) {
					return st.colorOpened;
				}
				@SuppressWarnings("exports")
				@Override
				public void setOpened(State st, FormattingElement opened) {
					st.colorOpened = opened;
				}
			});
		}
		private void setHighlight(CssColor color) {
			setComplexFormat(color, new ComplexFormatHandler<CssColor>() {
				@Override
				public boolean isDifferent(State st, CssColor color) {
					return color == null ? st.expectedHighlight != null :  st.expectedHighlight == null || (color.rgb() != st.expectedHighlight.rgb());
				}
				@Override
				public void setExpected(State st, CssColor color) {
					st.expectedHighlight = color;
				}
				@SuppressWarnings("exports")
				@Override
				public boolean isOpenRequired(State st, CssColor color) {
					// Any non-null highlight opens a tag; null only closes.
					return color != null;
				}
				@SuppressWarnings("exports")
				@Override
				public FormattingElement createElement(State st, CssColor color) {
					return Emphasis.highlight(color.nameOrHex());
				}
				@SuppressWarnings("exports")
				@Override
				public FormattingElement getOpened(State st) {
					return st.highlightOpened;
				}
				@SuppressWarnings("exports")
				@Override
				public void setOpened(State st, FormattingElement opened) {
					st.highlightOpened = opened;
				}
			});
		}
		private void setFont(List<String> family) {
			setComplexFormat(family, new ComplexFormatHandler<List<String>>() {
				@Override
				public boolean isDifferent(State st, List<String> change) {
					return !Objects.equals(st.expectedFont, change);
				}
				@Override
				public void setExpected(State st, List<String> change) {
					st.expectedFont = change;
				}
				@Override
				public boolean isOpenRequired(State st, List<String> change) {
					// An empty list or the baseline font opens nothing.
					return !change.isEmpty() && !change.equals(st.initialFont);
				}
				@Override
				public FormattingElement createElement(State st, List<String> change) {
					Emphasis tag = new Emphasis();
					tag.setFonts(change);
					return tag;
				}
				@Override
				public FormattingElement getOpened(State st) {
					return st.fontOpened;
				}
				@SuppressWarnings("exports")
				@Override
				public void setOpened(State st, FormattingElement opened) {
					st.fontOpened = opened;
				}
			});
		}
		/**
		 * Acts only when the value differs from the expected one. This state's previous tag is
		 * unqueued if not yet emitted, otherwise queued to close. A value that needs a tag gets a
		 * fresh element queued and recorded as added; otherwise each ancestor whose expected value
		 * differs from the change has its opened tag queued to close, so the baseline shows
		 * through.
		 */
		private <T> void setComplexFormat(T change, ComplexFormatHandler<T> handler) {
			if (handler.isDifferent(this, change)) {
				handler.setExpected(this, change);
				FormattingElement openedTag = handler.getOpened(this);
				if (openedTag != null) {
					if (
								!formatsToOpen.remove(openedTag)
					) {
						formatsToClose.add(openedTag);
					}
					formatsAdded.remove(openedTag);
				}
				if (handler.isOpenRequired(this, change)) {
					// Open expected change
					FormattingElement tag = handler.createElement(this, change);
					formatsToOpen.add(tag);
					formatsAdded.add(tag);
					handler.setOpened(this, tag); 
				} else {
					// Close formats opened by ancestors that differ from the change
					for (State parent = this.parent; parent != null; parent = parent.parent) {
						// An ancestor that opened no tag is skipped.
						if (handler.isDifferent(parent, change) && handler.getOpened(parent) != null) formatsToClose.add(handler.getOpened(parent));
					}
					handler.setOpened(this, null);
				}
			}
		}
	}

	/**
	 * Empties the stack without calling closeTag and leaves the pending queues and currentFlags
	 * unchanged.
	 */
	public void clearFormat() {
		formats.clear();
	}
}
