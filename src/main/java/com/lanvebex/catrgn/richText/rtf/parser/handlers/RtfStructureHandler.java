package com.lanvebex.catrgn.richText.rtf.parser.handlers;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfAnnotation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfBookmark;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfColor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfDrawingObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfFile;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfIndexEntry;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfPicture;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfAuthor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCategory;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCompany;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfDocumentComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfFieldType;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfHyperlinkBase;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfKeywords;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfManager;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfName;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectClass;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfOperator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfSubject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTitle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfDataField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelNumbers;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfBackupTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfCreationTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfPrintTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfRevisionTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfColorTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFileTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFootnote;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfGenerator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfInformation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfMathProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfXmlNamespaceTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldInstance;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFont;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFontTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeaderFooter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeadersFooters;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfList;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverride;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfMath;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObjectResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfCharacterText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfTextParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionSaveIDTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfCharacterStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfSectionStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleRestrictions;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTableStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContents;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContentsEntry;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStack;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStackException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The Class RtfStructureHandler.
 */
public class RtfStructureHandler extends RtfEntityHandler<RtfStructure> implements RtfEntityVisitor {

	/** The Constant LOGGER. */
	private static Logger LOGGER = Logger.getLogger(RtfStructureHandler.class.getName());

	/** The Constant STRUCTURES. */
	private static List<Class<? extends RtfStructure>> STRUCTURES = Arrays.asList(RtfAnnotation.class, RtfAuthor.class, RtfBackupTime.class, RtfBookmark.class, RtfCategory.class,
			RtfCharacterStyle.class, RtfCharacterText.class, RtfColor.class, RtfColorTable.class, RtfComments.class, RtfCompany.class, RtfCreationTime.class, RtfDataField.class,
			RtfDocument.class, RtfDocumentComments.class, RtfDrawingObject.class, RtfField.class, RtfFieldInstance.class, RtfFieldResult.class, RtfFile.class, RtfFileTable.class,
			RtfFont.class, RtfFontTable.class, RtfFootnote.class, RtfGenerator.class, RtfHeaderFooter.class, RtfHeadersFooters.class, RtfHyperlinkBase.class, RtfIndexEntry.class,
			RtfInformation.class, RtfKeywords.class, RtfList.class, RtfListLevel.class, RtfListLevelNumbers.class, RtfListLevelText.class, RtfListOverride.class,
			RtfListOverrideLevel.class, RtfListOverrideTable.class, RtfListTable.class, RtfManager.class, RtfMath.class, RtfMathProperties.class, RtfName.class, RtfObject.class,
			RtfObjectClass.class, RtfObjectData.class, RtfObjectResult.class, RtfOperator.class, RtfTextParagraphStyle.class, RtfPicture.class, RtfPrintTime.class,
			RtfRevisionSaveIDTable.class, RtfRevisionTable.class, RtfRevisionTime.class, RtfSection.class, RtfSectionStyle.class, RtfStyleRestrictions.class, RtfStyleSheet.class,
			RtfSubject.class, RtfTable.class, RtfTableCell.class, RtfTableOfContents.class, RtfTableOfContentsEntry.class, RtfTableRow.class, RtfTableStyle.class, RtfText.class,
			RtfTextAfter.class, RtfTextBefore.class, RtfTextParagraph.class, RtfTextParagraphStyle.class, RtfTitle.class, RtfXmlNamespaceTable.class);

	/** The hierarchy. */
	private static Map<Class<? extends RtfStructure>, List<Class<? extends RtfStructure>>> HIERARCHY = new HashMap<>();

	static {
		// Every listed structure type starts with an empty child list, so a type with no children
		// below still has an entry and can be looked up without a null check; a type missing from
		// STRUCTURES has no entry at all.
		for (Class<? extends RtfStructure> structureClass : STRUCTURES) {
			HIERARCHY.put(structureClass, new ArrayList<>());
		}
		// The entries below give the direct children each structure may hold, and the
		// descending-hierarchy search follows them transitively. A child added here is reachable
		// from every ancestor of its parent as well.
		HIERARCHY.get(RtfCharacterStyle.class).add(RtfName.class);
		HIERARCHY.get(RtfCharacterText.class).addAll(Arrays.asList(RtfAnnotation.class, RtfBookmark.class, RtfDrawingObject.class, RtfField.class, RtfFootnote.class, RtfIndexEntry.class,
				RtfMath.class, RtfObject.class, RtfPicture.class, RtfTableOfContents.class, RtfText.class));
		HIERARCHY.get(RtfColorTable.class).add(RtfColor.class);
		HIERARCHY.get(RtfDocument.class).addAll(Arrays.asList(RtfColorTable.class, RtfFileTable.class, RtfFontTable.class, RtfGenerator.class, RtfInformation.class, RtfListTable.class,
				RtfListOverrideTable.class, RtfMathProperties.class, RtfRevisionSaveIDTable.class, RtfRevisionTable.class, RtfSection.class, RtfStyleRestrictions.class, RtfStyleSheet.class,
				RtfXmlNamespaceTable.class));
		HIERARCHY.get(RtfField.class).addAll(Arrays.asList(RtfFieldInstance.class, RtfFieldResult.class));
		// RtfFieldType is not in STRUCTURES, so it can appear as a child here but has no entry of
		// its own and is treated as having no descendants.
		HIERARCHY.get(RtfFieldInstance.class).addAll(Arrays.asList(RtfDataField.class, RtfFieldType.class, RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfFieldResult.class).addAll(Arrays.asList(RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfFont.class).add(RtfName.class);
		HIERARCHY.get(RtfFontTable.class).add(RtfFont.class);
		HIERARCHY.get(RtfGenerator.class).add(RtfName.class);
		HIERARCHY.get(RtfHeaderFooter.class).addAll(Arrays.asList(RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfHeadersFooters.class).add(RtfHeaderFooter.class);
		HIERARCHY.get(RtfInformation.class).addAll(Arrays.asList(RtfAuthor.class, RtfBackupTime.class, RtfCategory.class, RtfComments.class, RtfCompany.class, RtfCreationTime.class,
				RtfDocumentComments.class, RtfHyperlinkBase.class, RtfKeywords.class, RtfManager.class, RtfOperator.class, RtfPrintTime.class, RtfRevisionTime.class, RtfSubject.class,
				RtfTitle.class));
		HIERARCHY.get(RtfList.class).addAll(Arrays.asList(RtfListLevel.class, RtfName.class));
		HIERARCHY.get(RtfListLevel.class).addAll(Arrays.asList(RtfListLevelNumbers.class, RtfListLevelText.class));
		HIERARCHY.get(RtfListOverride.class).add(RtfListOverrideLevel.class);
		HIERARCHY.get(RtfListOverrideLevel.class).add(RtfListLevel.class);
		HIERARCHY.get(RtfListOverrideTable.class).add(RtfListOverride.class);
		HIERARCHY.get(RtfListTable.class).add(RtfList.class);
		HIERARCHY.get(RtfMath.class).addAll(Arrays.asList(RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfObject.class).addAll(Arrays.asList(RtfObjectData.class, RtfObjectResult.class));
		HIERARCHY.get(RtfObjectResult.class).addAll(Arrays.asList(RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfSection.class).addAll(Arrays.asList(RtfHeadersFooters.class, RtfTable.class, RtfTextParagraph.class));
		HIERARCHY.get(RtfSectionStyle.class).add(RtfName.class);
		HIERARCHY.get(RtfStyleSheet.class).addAll(Arrays.asList(RtfCharacterStyle.class, RtfTextParagraphStyle.class, RtfSectionStyle.class, RtfTableStyle.class));
		HIERARCHY.get(RtfTable.class).add(RtfTableRow.class);
		HIERARCHY.get(RtfTableCell.class).add(RtfTextParagraph.class);
		HIERARCHY.get(RtfTableStyle.class).add(RtfName.class);
		HIERARCHY.get(RtfTableRow.class).add(RtfTableCell.class);
		HIERARCHY.get(RtfTextParagraph.class).add(RtfCharacterText.class);
		HIERARCHY.get(RtfTextParagraphStyle.class).add(RtfName.class);
	}

	/** The cells properties handlers. */
	private Deque<RtfCellPropertiesHandler> cellsPropertiesHandlers;

	/** The headers footers. */
	private RtfHeadersFooters headersFooters;

	/** The properties handler. */
	private RtfPropertiesHandler propertiesHandler;

	/** The structures. */
	private RtfStack<RtfStructure> structures;

	/**
	 * Instantiates a new RTF structure handler.
	 *
	 * @param propertiesHandler
	 *            the properties handler
	 */
	public RtfStructureHandler(RtfPropertiesHandler propertiesHandler) {
		// The static hierarchy is handed to the base handler, which uses it for its own
		// containment checks.
		super(HIERARCHY);
		// One cell-properties handler is stacked per open table, so nested tables each buffer
		// their own cell properties.
		cellsPropertiesHandlers = new ArrayDeque<>();
		this.propertiesHandler = propertiesHandler;
		structures = new RtfStack<>();
	}

	/**
	 * Belongs to descending hierarchy.
	 *
	 * @param target
	 *            the target
	 * @return the RTF structure
	 * @throws RtfException
	 *             the RTF exception
	 */
	public RtfStructure belongsToDescendingHierarchy(Class<? extends RtfStructure> target) throws RtfException {
		try {
			// Structures are closed from the top down until the top one can hold the target
			// somewhere below it. Each close removes at least the top entry, and an empty stack
			// ends the loop with an exception.
			while (!belongsToDescendingHierarchy(structures.top().getClass(), target)) {
				end(structures.top());
			}
			// The structure returned is the nearest open ancestor able to hold the target,
			// directly or through intermediate children.
			return structures.top();
		} catch (RtfStackException e) {
			// Reached when the stack is empty or runs out before a suitable ancestor is found.
			throw new RtfException("Failed to get the top structure.", e);
		}

	}

	/**
	 * Checks if is belonging to descending hierarchy.
	 *
	 * @param current
	 *            the current
	 * @param target
	 *            the target
	 * @return true, if is belonging to descending hierarchy
	 */
	private boolean belongsToDescendingHierarchy(Class<? extends RtfStructure> current, Class<? extends RtfStructure> target) {
		// This check is purely on types. It asks whether target appears anywhere in the subtree
		// under current, not whether an instance exists.
		List<Class<? extends RtfStructure>> children = HIERARCHY.get(current);
		// Types without an entry in the hierarchy have no descendants
		if (children == null) {
			return false;
		}
		// A direct child is checked first, and the recursion into each child stops at the first
		// match.
		boolean contains = children.contains(target);
		if (!contains) {
			Iterator<Class<? extends RtfStructure>> iterator = children.iterator();
			while (!contains && iterator.hasNext()) {
				contains = belongsToDescendingHierarchy(iterator.next(), target);
			}
		}
		return contains;
	}

	/**
	 * Buffer.
	 *
	 * @param properties
	 *            the properties
	 * @throws RtfException
	 *             the RTF exception
	 */
	public void buffer(RtfTableCellProperties properties) throws RtfException {
		// This needs an open table. ArrayDeque.peek returns null when no table has pushed a
		// handler.
		cellsPropertiesHandlers.peek().buffer(properties);
	}

	/**
	 * Creates the entity.
	 *
	 * @param type
	 *            the type
	 * @param parent
	 *            the parent
	 * @param properties
	 *            the properties
	 * @param inclusive
	 *            the inclusive
	 * @return the created structure
	 * @throws RtfException
	 *             the RTF entity exception
	 */
	public RtfStructure create(Class<? extends RtfStructure> type, RtfNode parent, RtfProperties properties, boolean inclusive) throws RtfException {
		try {
			RtfStructure entity;
			// The constructor is picked by which arguments are present. Each structure type must
			// declare the matching public constructor: no arguments, properties only, parent only,
			// or parent and properties.
			if (parent == null && properties == null) {
				entity = type.getConstructor().newInstance();
			} else if (parent == null) {
				// getConstructor matches exact parameter types. The lookup uses the runtime class
				// of the properties, so a constructor declared with a supertype of that class is
				// not found and this ends in NoSuchMethodException.
				entity = type.getConstructor(properties.getClass()).newInstance(properties);
			} else if (properties == null) {
				// The parent is matched as RtfNode, whatever its concrete type, so constructors
				// taking a parent must declare it as RtfNode.
				entity = type.getConstructor(RtfNode.class).newInstance(parent);
			} else {
				entity = type.getConstructor(RtfNode.class, properties.getClass()).newInstance(parent, properties);
			}
			// The new entity is registered and stacked before it is returned, so it becomes the
			// top structure.
			register(entity, inclusive);
			return entity;
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchMethodException | SecurityException e) {
			// Every reflection failure, including an exception thrown inside the constructor, is
			// reported as a single RtfException naming the type.
			throw new RtfException("Failed to create a " + type.getSimpleName() + " entity.", e);
		}
	}

	/**
	 * End.
	 *
	 * @param structure
	 *            the structure
	 * @throws RtfException
	 *             the RTF exception
	 */
	@Override
	public void end(RtfStructure structure) throws RtfException {
		// By default the structure itself is closed along with everything opened above it.
		end(structure, true);
	}

	/**
	 * End with inclusive parameter.
	 *
	 * @param structure
	 *            the node
	 * @param inclusive
	 *            the inclusive
	 * @throws RtfException
	 *             the RTF exception
	 */
	public void end(RtfStructure structure, boolean inclusive) throws RtfException {
		int toSearch;
		try {
			// toSearch locates the structure in the stack. The entries above it, plus the
			// structure itself when inclusive, are closed.
			toSearch = structures.search(structure);
			if (!inclusive) {
				// When not inclusive, one fewer entry is taken from the top, so the structure
				// itself stays open while everything above it is closed.
				toSearch++;
			}
			// Each closed structure is unregistered before it is visited. A visitor that inspects
			// the stack or the handler state therefore no longer sees it as open.
			for (RtfStructure child : structures.top(structures.size() - toSearch)) {
				unregister(child);
				try {
					// Visiting performs the closing work for each type, such as trimming data,
					// dropping empty leaves or finalising tables.
					child.accept(this);
				} catch (IOException e) {
					throw new RtfException("Failed to end a " + structure.getClass().getSimpleName() + " properly.", e);
				}
			}
		} catch (RtfStackException e) {
			throw new RtfException("Failed to end a " + structure.getClass().getSimpleName() + " properly.", e);
		}
	}

	/**
	 * Ends the style by setting the missing index if necessary.
	 *
	 * @param style
	 *            the style
	 */
	private void end(RtfStyle style) {
		// Only styles that have no index yet are touched. They take index 0, the style RTF
		// assumes when no \s word is given (Normal).
		if (style.getIndex() == null) {
			style.setIndex(0);
		}
	}

	/**
	 * Gets the involved entity.
	 *
	 * @param command
	 *            the command
	 * @return the involved entity
	 * @throws RtfException
	 *             the RTF entity exception
	 */
	@Override
	public RtfStructure getInvolvedEntity(String command) throws RtfException {
		// The font-table check is only needed when no font table is open. Finding one on the stack
		// means font commands are legitimately in scope.
		boolean checkCanContain = false;
		try {
			structures.search(RtfFontTable.class);
		} catch (RtfStackException e) {
			checkCanContain = true;
		}
		// Outside a font table, a command that only a font would accept is rejected rather than
		// allowed to close structures looking for a home. "f" and the PCDATA words are exempt
		// because they are also used outside fonts.
		if (!(command.equals("f") || Arrays.asList(PCDATA_WORDS).contains(command)) && checkCanContain && canContain(RtfFont.class, command, true)) {
			throw new RtfException("Misplaced '" + command + "' token skipped");
		}
		try {
			// As with the hierarchy search, open structures are closed from the top until one
			// accepts the command. The search includes descendants, so the top may hold the
			// command only through a child it has not yet created.
			while (!canContain(structures.top().getClass(), command, true)) {
				end(structures.top());
			}
			return structures.top();
		} catch (RtfStackException e) {
			throw new RtfStackException("Failed to get the top structure.", e);
		}
	}

	/**
	 * Handle cells buffering.
	 *
	 * @param parent
	 *            the parent
	 * @param properties
	 *            the properties
	 * @throws RtfException
	 *             the RTF exception
	 */
	public void handleCellsBuffering(RtfTableRow parent, RtfTableRowProperties properties) throws RtfException {
		cellsPropertiesHandlers.peek().handleCellsBuffering(parent, properties);
	}

	/**
	 * Handle nested tables.
	 *
	 * @param parent
	 *            the parent
	 * @param properties
	 *            the properties
	 * @return the table cell to use, or null
	 */
	public RtfTableCell handleNestedTables(RtfNode parent, RtfTextParagraphProperties properties) {
		RtfTableCell tableCell = null;
		int nestingLevel = properties.getNestingLevel();
		if (nestingLevel > -1) {
			try {
				// The open tables are listed in stack order, so index i is the table at nesting
				// depth i.
				List<RtfStructure> tables = structures.list().stream().filter(n -> n instanceof RtfTable).collect(Collectors.toList());
				// With fewer levels than open tables, the deeper tables are closed. For example,
				// with 3 tables open and a level of 1, the tables at indexes 1 and 2 are ended and
				// the cell holding table 1 is returned.
				if (nestingLevel < tables.size()) {
					if (tables.get(nestingLevel).getParent() instanceof RtfTableCell) {
						tableCell = (RtfTableCell) tables.get(nestingLevel).getParent();
					}
					for (int i = nestingLevel; i < tables.size(); i++) {
						// Ending a table also closes everything above it on the stack. The later
						// iterations may therefore target tables already closed, which unregister
						// tolerates.
						end(tables.get(i));
					}
				} else if (nestingLevel > tables.size()) {
					RtfTable table;
					RtfTableRow row;
					if (tables.isEmpty()) {
						table = null;
					} else {
						table = (RtfTable) tables.get(tables.size() - 1);
					}
					// The current parent decides where nesting starts: a table, a row that
					// receives a fresh cell, or an existing cell.
					if (parent instanceof RtfTable) {
						table = (RtfTable) parent;
					} else if (parent instanceof RtfTableRow) {
						tableCell = (RtfTableCell) create(RtfTableCell.class, (RtfTableRow) parent, propertiesHandler.getCurrentProperties(RtfTableCell.class), false);
					} else if (parent instanceof RtfTableCell) {
						row = (RtfTableRow) parent.getParent();
						tableCell = (RtfTableCell) parent;
					}
					for (int i = tables.size(); i < nestingLevel; i++) {
						// The first new table goes under the parent only when no table is known
						// yet. Otherwise each new table goes inside the cell from the previous
						// step.
						table = (RtfTable) create(RtfTable.class, table == null ? parent : tableCell, propertiesHandler.getCurrentProperties(RtfTable.class), false);
						row = (RtfTableRow) create(RtfTableRow.class, table, propertiesHandler.getCurrentProperties(RtfTableRow.class), false);
						tableCell = (RtfTableCell) create(RtfTableCell.class, row, propertiesHandler.getCurrentProperties(RtfTableCell.class), false);
					}
				}
			} catch (RtfException e) {
				// Failures are only logged, and the method falls back to returning the parent
				// cell, if any.
				LOGGER.log(Level.WARNING, "Nested tables unproperly handled.");
			}
		}
		// When no cell was chosen above, a parent that is already a cell is reused; otherwise the
		// result is null.
		return tableCell == null ? (parent instanceof RtfTableCell ? (RtfTableCell) parent : null) : tableCell;
	}

	/**
	 * Checks if is handled.
	 *
	 * @param command
	 *            the command
	 * @return true, if is handled
	 */
	@Override
	public boolean isHandled(String command) {
		// A command is handled when a document could contain something accepting it, at any depth.
		return canContain(RtfDocument.class, command, true);
	}

	/**
	 * Register.
	 *
	 * @param entity
	 *            the entity
	 * @param inclusive
	 *            the inclusive
	 */
	@Override
	public void register(RtfStructure entity, boolean inclusive) {
		// The base registration runs first, and the entity is then stacked, so it becomes the top
		// structure.
		super.register(entity, inclusive);
		if (entity instanceof RtfTable) {
			// Each table pushes a cell-properties handler that visiting the table pops again,
			// keeping one handler per open table.
			cellsPropertiesHandlers.push(new RtfCellPropertiesHandler(this));
		}
		structures.stack(entity);
	}

	/**
	 * Search.
	 *
	 * @param entities
	 *            the entities
	 * @return the RTF structure
	 * @throws RtfException
	 *             the RTF entity exception
	 */
	public RtfStructure search(Class<? extends RtfStructure>... entities) throws RtfException {
		try {
			// The lookup returns the nearest open structure of any given type and fails with an
			// exception when none is open.
			return structures.search(entities);
		} catch (RtfStackException e) {
			throw new RtfException("Failed to find the top entity.", e);
		}
	}

	/**
	 * Substitute.
	 *
	 * @param entity
	 *            the entity
	 * @param entityToSubstitute
	 *            the entity to substitute
	 * @throws RtfException
	 *             the RTF exception
	 */
	public void substitute(RtfStructure entity, RtfStructure entityToSubstitute) throws RtfException {
		try {
			// The replacement takes the stack slot by being pushed on top after the old entity is
			// removed, not at the old entity's position.
			structures.unstack(entityToSubstitute);
			structures.stack(entity);
		} catch (RtfStackException e) {
			throw new RtfException("Failed to find the entity to replace.", e);
		}
	}

	/**
	 * Transform last text paragraph into table row.
	 *
	 * @param parent
	 *            the parent
	 * @param tableProperties
	 *            the table properties
	 * @param rowProperties
	 *            the row properties
	 * @param cellProperties
	 *            the cell properties
	 * @throws RtfException
	 *             the RTF exception
	 */
	public void transformLastTextParagraphIntoTableRow(RtfNode parent, RtfTableProperties tableProperties, RtfTableRowProperties rowProperties, RtfTableCellProperties cellProperties)
			throws RtfException {
		RtfTable table = null;
		RtfTableRow row;
		RtfTableCell cell;
		RtfTextParagraph textParagraph = null;
		// A trailing text paragraph is closed and detached so its content can move into the new
		// cell.
		if (!parent.isEmpty() && parent.getLast() instanceof RtfTextParagraph) {
			try {
				textParagraph = (RtfTextParagraph) parent.getLast();
			} catch (ClassCastException | NoSuchElementException e) {
				throw new RtfException("Failed to get the text paragraph to merge.", e);
			}
			try {
				end(textParagraph);
			} catch (RtfException e) {
				// A failure to close the paragraph is tolerated, since it is removed from its
				// parent anyway.
				LOGGER.log(Level.FINE, "Exception while trying to close the text paragraph.", e);
			}
			parent.removeLast();
		}
		try {
			// A table directly before the paragraph is reopened and extended with a new row.
			// Otherwise a fresh table is created. Without this, consecutive rows would each start
			// their own table.
			table = (RtfTable) parent.getLast();
			// Registering a reused table also pushes a new cell-properties handler for it.
			register(table, false);
		} catch (ClassCastException | NoSuchElementException e) {
			table = (RtfTable) create(RtfTable.class, parent, tableProperties, false);
		}
		row = (RtfTableRow) create(RtfTableRow.class, table, rowProperties, false);
		cell = (RtfTableCell) create(RtfTableCell.class, row, cellProperties, false);
		if (textParagraph != null) {
			// The paragraph content is copied into the cell before the cell is ended, so the cell
			// is closed with its content in place.
			textParagraph.copy(cell);
		}
		// Ending the cell closes only the cell. The row and table stay open for further rows or
		// cells.
		end(cell);
	}

	/**
	 * Gets the top structure.
	 *
	 * @return the top structure
	 * @throws RtfException
	 *             the RTF exception
	 */
	public RtfStructure top() throws RtfException {
		try {
			return structures.top();
		} catch (RtfStackException e) {
			throw new RtfException("Failed to get the top structure.", e);
		}
	}

	/**
	 * Unregister.
	 *
	 * @param structure
	 *            the structure
	 */
	@Override
	protected void unregister(RtfStructure structure) throws RtfStackException {
		super.unregister(structure);
		// The structure may already have left the stack, for example when an enclosing end or
		// substitute removed it, so it is only unstacked if still present.
		if (structures.list().contains(structure)) {
			structures.unstack(structure);
		}
	}

	/**
	 * Visits annotations.
	 *
	 * @param annotation
	 *            the annotation
	 */
	@Override
	public void visit(RtfAnnotation annotation) throws IOException {

	}

	/**
	 * Visits author name.
	 *
	 * @param author
	 *            the author name
	 */
	@Override
	public void visit(RtfAuthor author) throws IOException {
		// Text-like leaves drop the semicolon that closes their group data.
		author.discardFinalSemiColon();
	}

	/**
	 * Visits backup times.
	 *
	 * @param backupTime
	 *            the backup time
	 */
	@Override
	public void visit(RtfBackupTime backupTime) throws IOException {

	}

	/**
	 * Visits bookmarks.
	 *
	 * @param bookmark
	 *            the bookmark
	 */
	@Override
	public void visit(RtfBookmark bookmark) throws IOException {

	}

	/**
	 * Visits borders properties.
	 *
	 * @param borderProperties
	 *            the border properties
	 */
	@Override
	public void visit(RtfBorderProperties borderProperties) throws IOException {

	}

	/**
	 * Visits category.
	 *
	 * @param category
	 *            the category
	 */
	@Override
	public void visit(RtfCategory category) throws IOException {
		category.discardFinalSemiColon();
	}

	/**
	 * Visits character styles.
	 *
	 * @param characterStyle
	 *            the character style
	 */
	@Override
	public void visit(RtfCharacterStyle characterStyle) throws IOException {
		end(characterStyle);
	}

	/**
	 * Visits character texts.
	 *
	 * @param characterText
	 *            the character text
	 */
	@Override
	public void visit(RtfCharacterText characterText) throws IOException {
		if (characterText.isEmpty()) {
			// An empty character text is removed from its paragraph so no empty runs remain.
			characterText.getParent().remove(characterText);
		}
	}

	/**
	 * Visits character text properties.
	 *
	 * @param characterTextProperties
	 *            the character text properties
	 */
	@Override
	public void visit(RtfCharacterTextProperties characterTextProperties) throws IOException {

	}

	/**
	 * Visits colors.
	 *
	 * @param color
	 *            the color
	 */
	@Override
	public void visit(RtfColor color) throws IOException {

	}

	/**
	 * Visits color tables.
	 *
	 * @param colorTable
	 *            the color table
	 */
	@Override
	public void visit(RtfColorTable colorTable) throws IOException {

	}

	/**
	 * Visits comments.
	 *
	 * @param comments
	 *            the comments
	 */
	@Override
	public void visit(RtfComments comments) throws IOException {

	}

	/**
	 * Visits company name.
	 *
	 * @param company
	 *            the company
	 */
	@Override
	public void visit(RtfCompany company) throws IOException {
		company.discardFinalSemiColon();
	}

	/**
	 * Visits creation times.
	 *
	 * @param creationTime
	 *            the creation time
	 */
	@Override
	public void visit(RtfCreationTime creationTime) throws IOException {

	}

	/**
	 * Visits data fields.
	 *
	 * @param dataField
	 *            the data field
	 */
	@Override
	public void visit(RtfDataField dataField) throws IOException {

	}

	/**
	 * Visits documents.
	 *
	 * @param document
	 *            the document
	 */
	@Override
	public void visit(RtfDocument document) throws IOException {

	}

	/**
	 * Visits document comments.
	 *
	 * @param documentComments
	 *            the document comments
	 */
	@Override
	public void visit(RtfDocumentComments documentComments) throws IOException {

	}

	/**
	 * Visits document properties.
	 *
	 * @param documentProperties
	 *            the document properties
	 */
	@Override
	public void visit(RtfDocumentProperties documentProperties) throws IOException {

	}

	/**
	 * Visits drawing objects.
	 *
	 * @param drawingObject
	 *            the drawing object
	 */
	@Override
	public void visit(RtfDrawingObject drawingObject) throws IOException {

	}

	/**
	 * Visits fields.
	 *
	 * @param field
	 *            the field
	 */
	@Override
	public void visit(RtfField field) throws IOException {

	}

	/**
	 * Visits field instances.
	 *
	 * @param fieldInstance
	 *            the field instance
	 */
	@Override
	public void visit(RtfFieldInstance fieldInstance) throws IOException {

	}

	/**
	 * Visits field results.
	 *
	 * @param fieldResult
	 *            the field result
	 */
	@Override
	public void visit(RtfFieldResult fieldResult) throws IOException {

	}

	/**
	 * Visits field types.
	 *
	 * @param fieldType
	 *            the field type
	 */
	@Override
	public void visit(RtfFieldType fieldType) throws IOException {
		fieldType.trim();
	}

	/**
	 * Visits files.
	 *
	 * @param file
	 *            the file
	 */
	@Override
	public void visit(RtfFile file) throws IOException {

	}

	/**
	 * Visits file tables.
	 *
	 * @param fileTable
	 *            the file table
	 */
	@Override
	public void visit(RtfFileTable fileTable) throws IOException {

	}

	/**
	 * Visits fonts.
	 *
	 * @param font
	 *            the font
	 */
	@Override
	public void visit(RtfFont font) throws IOException {

	}

	/**
	 * Visits font formatting properties.
	 *
	 * @param fontFormattingProperties
	 *            the font formatting properties
	 */
	@Override
	public void visit(RtfFontFormattingProperties fontFormattingProperties) throws IOException {

	}

	/**
	 * Visits font tables.
	 *
	 * @param fontTable
	 *            the font table
	 */
	@Override
	public void visit(RtfFontTable fontTable) throws IOException {

	}

	/**
	 * Visits footnotes.
	 *
	 * @param footnote
	 *            the footnote
	 */
	@Override
	public void visit(RtfFootnote footnote) throws IOException {

	}

	/**
	 * Visits generators.
	 *
	 * @param generator
	 *            the generator
	 */
	@Override
	public void visit(RtfGenerator generator) throws IOException {

	}

	/**
	 * Visits headers and footers.
	 *
	 * @param headerFooter
	 *            the header footer
	 */
	@Override
	public void visit(RtfHeaderFooter headerFooter) throws IOException {

	}

	/**
	 * Visits headers footers.
	 *
	 * @param headersFooters
	 *            the headers footers
	 */
	@Override
	public void visit(RtfHeadersFooters headersFooters) throws IOException {
		// The most recently closed headers and footers are kept as a default for sections that end
		// without their own.
		this.headersFooters = headersFooters;
	}

	/**
	 * Visits hyperlink bases.
	 *
	 * @param hyperlinkBase
	 *            the hyperlink base
	 */
	@Override
	public void visit(RtfHyperlinkBase hyperlinkBase) throws IOException {

	}

	/**
	 * Visits hyphenation properties.
	 *
	 * @param hyphenationProperties
	 *            the hyphenation properties
	 */
	@Override
	public void visit(RtfHyphenationProperties hyphenationProperties) throws IOException {

	}

	/**
	 * Visits index entries.
	 *
	 * @param indexEntry
	 *            the index entry
	 */
	@Override
	public void visit(RtfIndexEntry indexEntry) throws IOException {

	}

	/**
	 * Visits information elements.
	 *
	 * @param information
	 *            the information
	 */
	@Override
	public void visit(RtfInformation information) throws IOException {

	}

	/**
	 * Visits keywords.
	 *
	 * @param keywords
	 *            the keywords
	 */
	@Override
	public void visit(RtfKeywords keywords) throws IOException {

	}

	/**
	 * Visits lists.
	 *
	 * @param list
	 *            the list
	 */
	@Override
	public void visit(RtfList list) throws IOException {

	}

	/**
	 * Visits list levels.
	 *
	 * @param listLevel
	 *            the list level
	 */
	@Override
	public void visit(RtfListLevel listLevel) throws IOException {

	}

	/**
	 * Visits list level numbers.
	 *
	 * @param listLevelNumbers
	 *            the list level numbers
	 */
	@Override
	public void visit(RtfListLevelNumbers listLevelNumbers) throws IOException {
		listLevelNumbers.discardFinalSemiColon();
		// Checked after the semicolon is removed, so data that held only the semicolon also counts
		// as empty and the node is dropped.
		if (listLevelNumbers.getData().isEmpty()) {
			listLevelNumbers.getParent().remove(listLevelNumbers);
		}
	}

	/**
	 * Visits list level texts.
	 *
	 * @param listLevelText
	 *            the list level text
	 */
	@Override
	public void visit(RtfListLevelText listLevelText) throws IOException {
		listLevelText.discardFinalSemiColon();
		if (listLevelText.getData().isEmpty()) {
			listLevelText.getParent().remove(listLevelText);
		}
	}

	/**
	 * Visits list overrides.
	 *
	 * @param listOverride
	 *            the list override
	 */
	@Override
	public void visit(RtfListOverride listOverride) throws IOException {

	}

	/**
	 * Visits list override levels.
	 *
	 * @param listOverrideLevel
	 *            the list override level
	 */
	@Override
	public void visit(RtfListOverrideLevel listOverrideLevel) throws IOException {

	}

	/**
	 * Visits list override tables.
	 *
	 * @param listOverrideTable
	 *            the list override table
	 */
	@Override
	public void visit(RtfListOverrideTable listOverrideTable) throws IOException {

	}

	/**
	 * Visits list tables.
	 *
	 * @param listTable
	 *            the list table
	 */
	@Override
	public void visit(RtfListTable listTable) throws IOException {

	}

	/**
	 * Visits managers.
	 *
	 * @param manager
	 *            the manager
	 */
	@Override
	public void visit(RtfManager manager) throws IOException {
		manager.discardFinalSemiColon();
	}

	/**
	 * Visits mathematical elements.
	 *
	 * @param math
	 *            the math
	 */
	@Override
	public void visit(RtfMath math) {

	}

	/**
	 * Visits math properties.
	 *
	 * @param mathProperties
	 *            the math properties
	 */
	@Override
	public void visit(RtfMathProperties mathProperties) throws IOException {

	}

	/**
	 * Visits names.
	 *
	 * @param name
	 *            the name
	 */
	@Override
	public void visit(RtfName name) throws IOException {
		name.discardFinalSemiColon();
		// An empty name is removed rather than kept as a blank child of its style, font, list or
		// generator.
		if (name.getData().isEmpty()) {
			name.getParent().remove(name);
		}
	}

	/**
	 * Visits numbering properties.
	 *
	 * @param numberingProperties
	 *            the numbering properties
	 */
	@Override
	public void visit(RtfNumberingProperties numberingProperties) throws IOException {

	}

	/**
	 * Visits objects.
	 *
	 * @param object
	 *            the object
	 */
	@Override
	public void visit(RtfObject object) throws IOException {

	}

	/**
	 * Visits object classes.
	 *
	 * @param objectClass
	 *            the object class
	 */
	@Override
	public void visit(RtfObjectClass objectClass) throws IOException {
		objectClass.discardFinalSemiColon();
	}

	/**
	 * Visits object data.
	 *
	 * @param objectData
	 *            the objectData
	 */
	@Override
	public void visit(RtfObjectData objectData) throws IOException {

	}

	/**
	 * Visits object results.
	 *
	 * @param objectResult
	 *            the object result
	 */
	@Override
	public void visit(RtfObjectResult objectResult) throws IOException {

	}

	/**
	 * Visits operators.
	 *
	 * @param operator
	 *            the operator
	 */
	@Override
	public void visit(RtfOperator operator) throws IOException {

	}

	/**
	 * Visits pictures.
	 *
	 * @param picture
	 *            the picture
	 */
	@Override
	public void visit(RtfPicture picture) throws IOException {
		// A picture with null or empty data is removed from its parent.
		if (picture.getData() == null || picture.getData().isEmpty()) {
			picture.getParent().remove(picture);
		}
	}

	/**
	 * Visits print times.
	 *
	 * @param printTime
	 *            the print time
	 */
	@Override
	public void visit(RtfPrintTime printTime) throws IOException {

	}

	/**
	 * Visits revision save ID tables.
	 *
	 * @param revisionSaveIDTable
	 *            the revision save ID table
	 */
	@Override
	public void visit(RtfRevisionSaveIDTable revisionSaveIDTable) throws IOException {

	}

	/**
	 * Visits revision tables.
	 *
	 * @param revisionTable
	 *            the revision table
	 */
	@Override
	public void visit(RtfRevisionTable revisionTable) throws IOException {

	}

	/**
	 * Visits revision times.
	 *
	 * @param revisionTime
	 *            the revision time
	 */
	@Override
	public void visit(RtfRevisionTime revisionTime) throws IOException {

	}

	/**
	 * Visits sections.
	 *
	 * @param section
	 *            the section
	 */
	@Override
	public void visit(RtfSection section) throws IOException {
		// A section without its own headers and footers receives a copy of the remembered ones. A
		// section that has its own keeps them.
		if (section.getHeadersFooters() == null && headersFooters != null) {
			try {
				headersFooters.copy(section);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to apply the default headers and footers to the section.", e);
			}
		}
	}

	/**
	 * Visits section properties.
	 *
	 * @param sectionProperties
	 *            the section properties
	 */
	@Override
	public void visit(RtfSectionProperties sectionProperties) throws IOException {

	}

	/**
	 * Visits section styles.
	 *
	 * @param sectionStyle
	 *            the section style
	 */
	@Override
	public void visit(RtfSectionStyle sectionStyle) throws IOException {
		end(sectionStyle);
	}

	/**
	 * Visits style properties.
	 *
	 * @param styleProperties
	 *            the style properties
	 */
	@Override
	public void visit(RtfStyleProperties styleProperties) throws IOException {

	}

	/**
	 * Visits style restrictions.
	 *
	 * @param styleRestrictions
	 *            the style restrictions
	 */
	@Override
	public void visit(RtfStyleRestrictions styleRestrictions) throws IOException {

	}

	/**
	 * Visits style sheets.
	 *
	 * @param styleSheet
	 *            the style sheet
	 */
	@Override
	public void visit(RtfStyleSheet styleSheet) throws IOException {

	}

	/**
	 * Visits subjects.
	 *
	 * @param subject
	 *            the subject
	 */
	@Override
	public void visit(RtfSubject subject) throws IOException {
		subject.discardFinalSemiColon();
	}

	/**
	 * Visits tables.
	 *
	 * @param table
	 *            the table
	 */
	@Override
	public void visit(RtfTable table) throws IOException {
		// The table structure is finalised before its cell-properties handler is popped, since
		// that handler belongs to this table.
		table.manageStructure();
		cellsPropertiesHandlers.pop();
	}

	/**
	 * Visits table cells.
	 *
	 * @param tableCell
	 *            the table cell
	 */
	@Override
	public void visit(RtfTableCell tableCell) throws IOException {

	}

	/**
	 * Visits table cell properties.
	 *
	 * @param tableCellProperties
	 *            the RTF table cell properties
	 */
	@Override
	public void visit(RtfTableCellProperties tableCellProperties) throws IOException {

	}

	/**
	 * Visits table of contents.
	 *
	 * @param tableOfContents
	 *            the table of contents
	 */
	@Override
	public void visit(RtfTableOfContents tableOfContents) throws IOException {

	}

	/**
	 * Visits tables of contents entries.
	 *
	 * @param tableOfContentsEntry
	 *            the table of contents entry
	 */
	@Override
	public void visit(RtfTableOfContentsEntry tableOfContentsEntry) throws IOException {

	}

	/**
	 * Visits table properties.
	 *
	 * @param tableProperties
	 *            the table properties
	 */
	@Override
	public void visit(RtfTableProperties tableProperties) throws IOException {

	}

	/**
	 * Visits table rows.
	 *
	 * @param tableRow
	 *            the table row
	 */
	@Override
	public void visit(RtfTableRow tableRow) throws IOException {
		try {
			// The innermost table's handler gives the finished row its buffered cell properties,
			// then resets for the next row.
			cellsPropertiesHandlers.peek().fetchCellProperties(tableRow);
			cellsPropertiesHandlers.peek().initiliaze();
		} catch (RtfException e) {
			// A row that fails to close is only logged, so parsing continues with the next row.
			LOGGER.log(Level.SEVERE, "Failed to end a table row properly.", e);
		}
	}

	/**
	 * Visits table row properties.
	 *
	 * @param tableRowProperties
	 *            the table row properties
	 */
	@Override
	public void visit(RtfTableRowProperties tableRowProperties) throws IOException {

	}

	/**
	 * Visits table styles.
	 *
	 * @param tableStyle
	 *            the table style
	 */
	@Override
	public void visit(RtfTableStyle tableStyle) throws IOException {
		end(tableStyle);
	}

	/**
	 * Visits texts.
	 *
	 * @param text
	 *            the text
	 */
	@Override
	public void visit(RtfText text) throws IOException {

	}

	/**
	 * Visits texts after.
	 *
	 * @param textAfter
	 *            the text after
	 */
	@Override
	public void visit(RtfTextAfter textAfter) throws IOException {

	}

	/**
	 * Visits texts before.
	 *
	 * @param textBefore
	 *            the text before
	 */
	@Override
	public void visit(RtfTextBefore textBefore) throws IOException {

	}

	/**
	 * Visits text paragraphs.
	 *
	 * @param textParagraph
	 *            the text paragraph
	 */
	@Override
	public void visit(RtfTextParagraph textParagraph) throws IOException {
		// The last child is cast to RtfCharacterText because the hierarchy allows no other child
		// in a paragraph. A trailing empty run is dropped, so a paragraph ending in an empty run
		// loses it.
		if (!textParagraph.isEmpty() && ((RtfCharacterText) textParagraph.getLast()).isEmpty()) {
			textParagraph.removeLast();
		}
	}

	/**
	 * Visits text paragraph properties.
	 *
	 * @param textParagraphProperties
	 *            the text paragraph properties
	 */
	@Override
	public void visit(RtfTextParagraphProperties textParagraphProperties) throws IOException {

	}

	/**
	 * Visits text paragraph styles.
	 *
	 * @param textParagraphStyle
	 *            the text paragraph style
	 */
	@Override
	public void visit(RtfTextParagraphStyle textParagraphStyle) throws IOException {
		end(textParagraphStyle);
	}

	/**
	 * Visits titles.
	 *
	 * @param title
	 *            the title
	 */
	@Override
	public void visit(RtfTitle title) throws IOException {
		title.discardFinalSemiColon();
	}

	/**
	 * Visits XML namespace tables.
	 *
	 * @param xmlNamespaceTable
	 *            the XML namespace table
	 */
	@Override
	public void visit(RtfXmlNamespaceTable xmlNamespaceTable) throws IOException {

	}
}
