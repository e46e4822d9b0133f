package com.lanvebex.catrgn.richText.rtf.parser.handlers;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfDocumentProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfNumberingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfStyleProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfHyphenationProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfCharacterText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfTextParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStack;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStackException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RTF properties handler.
 */
public class RtfPropertiesHandler extends RtfEntityHandler<RtfProperties> {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(RtfPropertiesHandler.class.getName());

	/**
	 * All properties types.
	 */
	private static final List<Class<? extends RtfProperties>> PROPERTIES = Arrays.asList(
			RtfBorderProperties.class,
			RtfCharacterTextProperties.class, 
			RtfDocumentProperties.class, 
			RtfFontFormattingProperties.class, 
			RtfHyphenationProperties.class,
			RtfNumberingProperties.class,
			RtfSectionProperties.class, 
			RtfStyleProperties.class,
			RtfTableCellProperties.class, 
			RtfTableProperties.class,
			RtfTableRowProperties.class,
			RtfTextParagraphProperties.class);
	
	/**
	 * The RTF properties hierarchy.
	 */
	private static Map<Class<? extends RtfProperties>, List<Class<? extends RtfProperties>>> HIERARCHY = new HashMap<Class<? extends RtfProperties>, List<Class<? extends RtfProperties>>>();

	static {
		for (Class<? extends RtfProperties> propertiesClass : PROPERTIES) {
			HIERARCHY.put(propertiesClass, new ArrayList<Class<? extends RtfProperties>>());
		}
		// Composite properties list the shared property types they contain. Border, font
		// formatting, hyphenation and similar types map to empty lists.
		HIERARCHY.get(RtfCharacterTextProperties.class).addAll(Arrays.asList(
				RtfBorderProperties.class,
				RtfFontFormattingProperties.class));
		HIERARCHY.get(RtfSectionProperties.class).addAll(Arrays.asList(RtfBorderProperties.class, RtfNumberingProperties.class));
		HIERARCHY.get(RtfTableCellProperties.class).add(RtfBorderProperties.class);
		HIERARCHY.get(RtfTableRowProperties.class).add(RtfBorderProperties.class);
		HIERARCHY.get(RtfTextParagraphProperties.class).addAll(Arrays.asList(
				RtfBorderProperties.class, 
				RtfNumberingProperties.class));
	}
	
	/**
	 * The character text properties.
	 */
	private RtfStack<RtfCharacterTextProperties> characterTextProperties;

	/**
	 * The document properties.
	 */
	private RtfDocumentProperties documentProperties;

	/**
	 * The section properties.
	 */
	private RtfSectionProperties sectionProperties;

	/**
	 * The table cell properties.
	 */
	private RtfStack<RtfTableCellProperties> cellProperties;

	/**
	 * The table row properties.
	 */
	private RtfStack<RtfTableRowProperties> rowProperties;

	/**
	 * The table properties.
	 */
	private RtfStack<RtfTableProperties> tableProperties;

	/**
	 * The text paragraph properties.
	 */
	private RtfStack<RtfTextParagraphProperties> textParagraphProperties;

	/**
	 * The currently registered properties.
	 */
	private RtfStack<RtfProperties> properties;
	
	/**
	 * @throws RtfStackException In case of stack failure.
	 * @see RtfPropertiesHandler#HIERARCHY
	 */
	public RtfPropertiesHandler() throws RtfStackException {
		// The handler starts with the default properties already stacked, so top() works before
		// the first group.
		super(HIERARCHY);
		this.initialize();
	}

	/**
	 * Apply numbering properties.
	 * @param numberingProperties The numbering properties.
	 * @throws RtfException In case of failure
	 */
	public void applyDefaultNumberingProperties(RtfNumberingProperties numberingProperties) throws RtfException {
		// Get default numbering properties.
		RtfNumberingProperties defaultProperties = this.sectionProperties.getNumberingProperties(numberingProperties.getLevel() + 1);
		numberingProperties.setAlignment(defaultProperties.getAlignment());
		numberingProperties.setBold(defaultProperties.isBold());
		numberingProperties.setCapitals(defaultProperties.isCapitals());
		numberingProperties.setForegroundColorIndex(defaultProperties.getForegroundColorIndex());
		numberingProperties.setItalic(defaultProperties.isItalic());
		numberingProperties.setNumbering(defaultProperties.getNumbering());
		numberingProperties.setSmallCapitals(defaultProperties.isSmallCapitals());
		numberingProperties.setStart(defaultProperties.getStart());
		numberingProperties.setStriked(defaultProperties.isStriked());
		// The text before and after are copied rather than shared, so later edits to this
		// numbering do not change the section defaults.
		numberingProperties.setTextAfter((RtfTextAfter) defaultProperties.getTextAfter().copy(null));
		numberingProperties.setTextBefore((RtfTextBefore) defaultProperties.getTextBefore().copy(null));
		numberingProperties.setUnderlined(defaultProperties.isUnderlined());
		
		// Get user numbering properties if it exists.
		try {
			Integer listOverrideIndex = numberingProperties.getListOverrideIndex();
			// With no explicit list override, the override index is taken from the numbering
			// properties of the paragraph style being applied, but only when the receiver is
			// paragraph properties with a style index.
			if (listOverrideIndex == null) { // If list override index is null, try to extract it from the applied style.
				if (numberingProperties.getReceiver() instanceof RtfTextParagraphProperties) {
					Integer styleIndex = ((RtfTextParagraphProperties) numberingProperties.getReceiver()).getStyleIndex();
					if (styleIndex != null) {
						RtfStyle style = (RtfStyle) this.getDocument().getStyleSheet().getIndexedElement(styleIndex);
						if (style instanceof RtfTextParagraphStyle) {
							listOverrideIndex = ((RtfTextParagraphStyle) style).getTextParagraphProperties().getNumberingProperties().getListOverrideIndex();
						}
					}
				}
			}
			if (listOverrideIndex != null) {
				// The list level sets the numbering and start value first. A start value from the
				// override level, checked next, then takes precedence.
				RtfListLevel listLevel = this.getDocument().findListLevel(listOverrideIndex, numberingProperties.getLevel()); // Check if the level info is available in the corresponding list.
				if (listLevel != null) {
					numberingProperties.setNumbering(listLevel.getNumbering());
					numberingProperties.setStart(listLevel.getStartValue());
				}
				RtfListOverrideLevel listOverrideLevel = this.getDocument().findListOverrideLevel(listOverrideIndex, numberingProperties.getLevel()); // Check if the level info is available in the corresponding list override.
				if ((listOverrideLevel != null) && (listOverrideLevel.getStartValue() != null)) {
					numberingProperties.setStart(listOverrideLevel.getStartValue());
				}
			}
		} catch (NoSuchElementException | RtfException exception) {
			LOGGER.log(Level.WARNING, "Failed to apply the default numbering properties.", exception);
		}
	}

	/**
	 * End the properties handling properly.
	 * @param properties The properties
	 * @throws RtfException In case of failure.
	 * @see RtfEntityHandler#end(RtfEntity)
	 */
	@Override
	public void end(RtfProperties properties) throws RtfException {
		// Ending a properties entity only unregisters it. Its values stay on the per-entity stacks
		// until the group ends.
		this.unregister(properties);
	}

	/**
	 * Get the current properties.
	 * @param entityClass The linked entity.
	 * @return The properties
	 * @throws RtfException In case of failure.
	 */
	public RtfProperties getCurrentProperties(Class<? extends RtfEntity> entityClass) throws RtfException {
		try {
			if (entityClass.equals(RtfCharacterText.class)) {
				return this.characterTextProperties.top();
			} else if (entityClass.equals(RtfDocument.class)) {
				return this.documentProperties;
			} else if (entityClass.equals(RtfSection.class)) {
				return this.sectionProperties;
			} else if (entityClass.equals(RtfTableCell.class)) {
				return this.cellProperties.top();
			} else if (entityClass.equals(RtfTableRow.class)) {
				return this.rowProperties.top();
			} else if (entityClass.equals(RtfTable.class)) {
				return this.tableProperties.top();
			} else if (entityClass.equals(RtfTextParagraph.class)) {
				return this.textParagraphProperties.top();
			}
			// Any other entity class, including one that is not a structure node listed above, has
			// no properties here.
			throw new RtfException("No properties available for this entity.");
		} catch (RtfStackException stackException) {
			throw new RtfException("Failed to get the " + entityClass.getSimpleName() + " properties.", stackException);
		}
	}

	/**
	 * Attempt to find the involved entity in relation with the specified class.
	 * @param className The class name.
	 * @return The properties
	 * @throws RtfException In case of failure.
	 * @see RtfEntityHandler#getInvolvedEntity(String)
	 */
	@Override
	public RtfProperties getInvolvedEntity(String className) throws RtfException {
		try {
			// Leaves the registered-properties stack in one pass: every entry whose class cannot
			// hold the named property is unregistered, starting from the top, until a match is
			// found or the stack is empty.
			while ((this.properties.size() > 0) && (this.canContain(this.properties.top().getClass(), className, true) == false)) {
				this.unregister(this.properties.top());
			}
			// Nothing registered can hold the property, so a fresh receiver is chosen. The checks
			// run in a fixed order, and the first properties type that can hold the class wins.
			// Reordering them changes which receiver gets a property that more than one type could
			// accept.
			if (this.properties.size() == 0) {
				if (this.canContain(RtfCharacterTextProperties.class, className, true)) {
					this.register(this.characterTextProperties.top(), true);
				} else if (this.canContain(RtfDocumentProperties.class, className, true)) {
					this.register(this.documentProperties, true);
				} else if (this.canContain(RtfHyphenationProperties.class, className, true)) {
					// Hyphenation properties are not kept on any stack, so each time they are
					// needed a new, unattached instance is registered.
					this.register(new RtfHyphenationProperties(null), true);
				} else if (this.canContain(RtfSectionProperties.class, className, true)) {
					this.register(this.sectionProperties, true);
				} else if (this.canContain(RtfTableCellProperties.class, className, true)) {
					this.register(this.cellProperties.top(), true);
				} else if (this.canContain(RtfTableRowProperties.class, className, true)) {
					this.register(this.rowProperties.top(), true);
				} else if (this.canContain(RtfTableProperties.class, className, true)) {
					this.register(this.tableProperties.top(), true);
				} else if (this.canContain(RtfTextParagraphProperties.class, className, true)) {
					this.register(this.textParagraphProperties.top(), true);
				} else {
					throw new RtfException(className + " is not a valid property.");
				}
			}
			return this.properties.top();
		} catch (RtfStackException stackException) {
			throw new RtfException("Failed to find the property in relation with: '" + className + "'.", stackException);
		}
	}

	/**
	 * Get the parent properties.
	 * @param entityClass The linked entity.
	 * @return The properties
	 * @throws RtfException In case of failure.
	 * @todo Check if we need to manage it for the section properties too.
	 */
	public RtfProperties getParentProperties(Class<? extends RtfEntity> entityClass) throws RtfException {
		try {
			if (entityClass.equals(RtfCharacterText.class)) {
				// top(2).bottom() reads the entry one below the top, which belongs to the
				// enclosing group. With only the default entry on the stack, this depends on how
				// RtfStack treats a request for more entries than it has.
				return this.characterTextProperties.top(2).bottom();
			} else if (entityClass.equals(RtfTableCell.class)) {
				return this.cellProperties.top(2).bottom();
			} else if (entityClass.equals(RtfTableRow.class)) {
				return this.rowProperties.top(2).bottom();
			} else if (entityClass.equals(RtfTable.class)) {
				return this.tableProperties.top(2).bottom();
			} else if (entityClass.equals(RtfTextParagraph.class)) {
				return this.textParagraphProperties.top(2).bottom();
			}
			throw new RtfException("No properties available for this entity.");
		} catch (RtfStackException stackException) {
			throw new RtfException("Failed to get the " + entityClass.getSimpleName() + " properties.", stackException);
		}
	}

	/**
	 * Initialize all properties stacks when parsing a new document.
	 * @throws RtfStackException In case of stack failure.
	 */
	private void initialize() throws RtfStackException {
		this.characterTextProperties = new RtfStack<RtfCharacterTextProperties>();
		// Document and section properties are single objects, not stacks, so groups never scope
		// them and changes to them last for the rest of parsing.
		this.documentProperties = new RtfDocumentProperties(null);
		this.sectionProperties = new RtfSectionProperties(null);
		this.cellProperties = new RtfStack<RtfTableCellProperties>();
		this.rowProperties = new RtfStack<RtfTableRowProperties>();
		this.tableProperties = new RtfStack<RtfTableProperties>();
		this.textParagraphProperties = new RtfStack<RtfTextParagraphProperties>();
		this.cellProperties.stack(new RtfTableCellProperties(null));
		this.characterTextProperties.stack(new RtfCharacterTextProperties(null));
		this.rowProperties.stack(new RtfTableRowProperties(null));
		this.tableProperties.stack(new RtfTableProperties(null));
		this.textParagraphProperties.stack(new RtfTextParagraphProperties(null));
		this.properties = new RtfStack<RtfProperties>();
	}

	/**
	 * Check if the specified class is handled by the handler.
	 * @param className The class name.
	 * @return Boolean value.
	 * @see RtfEntityHandler#isHandled(String)
	 */
	@Override
	public boolean isHandled(String className) {
		return this.canContain(RtfBorderProperties.class, className, false)
				|| this.canContain(RtfCharacterTextProperties.class, className, false)
				|| this.canContain(RtfDocumentProperties.class, className, false)
				|| this.canContain(RtfFontFormattingProperties.class, className, false)
				|| this.canContain(RtfHyphenationProperties.class, className, false)
				|| this.canContain(RtfNumberingProperties.class, className, false)
				|| this.canContain(RtfSectionProperties.class, className, false)
				|| this.canContain(RtfTableCellProperties.class, className, false)
				|| this.canContain(RtfTableRowProperties.class, className, false)
				|| this.canContain(RtfTableProperties.class, className, false)
				|| this.canContain(RtfTextParagraphProperties.class, className, false);
	}

	/**
	 * Handle group end.
	 * @throws RtfException In case of failure
	 * @see RtfEntityHandler#onGroupEnd()
	 * @refactor Need to check from all handlers how they manage a failure during the unstacking.
	 */
	@Override
	public void onGroupEnd() throws RtfException {
		// Every stack is unstacked even if an earlier one fails, so one bad stack does not leave
		// the others one level too deep. The failure is reported once, after all of them have been
		// tried.
		boolean errorOccurred = false;
		super.onGroupEnd();
		try { // Trying to remove the character text properties from the corresponding stack.
			this.characterTextProperties.unstack();
		} catch (RtfStackException stackException) {
			errorOccurred = true;
			LOGGER.log(Level.SEVERE, "Failed to unstack the character text properties", stackException);
		}
		try { // Trying to remove the cell properties from the corresponding stack.
			this.cellProperties.unstack();
		} catch (RtfStackException stackException) {
			errorOccurred = true;
			LOGGER.log(Level.SEVERE, "Failed to unstack the cell properties", stackException);
		}
		try { // Trying to remove the row properties from the corresponding stack.
			this.rowProperties.unstack();
		} catch (RtfStackException stackException) {
			errorOccurred = true;
			LOGGER.log(Level.SEVERE, "Failed to unstack the row properties", stackException);
		}
		try { // Trying to remove the table properties from the corresponding stack.
			this.tableProperties.unstack();
		} catch (RtfStackException stackException) {
			errorOccurred = true;
			LOGGER.log(Level.SEVERE, "Failed to unstack the table properties", stackException);
		}
		try { // Trying to remove the text paragraph properties from the corresponding stack.
			this.textParagraphProperties.unstack();
		} catch (RtfStackException stackException) {
			errorOccurred = true;
			LOGGER.log(Level.SEVERE, "Failed to unstack the text paragraph properties", stackException);
		}
		if (errorOccurred) {
			throw new RtfException("Failed to unstack all properties properly.");
		}
	}

	/**
	 * Handle group start.
	 * @throws RtfStackException In case of failure
	 * @see RtfEntityHandler#onGroupStart()
	 * @refactor Need to check from all handlers how they manage a failure during the stacking.
	 */
	@Override
	public void onGroupStart() throws RtfStackException {
		super.onGroupStart();
		// The group at level 0 keeps the defaults that initialize() stacked, so only nested groups
		// push copies.
		if (this.getCurrentLevel() > 0) {
			// Each nested group gets its own copies, so settings changed inside the group are
			// thrown away when onGroupEnd unstacks them, and the enclosing group's values come
			// back.
			try { // Stack a copy of all current properties.
				RtfCharacterTextProperties newCharacterTextProperties = (RtfCharacterTextProperties) this.characterTextProperties.top().copy(null);
				RtfTableCellProperties newTableCellProperties = (RtfTableCellProperties) this.cellProperties.top().copy(null);
				RtfTableRowProperties newTableRowProperties = (RtfTableRowProperties) this.rowProperties.top().copy(null);
				RtfTableProperties newTableProperties = (RtfTableProperties) this.tableProperties.top().copy(null);
				RtfTextParagraphProperties newTextParagraphProperties = (RtfTextParagraphProperties) this.textParagraphProperties.top().copy(null);
				// If a current top properties object was registered for the enclosing group, its
				// copy is registered too, so later keywords in the new group reach the copy and
				// not the outer object. Only the first match in this order is registered.
				if (this.properties.list().contains(this.characterTextProperties.top())) { // The top current character text properties is in relation with the current level.
					this.register(newCharacterTextProperties, true);
				} else if (this.properties.list().contains(this.textParagraphProperties.top())) { // Same condition but with the text paragraph properties.
					this.register(newTextParagraphProperties, true);
				} else if (this.properties.list().contains(this.cellProperties.top())) { // Same condition but with the table cell properties.
					this.register(newTableCellProperties, true);
				} else if (this.properties.list().contains(this.rowProperties.top())) { // Same condition but with the table row properties.
					this.register(newTableRowProperties, true);
				} else if (this.properties.list().contains(this.tableProperties.top())) { // Same condition but with the table properties.
					this.register(newTableProperties, true);
				}
				// Stacking comes after the registration checks because those checks compare
				// against the outer tops, which must still be on top at that point.
				this.characterTextProperties.stack(newCharacterTextProperties); // Stacking...
				this.cellProperties.stack(newTableCellProperties);
				this.rowProperties.stack(newTableRowProperties);
				this.tableProperties.stack(newTableProperties);
				this.textParagraphProperties.stack(newTextParagraphProperties);
			} catch (RtfException exception) {
				LOGGER.log(Level.SEVERE, "Failed to stack properties copies. Back to the default properties.", exception);
				// After a failed copy, all stacks are rebuilt with default properties. Any stacks
				// already pushed for this group are discarded, so the next onGroupEnd runs against
				// the fresh stacks.
				this.initialize();
			}
		}
	}

	/**
	 * Register initialization code.
	 * @param obj The property.
	 * @param isStart Indicate if it's the start or the end of the current registered property.
	 * @see RtfEntityHandler#register(RtfEntity, boolean)
	 */
	@Override
	public void register(RtfProperties obj, boolean isStart) {
		super.register(obj, isStart);
		this.properties.stack(obj);
	}

	/**
	 * Register termination code.
	 * @param obj The property.
	 * @throws RtfStackException In case of stack failure.
	 * @see RtfEntityHandler#unregister(RtfEntity)
	 */
	@Override
	public void unregister(RtfProperties obj) throws RtfStackException {
		super.unregister(obj);
		// The object is only unstacked when it is present, so unregistering something that is not
		// registered does nothing on this stack.
		if (this.properties.list().contains(obj)) {
			this.properties.unstack(obj);
		}
	}
}
