/*
 * Tracks CSS properties for nested elements as a stack of Properties snapshots, turning inline
 * style text into typed values and reporting every effective change to a ChangeListener. save()
 * pushes a snapshot built from the top one and restore() pops it, and both notify the listener, so
 * calls must come in save/restore pairs. updateStyles parses a style string with extractCssStyles,
 * swaps known style sets for equivalents and sends each declaration to helpers such as length,
 * color, borderWidth, fontWeight and findEnum. Those helpers resolve "inherit" through baseValue,
 * which reads the changes map that Property.set fills in whichever snapshot is on top when the
 * value is set.
 */
package com.lanvebex.catrgn.richText.html.css;

import static com.lanvebex.catrgn.richText.html.css.CssColors.PATTERN_COLOR_CTOR;
import static com.lanvebex.catrgn.richText.html.css.CssColors.PATTERN_COLOR_HEXA;
import static com.lanvebex.catrgn.richText.html.css.CssConstants.COLOR_BLACK;
import static com.lanvebex.catrgn.richText.html.css.CssConstants.COLOR_GRAY;
import static com.lanvebex.catrgn.richText.html.css.CssConstants.FONTFAMILIES_SERIF;
import static com.lanvebex.catrgn.richText.html.css.CssConstants.ZERO_LENGTH;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.richText.html.css.CssConstants.BorderCollapse;
import com.lanvebex.catrgn.richText.html.css.CssConstants.Change;
import com.lanvebex.catrgn.richText.html.css.CssConstants.FontStyle;
import com.lanvebex.catrgn.richText.html.css.CssConstants.TextAlign;
import com.lanvebex.catrgn.richText.html.css.CssConstants.VerticalAlign;
import com.lanvebex.catrgn.richText.html.css.Display.Inside;
import com.lanvebex.catrgn.richText.html.css.Display.Outside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles CSS changes:
 * <ul>
 * <li>Record/restore attributes stack.</li>
 * <li>Notify changes</li>
 * </ul>
 */
public final class CssHandler {
	/**
	 * Group 1 is the property name (word characters and hyphens), group 2 the value made of
	 * whitespace-separated runs without semicolons; the trailing semicolon is optional, so "color:
	 * red ;width:10px" yields color=red and width=10px.
	 */
	final static Pattern CSS_STYLE_TOKEN = Pattern.compile("([\\w-]+)\\s*:\\s*([^\\s;]+(?:\\s+[^\\s;]+)*)\\s*;?");
    
	final static Pattern PATTERN_IDENTIFIER = Pattern.compile("\\w+");
	/**
	 * Group 1 is the numeric part and group 2 the unit, which may be empty: "-0.25em" gives
	 * "-0.25" and "em", and "10" gives "10" and "" (treated as points by numericLength).
	 */
	final static Pattern PATTERN_LENGTH = Pattern.compile("([-+\\d.]+)([\\w%]*)");
	/**
	 * Up to three space-separated parts, read in order as width, style and color; the color part
	 * may also be an rgb/rgba/hsl/hsla call whose arguments contain spaces, such as "1px solid
	 * rgb(0, 0, 0)".
	 */
	final static Pattern COMPOUND_BORDER_STYLE = Pattern.compile("([^\\s]+)(?:\\s+([^\\s]+)(?:\\s+([^\\s]+|(?:rgba?|hsla?)\\([^)]+\\)))?)?");

	/**
	 * Background colors whose parsed opacity is below this value are stored as null, meaning no
	 * background.
	 */
	final static float TRANSPARENT_THRESHOLD = 0.2f;
	
	/**
	 * Style sets (keys) that are replaced by their equivalent style sets (values) before being applied.
	 */
	static final Map<Map<String, String>, Map<String, String>> hardcodedStylesReplacements = new HashMap<>();

	static {
		// Keys are compared with Map.equals, so a replacement applies only when a style string
		// holds exactly these declarations with these textual values, in any order; this turns the
		// relative-position subscript and superscript forms into vertical-align.
		hardcodedStylesReplacements.put(extractCssStyles("font-size:75%;position:relative;bottom:-0.25em;"),
				extractCssStyles("vertical-align: sub;"));
		hardcodedStylesReplacements.put(extractCssStyles("font-size:75%;position:relative;top:-0.5em;"),
				extractCssStyles("vertical-align: super;"));
	}
	
	/**
	 * Stack of snapshots where index 0 holds the root defaults and the last element is the current
	 * one; the constructor makes sure it is never empty until restore is called more often than
	 * save.
	 */
	final ArrayList<Properties> properties;
    final ChangeListener changeListener;
	
	/**
	 * Seeds the stack with one default snapshot so current() and updateStyles work before any
	 * save.
	 */
	public CssHandler(ChangeListener changeListener) {
		this.changeListener = changeListener;
		properties = new ArrayList<>();
		properties.add(new Properties());
	}
	
	/**
	 * The listener hears about the save before the new level is pushed; the new level copies
	 * inheritable values from the current top.
	 */
	public void save() {
		changeListener.saveProperties();
		properties.add(new Properties(ListUtil.peek(properties)));
	}
	
	/**
	 * Pops the top snapshot and notifies the listener after removal; the popped snapshot is
	 * returned to the caller.
	 */
	public Properties restore() {
		Properties p = ListUtil.pop(properties);
		changeListener.restoredProperties();
		return p;
	}
	
	/**
	 * Reads the entry at position 2 from the top through ListUtil.peekAt; when that throws
	 * EmptyStackException because the stack is too shallow, fresh defaults are returned. Used by
	 * display: inherit.
	 */
	public Properties parent() {
		try {
			return ListUtil.peekAt(properties,2);
		} catch (EmptyStackException e) {
			return new Properties();
		}
	}
	
	public Properties current() {
		return ListUtil.peek(properties);
	}
	
	/**
	 * Looks up the stack from the last element downwards (excluding this, the top-most element). Returns the first non null getter's
	 * value. If everything is null, then returns defaultValue
	 */
	@SuppressWarnings("unchecked")
	<T> T baseValue(Change attribute, T defaultValue) {
		// Starts one below the top and walks down to the root, reading only the changes maps, so
		// constructor defaults never count; with stack [root, A where font-weight was set to 700,
		// B], a lookup from B returns 700.
		for (int i = properties.size() - 2; i >= 0; --i) {
			Property<?> property = properties.get(i).changes.get(attribute);
			if (property != null) {
				return (T) property.get();
			}
		}
		return defaultValue;
	}
	
	/**
	 * The first part is always handed to setBorderWidth; a missing style becomes "none" and a
	 * missing color becomes black.
	 */
	void compoundBorderStyle(BorderFormat border, String property) {
		Matcher m = COMPOUND_BORDER_STYLE.matcher(property);
		if (m.matches()) {
			// doesn't check valid values
			setBorderWidth(border.width, 30, m.group(1));
			String style = m.group(2);
			if (style != null) {
				setBorderStyle(border.style, style);
			} else {
				border.style.set("none");
			}
			String color = m.group(3);
			if (color != null) {
				// default to gray
				setColor(border.color, true, COLOR_GRAY, color);
			} else {
				border.color.set(COLOR_BLACK);
			}
		} else {
			Logger.error("Failed to match compound border style {}", property);
		}
	}
	
	/**
	 * Any value other than the two keywords is stored as written, without checking it is a known
	 * border style.
	 */
	void setBorderStyle(Property<String> border, String value) {
		switch (value) {
		case "inherit":
			border.set(baseValue(border.attribute, "none"));
			break;
		case "initial":
			border.set("none");
			break;
		default:
			border.set(value);
			break;
		}
	}
	
	/**
	 * Used for every color property, text color included; the background flag decides whether
	 * "transparent" and low opacity yield null.
	 */
	void setColor(Property<CssColor> border, boolean background, CssColor defaultColor, String value) {
		border.set(color(background, border.attribute, defaultColor, value));
	}
	
	
	void setBorderWidth(Property<Integer> border, int defaultBorder, String value) {
		border.set(borderWidth(border.attribute, defaultBorder, value));
	}
	
	/**
	 * An empty string is ignored. Declarations are applied in source order; names are lowercased
	 * but values are matched case-sensitively, and names not handled below are ignored.
	 */
	public void updateStyles(String styleProperty) {
		if (styleProperty.length() > 0) {
			Map<String, String> properties = extractCssStyles(styleProperty);
			// lookup for replacements
			properties = hardcodedStylesReplacements.getOrDefault(properties, properties);
			Properties p = current();
			for (Entry<String, String> entry : properties.entrySet()) {
				String name = entry.getKey().toLowerCase(Locale.ROOT);
				String value = entry.getValue();
				switch (name) {
				case "display":
					// Comma-separated display values are applied one after another, so a later
					// value overrides or completes an earlier one.
					for (String display: value.split("\\s*,\\s*")) {
						switch (display) {
						case "none":
							p.display.set(new Display(Display.Outside.None, Display.Inside.Unset));
							break;
						case "initial":
							// initial is mapped to "inline"
							p.display.set(new Display(Display.Outside.Inline, Display.Inside.Unset));
							break;
						case "inherit":
							// Copies the display of parent() directly instead of going through
							// baseValue.
							p.display.set(parent().display.get());
							break;
						// some combinations
						case "inline-block":
							p.display.set(new Display(Display.Outside.Inline, Display.Inside.FlowRoot));
							break;
						case "inline-table":
							p.display.set(new Display(Display.Outside.Inline, Display.Inside.Table));
							break;
						case "inline-flex":
							p.display.set(new Display(Display.Outside.Inline, Display.Inside.Flex));
							break;
						case "inline-grid":
							p.display.set(new Display(Display.Outside.Inline, Display.Inside.Grid));
							break;
						default:
							// single values
							int outside = Outside.CSS_NAMES.indexOf(display);
							int inside = Inside.CSS_NAMES.indexOf(display);
							if (outside >= 0) {
								p.display.set(new Display(Outside.values()[outside], p.display.value.inside));
							}
							if (inside >= 0) {
								p.display.set(new Display(p.display.value.outside, Inside.values()[inside]));
							}
							break;
						}
					}
					break;
				case "font":
					readFont(p, value);
					break;
				case "font-family":
					p.fontFamily.set(fontFamily(Change.FontFamily, FONTFAMILIES_SERIF, value));
					break;
				case "font-style":
					p.fontStyle.set(findEnum(FontStyle.class, Change.FontStyle, FontStyle.normal, value));
					break;
				case "font-weight":
					// The current weight is passed so relative keywords such as bolder are
					// resolved against it.
					p.fontWeight.set(fontWeight(p.fontWeight.get(), value));
					break;
				case "text-decoration":
					// Decoration bits are OR'ed into the existing ones; "none" returns the old
					// bits unchanged.
					p.textDecoration.set(textDecoration(p.textDecoration.get(), value));
					break;
				case "color":
					setColor(p.color, false, COLOR_BLACK, value);
					break;
				case "background-color":
					setColor(p.backgroundColor, true, null, value);
					break;
				case "background":
					// The loop walks to the last token matched by any of the three patterns, and
					// only that last token is parsed as the background color; other parts of the
					// shorthand are ignored.
					final Pattern values[] = new Pattern[] { CssColors.PATTERN_COLOR_HEXA, CssColors.PATTERN_COLOR_CTOR, PATTERN_IDENTIFIER };
					String backgroundValue = value;
					// use last color
					int[] token = nextToken(backgroundValue, 0, values);
					while (token != null) {
						int[] nextToken = nextToken(backgroundValue, token[1], values);
						if (nextToken != null) {
							token = nextToken;
						} else {
							break;
						}
					}
					if (token != null) {
						setColor(p.backgroundColor, true, null, backgroundValue.substring(token[0], token[1]));
					}
					break;
				case "width":
					// Unparseable values and "initial" give null, leaving the width unset.
					p.width.set(length(Change.Width, null, value));
					break;
				case "height":
					p.height.set(length(Change.Height, null, value));
					break;
				case "text-align":
					p.textAlign.set(findEnum(TextAlign.class, Change.TextAlign, TextAlign.left, value));
					break;
				case "vertical-align":
					// numeric values are mapped by their sign: positive is superscript, negative is subscript
					String number = value;
					Matcher m = PATTERN_LENGTH.matcher(number);
					if (m.matches()) {
						// The number is truncated to an int before its sign is checked, so "0.5em"
						// gives baseline and "-1px" gives subscript.
						float dimension = Float.valueOf(m.group(1));
						int intDimension = (int) dimension;
						if (intDimension > 0) {
							p.verticalAlign.set(VerticalAlign.superscript);
						} else if (intDimension < 0) {
							p.verticalAlign.set(VerticalAlign.subscript);
						} else {
							p.verticalAlign.set(VerticalAlign.baseline);
						}
					} else {
						// keyword values
						switch (number) {
						case "sub":
							p.verticalAlign.set(VerticalAlign.subscript);
							break;
						case "super":
							p.verticalAlign.set(VerticalAlign.superscript);
							break;
						// text-top, text-bottom
						default:
							p.verticalAlign.set(VerticalAlign.baseline);
							break;
						}
					}
					break;

				default:
					// borders
					if (name.startsWith("border")) {
						// The first hyphen part must be exactly "border"; the number of parts
						// selects the form, and forms with four or more parts, such as
						// border-top-left-radius, are skipped.
						String[] components = name.split("-");
						if (components[0].length() == "border".length()) {
							switch (components.length) {
							case 3:
								// border-left-style, border-top-width
								BorderFormat border = p.borders.side(components[1]);
								if (border != null) {
									switch (components[2]) {
									case "width":
										setBorderWidth(border.width, 30, value);
										break;
									case "style":
										setBorderStyle(border.style, value);
										break;
									case "color":
										setColor(border.color, true, COLOR_GRAY, value);
										break;
									default:
										Logger.debug("Unsupported border property {}", name);
										break;
									}
								}
								break;
							case 2:
								// border-left, border-top, etc...
								if ("collapse".equals(components[1])) {
									p.borderCollapse.set(findEnum(BorderCollapse.class, Change.BorderCollapse, BorderCollapse.separate, value));
								} else if ("width".equals(components[1])) {
									// Identifiers and lengths are collected as tokens and passed
									// to applyProperty, together with a callback that sets one
									// border's width from one token.
									List<String> tokens = tokens(new ArrayList<>(), value, PATTERN_IDENTIFIER, PATTERN_LENGTH);
									p.borders.applyProperty(tokens, (b, width) -> setBorderWidth(b.width, 30, width));
								} else if ("style".equals(components[1])) {
									List<String> tokens = tokens(new ArrayList<>(), value, PATTERN_IDENTIFIER);
									p.borders.applyProperty(tokens, (b, style) -> setBorderStyle(b.style, style));
								} else if ("color".equals(components[1])) {
									// Since nextToken prefers the longer match at the same start,
									// "rgb(1, 2, 3)" stays one color token instead of being split
									// at the identifier "rgb".
									List<String> tokens = tokens(new ArrayList<>(), value, PATTERN_COLOR_HEXA, PATTERN_COLOR_CTOR, PATTERN_IDENTIFIER);
									p.borders.applyProperty(tokens, (b, color) -> setColor(b.color, true, COLOR_GRAY, color));
								} else {
									// this may be a border side
									border = p.borders.side(components[1]);
									if (border != null) {
										compoundBorderStyle(border, value);
									} else {
										Logger.debug("Unsupported border property {}", name);
									}
								}
								break;
							case 1:
								// border (all sides)
								for (BorderFormat b : p.borders.sides) {
									compoundBorderStyle(b, value);
								}
								break;
							}
						}
						break;
					} else if (name.startsWith("margin")) {
						String[] components = name.split("-");
						// Only "margin" and "margin-<side>" are handled. Because length() returns
						// null for non-numeric values such as "auto", the ZERO_LENGTH default here
						// is used only when "inherit" finds nothing lower in the stack.
						if (components[0].length() == "margin".length()) {
							if (components.length == 1) {
								List<String> tokens = tokens(new ArrayList<>(), value, PATTERN_IDENTIFIER, PATTERN_LENGTH);
								p.margins.applyProperty(tokens, (b, l) -> b.set(length(b.attribute, ZERO_LENGTH, l)));
							} else if (components.length == 2) {
								Property<Length> margin = p.margins.side(components[1]);
								if (margin != null) {
									margin.set(length(margin.attribute, null, value));
								}
							}
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Inner class, so set can reach the enclosing handler's current snapshot and listener; holds a
	 * value and the Change key it is reported under.
	 */
	public class Property<T> implements Accessor<T> {
		T value;
		Change attribute;

		public Property(Change attribute, T value) {
			this.attribute = attribute;
			this.value = value;
		}

		public Property(Property<T> other) {
			this(other.attribute, other.value);
		}

		@Override
		public T get() {
			return value;
		}

		/**
		 * This condition determines if the new value is different enough to be considered a change.
		 */
		protected boolean isDifferent(final T newValue) {
			// Compares references rather than calling equals; subclasses override this for colors.
			return value != newValue;
		}

		@Override
		public void set(final T newValue) {
			// The property is recorded in the changes map of the snapshot on top at call time, so
			// baseValue can find it later. The listener gets the old and new values only after the
			// value has been updated, and a value judged unchanged produces neither a record nor a
			// notification.
			if (isDifferent(newValue)) {
				T oldValue = value;
				current().changes.put(attribute, this);
				// update internal value
				value = newValue;
				// then notify listener
				changeListener.changedProperty(attribute, oldValue, newValue);
			}
		}

		@Override
		public String toString() {
			return attribute.name() + ": " + value;
		}
	}

	/**
	 * Compares colors by their rgb() value and dereferences both sides, so it relies on non-null
	 * colors; color() keeps text color non-null by falling back to COLOR_BLACK.
	 */
	public class ColorProperty extends Property<CssColor> {
		public ColorProperty(final Change attribute, final CssColor initialValue) {
			super(attribute, initialValue);
		}

		public ColorProperty(final Property<CssColor> other) {
			super(other);
		}

		@Override
		protected boolean isDifferent(final CssColor newValue) {
			return value.rgb() != newValue.rgb();
		}
	}

	/**
	 * Color property that accepts null, used for background and border colors, where null stands
	 * for no color.
	 */
	public class OptionalColorProperty extends Property<CssColor> {

		public OptionalColorProperty(final Change attribute, final CssColor initialValue) {
			super(attribute, initialValue);
		}

		public OptionalColorProperty(final Property<CssColor> other) {
			super(other);
		}

		@Override
		protected boolean isDifferent(final CssColor newValue) {
			return bothNotNull(value, newValue) && value.rgb() != newValue.rgb() || !bothNull(value, newValue);
		}
	}

	/**
	 * One stack level; the changes map holds only the properties set while this level was on top,
	 * and it is what baseValue and toString read.
	 */
	public class Properties {
		/**
		 * Contains a mapping from attribute to property
		 */
		public final Map<Change, Property<?>> changes = new HashMap<>();
		
		public final Property<List<String>> fontFamily;
		public final Property<FontStyle> fontStyle;
		public final Property<Integer> fontWeight;
		public final BitFieldProperty textDecoration;
		public final Property<CssColor> color;
		public final Property<CssColor> backgroundColor;
		public final Property<Length> width;
		public final Property<Length> height;
		public final Property<TextAlign> textAlign;
		public final Property<VerticalAlign> verticalAlign;
		public final SidesShorthand<Property<Length>> margins;
		public final SidesShorthand<BorderFormat> borders;
		public final Property<BorderCollapse> borderCollapse;
		public final Property<Display> display;
		
		/**
		 * Root defaults: serif font, normal style, weight 400, no decoration bits, black text,
		 * null background and alignment, baseline vertical alignment, zero margins, medium borders
		 * with style none, and unset display.
		 */
		public Properties() {
            fontFamily = new Property<>(Change.FontFamily, Collections.singletonList("serif"));
            fontStyle = new Property<>(Change.FontStyle, FontStyle.normal);
            fontWeight = new Property<>(Change.FontWeight, 400);
            textDecoration = new BitFieldProperty(Change.TextDecoration, 0);
            color = new ColorProperty(Change.Color, COLOR_BLACK);
            backgroundColor = new OptionalColorProperty(Change.BackgroundColor, null);
            textAlign = new Property<>(Change.TextAlign, null);
            verticalAlign = new Property<>(Change.VerticalAlign, VerticalAlign.baseline);
            width = new Property<>(Change.Width, null);
            height = new Property<>(Change.Height, null);
			margins = createDefaultMargins();
			borders = createDefaultBorderFormats();
			borderCollapse = new Property<>(Change.BorderCollapse, BorderCollapse.separate);
			display = new  Property<>(Change.Display, new Display(Outside.Unset, Inside.Unset));
		}
		
		/**
		 * Font, color, background, alignment and border-collapse values are copied from the other
		 * snapshot, while width, height, margins, borders and display restart at their defaults on
		 * each nested level. The changes map starts empty.
		 */
		public Properties(Properties other) {
			fontFamily = new Property<>(other.fontFamily);
			fontStyle = new Property<>(other.fontStyle);
			fontWeight = new Property<>(other.fontWeight);
			textDecoration = new BitFieldProperty(other.textDecoration);
			backgroundColor = new OptionalColorProperty(other.backgroundColor);
			color =  new ColorProperty(other.color);
			textAlign = new Property<>(other.textAlign);
			verticalAlign = new Property<>(other.verticalAlign);
			width = new Property<>(Change.Width, null);
			height = new Property<>(Change.Height, null);
			margins = createDefaultMargins();
			borders = createDefaultBorderFormats();
			borderCollapse = new Property<>(other.borderCollapse);
			display = new  Property<>(Change.Display, new Display(Outside.Unset, Inside.Unset));
		}
		
		/**
		 * Lists only properties recorded in changes, one per line; with none it returns "[]".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (Property<?> p: changes.values()) {
				sb.append('\n').append(p);
			}
			if (sb.length() > 1) {
				sb.append('\n');
			}
			sb.append("]");
			return sb.toString();
		}
	}
	
	/**
	 * Sides are built in top, right, bottom, left order. This is an instance method because
	 * Property is an inner class and needs an enclosing handler.
	 */
	protected SidesShorthand<Property<Length>> createDefaultMargins() {
		return new SidesShorthand<Property<Length>>(new Property<>(Change.MarginTop, ZERO_LENGTH), new Property<>(Change.MarginRight, ZERO_LENGTH),
				new Property<>(Change.MarginBottom, ZERO_LENGTH), new Property<>(Change.MarginLeft, ZERO_LENGTH));
	}
	
	/**
	 * Each side starts 30 twips wide (1.5 points, the "medium" width), with style "none" and black
	 * color.
	 */
	protected SidesShorthand<BorderFormat> createDefaultBorderFormats() {
		return new SidesShorthand<>(
					new BorderFormat(new Property<>(Change.BorderTopWidth, 30), new Property<>(Change.BorderTopStyle, "none"),
							new OptionalColorProperty(Change.BorderTopColor, COLOR_BLACK)),
					new BorderFormat(new Property<>(Change.BorderRightWidth, 30), new Property<>(Change.BorderRightStyle, "none"),
							new OptionalColorProperty(Change.BorderRightColor, COLOR_BLACK)),
					new BorderFormat(new Property<>(Change.BorderBottomWidth, 30), new Property<>(Change.BorderBottomStyle,
							"none"), new OptionalColorProperty(Change.BorderBottomColor, COLOR_BLACK)),
					new BorderFormat(new Property<>(Change.BorderLeftWidth, 30), new Property<>(Change.BorderLeftStyle, "none"),
							new OptionalColorProperty(Change.BorderLeftColor, COLOR_BLACK)));
	}
	
	/**
	 * Integer bit set used for text decoration, where 0x01 is underline, 0x02 overline and 0x04
	 * line-through; setMask and unsetMask go through set, so the listener is notified.
	 */
	public class BitFieldProperty extends Property<Integer> {
		public BitFieldProperty(final Change attribute, final Integer initialValue) {
			super(attribute, initialValue);
		}

		public BitFieldProperty(final BitFieldProperty other) {
			super(other);
		}

		public void setMask(int mask) {
			set(value | mask);
		}

		public void unsetMask(int mask) {
			set(value & ~mask);
		}

		public boolean isMask(int mask) {
			return (value & mask) != 0;
		}
	}
	
	// some utilities below...
	
    <T extends Enum<T>> T findEnum(Class<T> enumType, Change attribute, T defaultValue, String value) {
		// The value is lowercased before Enum.valueOf, so it matches only enum constants with
		// lowercase names such as FontStyle.normal; unknown names fall back to the default.
		switch (value = value.toLowerCase(Locale.ROOT)) {
		// no other enum value contains initial and inherit
		case "initial":
			return defaultValue;
		case "inherit":
			return baseValue(attribute, defaultValue);
		default:
			try {
				return Enum.valueOf(enumType, value);
			} catch (IllegalArgumentException e) {
				return defaultValue;
			}
		}
	}
    
    /**
     * Splits the shorthand into lengths (pattern index 0), separators and words. Modifiers before
     * the size set style and weight, the first length marks the size without applying it, and the
     * first non-length token after it starts the family list, parsed from the rest of the string.
     * For "italic bold 12px/1.5 Arial, serif" the result is italic, 700 and family "Arial, serif";
     * without any length the family is left unchanged.
     */
    void readFont(Properties p, String value) {
		boolean length = false;
		// first value can be normal, italic/oblique, bold/lighter/bolder
		boolean seenFontStyle = false;
		boolean seenFontWeight = false;
		
		int startToken = 0;
		for (;;) {
			int[] token = nextToken(value, startToken, PATTERN_LENGTH, Pattern.compile("[,/'\"]"), Pattern.compile("[\\w-)(]+"));
			if (token == null) {
				return;
			}
			String currentToken = value.substring(token[0], token[1]);
			switch (currentToken) {
			// modifiers, in any order before the font size
			case "normal":
				// resets the modifiers not seen yet
				if (!seenFontStyle) {
					p.fontStyle.set(FontStyle.normal);
				}
				if (!seenFontWeight) {
					p.fontWeight.set(400);
				}
				// Tracks repeated "normal" tokens: the first one resets both modifiers, and a
				// second one marks weight as seen as well.
				seenFontWeight = seenFontStyle;
				seenFontStyle = true;
				break;
			case "italic":
			case "oblique":
				// oblique is mapped to italic
				p.fontStyle.set(FontStyle.italic);
				seenFontStyle = true;
				break;
			case "bolder":
			case "lighter":
			case "bold":
				p.fontWeight.set(fontWeight(p.fontWeight.get(), currentToken));
				break;
			case "initial":
				p.fontStyle.set(FontStyle.normal);
				p.fontWeight.set(400);
				p.fontFamily.set(FONTFAMILIES_SERIF);
				return;
			case "inherit":
			case "unset":
				p.fontStyle.set(baseValue(Change.FontStyle,FontStyle.normal));
				p.fontWeight.set(baseValue(Change.FontWeight,400));
				p.fontFamily.set(baseValue(Change.FontFamily, FONTFAMILIES_SERIF));
				return;
			case ",":
			case "/":
				break;
			default:
				// For "12px" the length and word patterns match the same span; nextToken keeps the
				// first pattern on a tie, so token[2] is 0.
				if (token[2] == 0) {
					// length detected
					length = true;
				} else if (length) {
					// font family names start after the length
					p.fontFamily.set(fontFamily(Change.FontFamily, FONTFAMILIES_SERIF, value.substring(token[0])));
					return;
				}
				break;
			}
			startToken = token[1];
		}
	}
    
	
    /**
     * Keywords are matched case-sensitively; any other value is handed to CssFonts.parseFonts,
     * which fills a new list.
     */
    List<String> fontFamily(Change attribute, List<String> defaultValue, String value) {
		switch (value) {
		case "initial":
			return defaultValue;
		case "inherit":
			return baseValue(attribute, defaultValue);
		default:
			List<String> fonts = new ArrayList<>();
			CssFonts.parseFonts(value, fonts);
			return fonts;
		}
	}
	
	/**
	 * Returns the given bits with recognized keywords OR'ed in and unknown words ignored; 0 with
	 * "underline line-through" gives 0x05.
	 */
	static int textDecoration(int value, String textDecoration) {
		switch (textDecoration) {
		// all possible but cannot be mixed
		case "none":
		case "inherit":
		case "initial":
			return value;
		default:
			String[] decs = textDecoration.split("\\s+");
			for (String dec: decs) {
				switch (dec) {
					case "underline":
						value |= 0x01;
						break;
					case "overline":
						value |= 0x02;
						break;
					case "line-through":
					case "linethrough":
						value |= 0x04;
						break;
					// ignore other values
					default:
						break;
				}
			}
			return value;
		}
	}
	
	/**
	 * Absolute and relative font weight values.
	 */
	static int fontWeight(int currentWeight, String value) {
		// Relative keywords step from the current weight: lighter turns 700 into 400 and 800 into
		// 700, bolder turns 400 into 700 and 600 into 900. An unparseable value gives 400, and
		// "inherit" returns the current weight unchanged.
		switch (value) {
		case "inherit":
			return currentWeight;
		case "initial":
		// mapped value 
		case "normal":
		case "400":
			return 400;
		case "700":
		case "bold":
			return 700;
		case "lighter":
			// Specifies the weight to be lighter than the parent element
			return currentWeight <= 500 ? 100 : (currentWeight <= 700 ? 400 : 700);
		case "bolder":
			// Specifies the weight to be bolder than the parent element
			return currentWeight <= 300 ? 400 : (currentWeight <= 500 ? 700 : 900);
		default:
			// numeric weight
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return 400;
			}
		}
	}
	
	/**
	 * Searches every pattern from start and returns {start, end, pattern index} of the earliest
	 * match, or null when none match. On a tie in both start and end, the earlier pattern stays.
	 */
	static int[] nextToken(String s, int start, Pattern... patterns) {
		int[] token = null;
		for (int i = 0 ; i < patterns.length; ++i) {
			Matcher m = patterns[i].matcher(s);
			// earliest match wins; from the same beginning, the longer match wins
			if (m.find(start) &&  (token == null || (token != null && (m.start() < token[0] || m.start() == token[0] && m.end() > token[1])))) {
				token = new int[] {m.start(), m.end(), i};
			}
		}
		return token;
	}

	/**
	 * Appends each successive token to the given list and returns that same list; text between
	 * tokens that no pattern matches is skipped.
	 */
	static List<String> tokens(List<String> tokens, String s, Pattern... patterns)  {
		int start = 0;
		for (int[] token = nextToken(s, start, patterns); token != null; token = nextToken(s, start, patterns)) {
			tokens.add(s.substring(token[0], token[1]));
			start = token[1] ;
		}
		return tokens;
	}
	
	/**
	 * Checks run in this order: "inherit" first, then "transparent" (background only), then
	 * "initial", and only then parsing. The one-element array starts at full opacity and is handed
	 * to CssColors.parseColor as an output value.
	 */
	CssColor color(final boolean background, final Change attribute, final CssColor defaultValue, final String value) {
		if (value.equals("inherit")) {
			return baseValue(attribute, defaultValue);
		} else if (background && value.equals("transparent")) {
			return null;
		} else {
			if (value.equals("initial")) {
				// specific initial value for background
				return background ? null : COLOR_BLACK; 
			} else {
				float[] opacity = new float[] { 1 };
				CssColor c = CssColors.parseColor(value, opacity);
				// is background < threshold, then it is transparent
				if (background) {
					return opacity[0] < TRANSPARENT_THRESHOLD? null: c;
				} else {
					return  c != null ? c : COLOR_BLACK;
				}
			}
		}
	}
	
	/**
	 * Relative units (%, em, rem, ex) give a relative length.
	 * 
	 * @param defaultLength can be null
	 */
	public static Length numericLength(String value, Length defaultLength) {
		// The fallback for an unknown unit is the number taken as points (twentieths per unit); a
		// value that is not numeric returns defaultLength.
		Matcher m = PATTERN_LENGTH.matcher(value);
		if (m.matches()) {
			float dimension = Float.parseFloat(m.group(1));
			return numericLength(dimension, m.group(2), new TwipsLength((int) (dimension * 20f)));
		} else {
			return defaultLength;
		}
	}
	
	/**
	 * Absolute units become twips (20 per point) and are truncated by the int cast: 1in gives
	 * 1440, 12px gives 180, 1cm gives 566. Relative units keep the raw number, except that % is
	 * divided by 100, so 50% becomes 0.5.
	 */
	public static Length numericLength(float dimension, String unit, Length defaultLength) {
		switch (unit) {
		// 72 points per inch
		case "in":
			return new TwipsLength((int) (20f * dimension * 72f));
		case "cm":
			return new TwipsLength((int) (20f * dimension * 72f / 2.54));
		case "mm":
			return new TwipsLength((int) (20f * dimension * 72f / 25.4));
		case "px":
			// 96 pixels per inch
			return new TwipsLength((int) (20f * dimension * 72f / 96f));
		// 20 twips per point
		case "pt":
		case "":
			return new TwipsLength((int) (20f * dimension));
		case "pc":
			// 12 points are 1 pica
			return new TwipsLength((int) (20f * dimension * 12f));
		case "em": {
			Logger.debug("CSS relative unit conversion may be approximative: {}", unit);
			return new RelativeLength(RelativeLengthUnit.EM, dimension);
		}
		case "rem": {
			Logger.debug("CSS relative unit conversion may be approximative: {}", unit);
			return new RelativeLength(RelativeLengthUnit.REM, dimension);
		}
		case "ex": {
			// height of 'x'
			Logger.debug("CSS relative unit conversion may be approximative: {}", unit);
			return new RelativeLength(RelativeLengthUnit.EX, dimension);
		}
		case "%": {
			Logger.debug("CSS relative unit conversion may be approximative: {}", unit);
			return new RelativeLength(RelativeLengthUnit.PERCENT, dimension / 100f);
		}
		default:
			Logger.warn("CSS unit conversion not implemented: '" + unit + "'");
			return defaultLength;
		}
	}
	
	/**
	 * Return border width in twips.
	 */
	int borderWidth(final Change attribute, final int defaultWidthInTwips, final String value) {
		// Keywords give thin 10, medium 30 and thick 60 twips; "initial" and any unknown word also
		// give 30, and numeric values are converted through Length.absolute().
		Matcher m = PATTERN_LENGTH.matcher(value);
		if (m.matches()) {
			float dimension = Float.parseFloat(m.group(1));
			return numericLength(dimension, m.group(2), new TwipsLength((int) (dimension * 20f))).absolute();
		} else {
			switch (value) {
			case "inherit":
				return baseValue(attribute, defaultWidthInTwips);
			case "thick":
				return 60;
			case "thin":
				return 10;
			case "medium":
			case "initial":
			default:
				return 30;
			}
		}
	}
	
	/**
	 * "initial" and unrecognized words both return null; defaultLength is used only when "inherit"
	 * finds nothing lower in the stack.
	 */
	Length length(final Change attribute, final Length defaultLength, final String value) {
		Matcher m = PATTERN_LENGTH.matcher(value);
		if (m.matches()) {
			float dimension = Float.parseFloat(m.group(1));
			return numericLength(dimension, m.group(2), new TwipsLength((int) (dimension * 20f)));
		} else {
			switch (value) {
			case "inherit":
				return baseValue(attribute, defaultLength);
			case "initial":
			default:
				return null;
			}
		}
	}
	
    /**
     * Used by OptionalColorProperty to compare colors that may be null.
     */
    static boolean bothNull(Object a, Object b) {
		return a == null && b == null;
	}

	static boolean bothNotNull(Object a, Object b) {
		return a != null && b != null;
	}
    
    /**
     * Extract styles from a CSS style text. Never returns null; the returned map may be immutable, do not change the
     * content.
     */
    public static Map<String, String> extractCssStyles(String style) {
        // A repeated name keeps its first position in the LinkedHashMap but takes the last value.
        // CSS_STYLE_TOKEN is declared above the static block, so it is already set when that block
        // calls this method.
        Map<String, String> styles = new LinkedHashMap<>();
        Matcher m = CSS_STYLE_TOKEN.matcher(style);
        // Each search resumes at the previous match's end, and find skips text that is not a
        // declaration.
        for (int i = 0; m.find(i); i = m.end()) {
            styles.put(m.group(1), m.group(2) );
        }
        return styles.isEmpty() ? Collections.emptyMap() : styles;
    }

}
