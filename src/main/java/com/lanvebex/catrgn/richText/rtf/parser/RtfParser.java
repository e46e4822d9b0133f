/*
 * Turns RTF input into an RtfDocument tree by pulling tokens from an RtfLexer and sending each one
 * through two visitor layers. Every token, braces included, first reaches the token-visitor
 * methods. These push or pop the properties and structure handler stacks together and track
 * whether the current group opened a "{\*" destination. The remaining tokens are classified as
 * property or structure tokens. parse() then asks the matching handler for the involved entity,
 * which calls back into the visit method for its type to update properties, create or end
 * structures, or drop the token or its whole group. Both handlers share the group stacks and the
 * document, so the root document must be created and set on both before the main loop starts.
 */
package com.lanvebex.catrgn.richText.rtf.parser;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfPcData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfSubject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTitle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfDataField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelNumbers;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfSData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfBackupTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfCreationTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfPrintTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfRevisionTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfTime;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleRestrictions;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTableStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContents;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContentsEntry;
import com.lanvebex.catrgn.richText.rtf.lexer.RtfLexer;
import com.lanvebex.catrgn.richText.rtf.lexer.RtfLexerException;
import com.lanvebex.catrgn.richText.rtf.parser.handlers.RtfPropertiesHandler;
import com.lanvebex.catrgn.richText.rtf.parser.handlers.RtfStructureHandler;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStackException;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfByte;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlSymbol;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlWord;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfGroupEnd;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfGroupStart;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfText;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfToken;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfTokenVisitor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements both visitor kinds: the RtfTokenVisitor methods react to raw lexer tokens, and the
 * RtfEntityVisitor methods hold the rules for applying the current token to each entity type.
 * Parse state lives in fields. Only the lexer is replaced by each parse call; the handlers, the
 * document field and the destination state carry over to the next call on the same instance.
 */
public class RtfParser implements RtfEntityVisitor, RtfTokenVisitor {

	/* Static */

	public static final Logger LOGGER = Logger.getLogger(RtfParser.class.getName());

	/**
	 * States of the "{\*" detector. NONE follows any ordinary token, GROUP follows "{", SYMBOL
	 * follows "{" then "\*", and DETECTED follows the control word right after "{\*". Only
	 * DETECTED makes the no-argument handleUnsupportedToken() skip the whole group.
	 */
	private static final int DESTINATION_NONE = 0;
	private static final int DESTINATION_GROUP = 1;
	private static final int DESTINATION_SYMBOL = 2;
	private static final int DESTINATION_DETECTED = 3;
	/**
	 * Classification of the current token, set by lex(). UNKNOWN means neither handler knows the
	 * name; PROPERTY or STRUCTURE chooses which handler's involved entity receives the token in
	 * parse().
	 */
	private static final int TOKEN_UNKNOWN = 0;
	private static final int TOKEN_PROPERTY = 1;
	private static final int TOKEN_STRUCTURE = 2;

	/**
	 * Updated on every token by the token-visitor methods and read by lex() and
	 * handleUnsupportedToken().
	 */
	private int destination = DESTINATION_NONE;
	private RtfDocument document;
	private RtfLexer lexer;
	/**
	 * The structure handler receives this properties handler when it is built, so structure
	 * creation and property lookups work against the same instance.
	 */
	private RtfPropertiesHandler propertiesHandler = new RtfPropertiesHandler();
	private RtfStructureHandler structureHandler = new RtfStructureHandler(propertiesHandler);
	/**
	 * The token being dispatched, replaced by each lex() call. Every match() overload and visit
	 * method reads it, and many visit methods cast it to RtfControlWord to read its number.
	 */
	private RtfToken token = null;
	private int type = TOKEN_UNKNOWN;

	public RtfParser() throws RtfStackException {
	}

	/**
	 * Creates a structure of the given class under parent through the structure handler. With
	 * isSimpleLeaf the new structure visits this parser at once, so the triggering token is
	 * applied to it too: a TEXT token that opens a text leaf is appended to that leaf. If creation
	 * throws RtfException, the failure is logged, the token is treated as unsupported and
	 * lookForParent decides whether its group is skipped. In that case null is returned.
	 */
	private RtfStructure create(Class<? extends RtfStructure> structureClass, RtfNode parent,
			RtfProperties properties, boolean acceptIntermediate, boolean isSimpleLeaf, boolean lookForParent) throws IOException {
		RtfStructure structure = null;
		try {
			structure = this.structureHandler.create(structureClass, parent, properties, acceptIntermediate);
			if (isSimpleLeaf) {
				structure.accept(this);
			}
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to create a " + structureClass.getSimpleName() + ".", e);
			handleUnsupportedToken(lookForParent);
		}
		return structure;
	}

	/**
	 * Ends a structure through the handler. Failures are only logged, so parsing continues with
	 * the stack as the handler left it.
	 */
	private void end(RtfStructure structure) {
		try {
			this.structureHandler.end(structure);
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to end a " + structure.getClass().getSimpleName() + ".", e);
		}
	}

	/**
	 * Same as end(structure) but passes allowSkip to the handler. visit(RtfTextParagraph) uses it
	 * with false to close a field instance before attaching a data field to it.
	 */
	private void end(RtfStructure structure, boolean allowSkip) {
		try {
			this.structureHandler.end(structure, allowSkip);
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to end a " + structure.getClass().getSimpleName() + ".", e);
		}
	}

	/**
	 * Returns the properties the handler currently holds for the structure class. On lookup
	 * failure it logs and returns null, and callers that cast and dereference the result then fail
	 * on it.
	 */
	private RtfProperties getProperties(Class<? extends RtfStructure> rtfStructure) {
		RtfProperties properties = null;
		try {
			properties = this.propertiesHandler.getCurrentProperties(rtfStructure);
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to get the " + rtfStructure.getSimpleName() + " properties.", e);
		}
		return properties;
	}

	/**
	 * Turns the last text paragraph under parent into a table row, passing the current table, row
	 * and cell properties. The visit methods use it when a cell word arrives in a container that
	 * is not yet a table.
	 */
	private void transformLastTextParagraphIntoTableRow(RtfNode parent) {
		try {
			this.structureHandler.transformLastTextParagraphIntoTableRow(parent,
					(RtfTableProperties) getProperties(RtfTable.class),
					(RtfTableRowProperties) getProperties(RtfTableRow.class),
					(RtfTableCellProperties) getProperties(RtfTableCell.class));
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to transform a text paragraph into a table row.", e);
		}
	}

	/**
	 * Returns the nearest structure of the class on the structure stack, or null after logging
	 * when there is none.
	 */
	private RtfStructure search(Class<? extends RtfStructure> structureClass) {
		RtfStructure structure = null;
		try {
			structure = this.structureHandler.search(structureClass);
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to end a " + structureClass.getSimpleName() + ".", e);
		}
		return structure;
	}

	/**
	 * Derives lookForParent from the destination state, so a group is skipped only when the
	 * current token is the control word right after "{\*".
	 */
	private void handleUnsupportedToken() {
		handleUnsupportedToken(this.destination == DESTINATION_DETECTED);
	}

	/**
	 * Always logs the token at FINER. With lookForParent true, it also skips the rest of the
	 * current group in the lexer and pops one level from each handler, keeping both stacks in line
	 * with the group being left. With false, only the token is dropped and the group's later
	 * content is still parsed.
	 */
	private void handleUnsupportedToken(boolean lookForParent) {
		LOGGER.log(Level.FINER, "Skip misplaced, unknown or unsupported token '" + this.token.toString() + "'.");
		if (lookForParent) {
			try {
				this.lexer.skip();
				this.propertiesHandler.onGroupEnd();
				this.structureHandler.onGroupEnd();
			} catch (RtfLexerException e) {
				LOGGER.log(Level.SEVERE, "Failed to skip.", e);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to skip group.", e);
			}
		}
	}

	/**
	 * Reads the next token that an entity visitor should see. Each lexed token is passed to the
	 * token-visitor methods first, so the stacks and destination state are updated before
	 * classification.
	 */
	private void lex() throws RtfLexerException {
		RtfToken rt = this.lexer.lex();
		rt.accept(this);
		// Braces and the "\*" that follows "{" are consumed here and never dispatched to entities.
		// The loop stops at the first other token, or at end of input, where a brace may remain as
		// the current token.
		while (!this.lexer.isEof()) {
			if (rt instanceof RtfGroupEnd) {
			} else if (rt instanceof RtfGroupStart) {
			} else if (this.destination == DESTINATION_SYMBOL) {
			} else {
				break;
			}
			rt = this.lexer.lex();
			rt.accept(this);
		}
		// Classification starts at UNKNOWN. A name only the structure handler knows becomes
		// STRUCTURE, and one only the properties handler knows becomes PROPERTY.
		this.token = rt;
		this.type = TOKEN_UNKNOWN;
		if (this.structureHandler.isHandled(rt.getName())) {
			this.type = TOKEN_STRUCTURE;
		}
		// When both handlers know the name, the structure on top of the stack decides. If it can
		// contain the token's structure, the token stays STRUCTURE; otherwise it becomes PROPERTY.
		// The document is tested with openLevel false and any other top with true, and a lookup
		// error falls back to PROPERTY.
		if (this.propertiesHandler.isHandled(rt.getName())) {
			try {
				if (this.type == TOKEN_STRUCTURE) {
					if (this.structureHandler.top() instanceof RtfDocument) {
						// type is still STRUCTURE here, so this call asks
						// structureHandler.canContain() about the top structure's class.
						if (match(this.structureHandler.top().getClass(), false)) {
							this.type = TOKEN_STRUCTURE;
						} else {
							this.type = TOKEN_PROPERTY;
						}
					} else {
						if (match(this.structureHandler.top().getClass(), true)) {
							this.type = TOKEN_STRUCTURE;
						} else {
							this.type = TOKEN_PROPERTY;
						}
					}
				} else {
					this.type = TOKEN_PROPERTY;
				}
			} catch (RtfException e) {
				this.type = TOKEN_PROPERTY;
			}
		}
	}

	/**
	 * True when the current token's name equals the given name. With no token yet, nothing
	 * matches.
	 */
	private boolean match(String controlWord) {
		return (this.token != null) && (controlWord.equals(this.token.getName()));
	}

	/**
	 * Varargs form: match("brdrdashd", "brdrdashdot") is true for either word.
	 */
	private boolean match(String... controlWords) {
		return this.match(Arrays.asList(controlWords));
	}

	private boolean match(List<String> controlWords) {
		return (this.token != null) && (controlWords.contains(this.token.getName()));
	}

	/**
	 * Looks up the control words that the handler chosen by the token type lists for entityClass
	 * under the given key, such as RtfPicture with "types" or RtfDocument with "component", and
	 * checks the current token against them. UNKNOWN tokens never match.
	 */
	private boolean match(Class<? extends RtfEntity> entityClass, String controlWord) {
		if (this.type == TOKEN_PROPERTY) {
			return this.propertiesHandler.getControlWords(entityClass, controlWord).contains(token.getName());
		} else if (this.type == TOKEN_STRUCTURE) {
			return this.structureHandler.getControlWords(entityClass, controlWord).contains(token.getName());
		} else {
			return false;
		}
	}

	/**
	 * Asks the handler chosen by the token type whether entityClass can contain the current token,
	 * passing openLevel through. The casts are unchecked generic casts, so nothing checks the
	 * class kind at run time.
	 */
	private boolean match(Class<? extends RtfEntity> entityClass, boolean openLevel) {
		if (this.type == TOKEN_PROPERTY) {
			return this.propertiesHandler.canContain((Class<? extends RtfProperties>) entityClass, this.token.getName(), openLevel);
		} else if (this.type == TOKEN_STRUCTURE) {
			return this.structureHandler.canContain((Class<? extends RtfStructure>) entityClass, this.token.getName(), openLevel);
		} else {
			return false;
		}
	}

	/**
	 * Drives the whole parse. The first token must be the rtf control word. The root document is
	 * then created, read back from the top of the stack and shared with both handlers, and tokens
	 * are dispatched until end of input or until the structure handler reports that the document
	 * has ended.
	 */
	@SuppressWarnings("unchecked")
	private RtfDocument parse() throws IOException, RtfException {
		LOGGER.log(Level.FINE, "Parsing...");
		try {
			this.lex();
			if (match("rtf")) {
				this.create(RtfDocument.class, null,
						this.propertiesHandler.getCurrentProperties(RtfDocument.class),
						true, false, false);
				this.document = (RtfDocument) this.structureHandler.top();
				this.propertiesHandler.setDocument(this.document);
				this.structureHandler.setDocument(this.document);
			} else {
				// This exception is caught by the RtfException clause below and logged, so the
				// method returns whatever the document field holds; for a fresh parser that is
				// null.
				throw new RtfException("'rtf' control word not found!");
			}
			this.lex();
			while (!(this.lexer.isEof() || this.structureHandler.hasEndedDocument())) {
				try {
					switch (this.type) {
					// A property token goes to the properties object the handler maps its name to.
					// That object calls back into one of the visit(...Properties) methods.
					case RtfParser.TOKEN_PROPERTY:
						this.propertiesHandler.getInvolvedEntity(this.token.getName()).accept(this);
						break;
					case RtfParser.TOKEN_STRUCTURE:
						// A structure token that the top structure must skip is dropped, and
						// skipGroup() decides whether its whole group goes with it. Otherwise the
						// structure the handler names as involved receives the token.
						if (this.structureHandler.mustSkip(this.structureHandler.top().getClass(), this.token.getName())) {
							this.handleUnsupportedToken(
									this.structureHandler.skipGroup(this.structureHandler.top().getClass(),
											this.token.getName()));
						} else {
							this.structureHandler.getInvolvedEntity(this.token.getName()).accept(this);
						}
						break;
					case RtfParser.TOKEN_UNKNOWN:
					default:
						this.handleUnsupportedToken();
					}
				} catch (RtfStackException e) {
					LOGGER.log(Level.WARNING, "Failed to handle the token '" + this.token.getName() + "'.", e);
				} catch (RtfException e) {
					LOGGER.log(Level.FINE, "Failed to handle the token '" + this.token.getName() + "'.", e);
				}
				this.lex();
			}
			LOGGER.log(Level.FINE, "Parsing completed.");
		} catch (RtfLexerException e) {
			LOGGER.log(Level.SEVERE, "RTF Parser fatal error.", e);
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "RTF format error.", e);
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "Failed to parse.", e);
			if (this.document == null) {
				this.document = new RtfDocument();
			}
		}
		return this.document;
	}

	/**
	 * Wraps the bytes in a stream. The handlers and the document field carry over from earlier
	 * parse calls on this instance.
	 */
	public RtfDocument parse(byte[] rtf) throws IOException, RtfException {
		return this.parse(new ByteArrayInputStream(rtf));
	}

	/**
	 * Buffers the file stream and closes it in finally, including when parsing throws.
	 */
	public RtfDocument parse(File file) throws IOException, RtfException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return this.parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Installs a new lexer over the stream and runs the parse. The stream is not closed here, so
	 * the caller keeps ownership of it.
	 */
	public RtfDocument parse(InputStream rtf) throws IOException, RtfException {
		this.lexer = new RtfLexer(rtf);
		return this.parse();
	}

	/**
	 * String.getBytes() encodes with the platform default charset before lexing, so the result
	 * depends on that charset for non-ASCII characters.
	 */
	public RtfDocument parse(String rtf) throws IOException, RtfException {
		return this.parse(rtf.getBytes());
	}

	@SuppressWarnings("unchecked")
	private void parse(RtfPcData pcData) {
		if (this.match("line")) {
			pcData.append("\n");
		} else if (this.match("tab")) {
			pcData.append("\t");
		} else if (this.match("u")) {
			String unicode = this.parseUnicode();
			if (unicode != null) {
				pcData.append(unicode);
			}
		} else if (this.match("TEXT")) {
			pcData.append(((RtfText) this.token).getText());
		} else if (this.match("BYTE")) {
			pcData.append(this.parseByte());
		}
	}

	/**
	 * Same as the plain-text variant but without line and tab, so those words add nothing to these
	 * leaves.
	 */
	@SuppressWarnings("unchecked")
	private void parse(RtfSData sData) {
		if (this.match("u")) {
			String unicode = this.parseUnicode();
			if (unicode != null) {
				sData.append(unicode);
			}
		} else if (this.match("TEXT")) {
			sData.append(((RtfText) this.token).getText());
		} else if (this.match("BYTE")) {
			sData.append(this.parseByte());
		}
	}

	/**
	 * Sets one date-time part from dy, hr, min, mo, sec or yr using the word's number. A word
	 * without a number, or any other word, takes the unsupported path.
	 */
	private void parse(RtfTime time) {
		Integer number = ((RtfControlWord) this.token).getNumber();
		if (number == null) {
			this.handleUnsupportedToken();
		} else if (this.match("dy")) {
			time.setDay(number);
		} else if (this.match("hr")) {
			time.setHour(number);
		} else if (this.match("min")) {
			time.setMinute(number);
		} else if (this.match("mo")) {
			time.setMonth(number);
		} else if (this.match("sec")) {
			time.setSecond(number);
		} else if (this.match("yr")) {
			time.setYear(number);
		} else {
			handleUnsupportedToken();
		}
	}

	/**
	 * Decodes a single byte token with the charset of the font selected in the current character
	 * text properties, found in the document's font table by index.
	 */
	private String parseByte() {
		int value = ((RtfByte) this.token).getValue();
		RtfFont font = this.document.findFont(
				((RtfCharacterTextProperties) this.getProperties(RtfCharacterText.class)).getFontFormatting().getFontIndex());
		// Charset decoding is used only for a font with a charset above 0. If the JVM does not
		// support that charset name, the byte value is used as a char, and the warning is logged
		// only for non-symbol fonts.
		if ((font != null) && (font.getCharset() > 0)) {
			try {
				return new String(new byte[] { (byte) value }, font.getCharsetName());
			} catch (UnsupportedEncodingException e) {
				if (!font.isSymbolFont()) {
					LOGGER.log(Level.WARNING, "Failed to handle the '" + (char) value + "' character with the '" + font.getCharset()
							+ "' codepage.");
				}
				return String.valueOf((char) value);
			}
		}
		// Without a usable font charset, the byte maps to the char with the same number, so 0x41
		// gives "A". The exceptions are 0x93 and 0x94, which both become a straight double quote.
		if ((value == 0x93) || (value == 0x94)) {
			return "\"";
		} else {
			return String.valueOf((char) value);
		}
	}

	private String parseUnicode() {
		int value = ((RtfControlWord) this.token).getNumber();
		// The cast keeps the low 16 bits, so a negative N wraps: -10 gives (char) 65526.
		String unicode = String.valueOf((char) value);
		RtfToken rt = null;
		int loop = 0;
		int loopLimit = ((RtfCharacterTextProperties) this.getProperties(RtfCharacterText.class)).getUnicodeCount();
		try {
			// Each byte token counts as one skipped unit and each text token as its length. When a
			// text token is longer than what remains, only its leading part is skipped and the
			// rest is kept. With a count of 1 and following text "?ab", "?" is skipped and "ab" is
			// appended after the character. A count of 0 reads no tokens.
			while (loop < loopLimit) {
				rt = this.lexer.lex();
				if (rt instanceof RtfByte) {
					loop++;
				} else if (rt instanceof RtfText) {
					String extra = ((RtfText) rt).getText();
					if (extra.length() <= (loopLimit - loop)) {
						loop += extra.length();
					} else {
						unicode += extra.substring(loopLimit - loop);
						loop = loopLimit;
					}
				} else {
					// A token of any other kind stops the skipping. The error is logged and the
					// character built so far is still returned.
					throw new RtfLexerException("Failed to skip the '" + loopLimit + "' bytes after a unicode character.");
				}
			}
		} catch (RtfLexerException e) {
			LOGGER.log(Level.SEVERE, "Failed to parse the '" + value + "' unicode character.");
		}
		return unicode;
	}

	/**
	 * Annotations are not modelled. The token is dropped, and its group is skipped only when it is
	 * a "{\*" destination word.
	 */
	public void visit(RtfAnnotation annotation) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * Plain-text information leaves such as this one gather their content one token at a time
	 * through parse(RtfPcData).
	 */
	public void visit(RtfAuthor author) throws IOException {
		this.parse(author);
	}

	/**
	 * Time leaves take one numeric part per control word through parse(RtfTime).
	 */
	public void visit(RtfBackupTime backupTime) throws IOException {
		this.parse(backupTime);
	}

	public void visit(RtfBookmark bookmark) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * Applies one border word to the border properties currently receiving words. Most words
	 * select a numeric style code, brdrs and brdrth set thickness 1 or 2, brdrcf and brdrw copy
	 * the word's number, and brdrnone or brdrnil reset the border.
	 */
	public void visit(RtfBorderProperties borderProperties) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("brdrcf")) {
			borderProperties.setColorIndex(rcw.getNumber());
		} else if (this.match("brdrdash")) {
			borderProperties.setStyle(1);
		} else if (this.match("brdrdashsm")) {
			borderProperties.setStyle(2);
		} else if (this.match("brdrdashd", "brdrdashdot")) {
			borderProperties.setStyle(3);
		} else if (this.match("brdrdashdd", "brdrdashdotdot")) {
			borderProperties.setStyle(4);
		} else if (this.match("brdrdashdotstr")) {
			borderProperties.setStyle(14);
		} else if (this.match("brdrdot")) {
			borderProperties.setStyle(5);
		} else if (this.match("brdrdb")) {
			borderProperties.setStyle(6);
		} else if (this.match("brdremboss")) {
			borderProperties.setStyle(8);
		} else if (this.match("brdrengrave")) {
			borderProperties.setStyle(7);
		} else if (this.match("brdrframe")) {
			borderProperties.setStyle(9);
		} else if (this.match("brdrhair")) {
			borderProperties.setStyle(10);
		} else if (this.match("brdrinset")) {
			borderProperties.setStyle(11);
		} else if (this.match("brdrnone", "brdrnil")) {
			borderProperties.reset();
		} else if (this.match("brdroutset")) {
			borderProperties.setStyle(12);
		} else if (this.match("brdrs")) {
			borderProperties.setThickness(1);
		} else if (this.match("brdrsh")) {
			borderProperties.setStyle(13);
		} else if (this.match("brdrth")) {
			borderProperties.setThickness(2);
		} else if (this.match("brdrtriple")) {
			borderProperties.setStyle(15);
		} else if (this.match("brdrw")) {
			borderProperties.setWidth(rcw.getNumber());
		} else if (this.match("brdrwavy")) {
			borderProperties.setStyle(16);
		} else if (this.match("brdrwavydb")) {
			borderProperties.setStyle(17);
		} else {
			handleUnsupportedToken();
		}
	}

	public void visit(RtfCategory category) throws IOException {
		this.parse(category);
	}

	/**
	 * cs sets the style's index. A token the style can hold as a name opens an RtfName, which
	 * receives that token at once as a simple leaf.
	 */
	public void visit(RtfCharacterStyle characterStyle) throws IOException {
		if (this.match("cs")) {
			characterStyle.setIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfName.class, false)) {
			this.create(RtfName.class, characterStyle, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Handles tokens inside a character run: cell ends, line breaks, quotes and tabs, embedded
	 * math and objects, fields, pictures and ordinary text.
	 */
	public void visit(RtfCharacterText characterText) throws IOException {
		// A cell word closes the cell through the run's grandparent when the paragraph is already
		// marked as in a table. Otherwise, the last paragraph under that grandparent is turned
		// into a table row.
		if (this.match("cell", "nestcell")) {

			if (((RtfTextParagraph) characterText.getParent()).isInTable()) {
				this.end(characterText.getParent().getParent());
			} else {
				this.transformLastTextParagraphIntoTableRow(characterText.getParent().getParent());
			}
		} else if (this.match("line")) {
			((com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this.create(
					com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText, null,
					false, true, false)).append("\n");
			this.end(characterText);
		} else if (this.match("ldblquote")) {
			com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text = (com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this
					.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
							null, false, true, false);
			text.append("\u201C");
			this.end(text);
		} else if (this.match("lquote")) {
			com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text = (com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this
					.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
							null, false, true, false);
			text.append("\u2018");
			this.end(text);
		} else if (this.match("mmath")) {
			this.create(RtfMath.class, characterText, null, true, false, true);
		} else if (this.match("mmathPict")) {
			this.handleUnsupportedToken(true);
		} else if (this.match("object")) {
			this.create(RtfObject.class, characterText, null, true, false, true);
		} else if (this.match("par")) {
			this.end(characterText.getParent());
		} else if (this.match("rdblquote")) {
			com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text = (com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this
					.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
							null, false, true, false);
			text.append("\u201D");
			this.end(text);
		} else if (this.match("rquote")) {
			com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text = (com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this
					.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
							null, false, true, false);
			text.append("\u2019");
			this.end(text);
		} else if (this.match("tab")) {
			com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text = (com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText) this
					.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
							null, false, true, false);
			text.append("\t");
			this.end(text);
		} else if (this.match(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, false)) {
			this.create(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, characterText,
					null, false, true, false);
		} else if (this.match(RtfField.class, false)) {
			this.create(RtfField.class, characterText, null, true, false, true);
		} else if (this.match(RtfPicture.class, false)) {
			this.create(RtfPicture.class, characterText, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * A formatting change first searches for the nearest run, field instance, field result, math
	 * or object result. If that is a run, it is ended, so text after the change lands in a new run
	 * with the updated properties. If a container is found first, the open structures stay as they
	 * are.
	 */
	public void visit(RtfCharacterTextProperties characterTextProperties) throws IOException {
		try {
			RtfStructure structure = this.structureHandler.search(RtfCharacterText.class, RtfFieldInstance.class,
					RtfFieldResult.class, RtfMath.class, RtfObjectResult.class);
			if (structure instanceof RtfCharacterText) {
				this.end(structure);
			}
		} catch (RtfException e) {
			// Finding none of those containers is expected outside text, so this is logged only at
			// FINEST.
			LOGGER.log(Level.FINEST, "No character text impacted by the character text properties change.", e);
		}
		// The word is then routed: border words to the run's border, font words to font
		// formatting, cs to the style index and uc to the fallback count that parseUnicode()
		// reads.
		if (this.match("chbrdr")) {
			characterTextProperties.getBorder().accept(this);
		} else if (this.match(RtfBorderProperties.class, false)) {
			characterTextProperties.getBorder().accept(this);
		} else if (this.match(RtfFontFormattingProperties.class, false)) {
			characterTextProperties.getFontFormatting().accept(this);
		} else if (this.match("cs")) {
			characterTextProperties.setStyle(((RtfControlWord) this.token).getNumber());
		} else if (this.match("uc")) {
			characterTextProperties.setUnicodeCount(((RtfControlWord) this.token).getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * red, green and blue set one component each. A ";" text token ends the entry, so each table
	 * entry collects the words before its semicolon.
	 */
	public void visit(RtfColor color) throws IOException {
		if (this.match("blue")) {
			color.setBlue(((RtfControlWord) this.token).getNumber());
		} else if (this.match("green")) {
			color.setGreen(((RtfControlWord) this.token).getNumber());
		} else if (this.match("red")) {
			color.setRed(((RtfControlWord) this.token).getNumber());
		} else if (this.match("TEXT") && ";".equals(((RtfText) this.token).getText())) {
			this.end(color);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Each color is created as a simple leaf, so the word that starts it, such as \red255, is
	 * applied to the new entry at once.
	 */
	public void visit(RtfColorTable colorTable) throws IOException {
		if (this.match(RtfColor.class, false)) {
			this.create(RtfColor.class, colorTable, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfComments comments) throws IOException {
		this.parse(comments);
	}

	public void visit(RtfCompany company) throws IOException {
		this.parse(company);
	}

	public void visit(RtfCreationTime creationTime) throws IOException {
		this.parse(creationTime);
	}

	public void visit(RtfDataField dataField) throws IOException {
		this.parse(dataField);
	}

	/**
	 * At document level, a token opens a section (tested first, with openLevel true) or one of the
	 * header tables. Tables are created with lookForParent, so a failure skips their group, and
	 * words in the "component" list skip their whole group.
	 */
	public void visit(RtfDocument document) throws IOException {
		if (this.match(RtfSection.class, true)) {
			this.create(RtfSection.class, document, this.getProperties(RtfSection.class), false, true, false);
		} else if (this.match(RtfColorTable.class, false)) {
			this.create(RtfColorTable.class, document, null, true, false, true);
		} else if (this.match(RtfFontTable.class, false)) {
			this.create(RtfFontTable.class, document, null, true, false, true);
		} else if (this.match(RtfGenerator.class, false)) {
			this.create(RtfGenerator.class, document, null, true, false, true);
		} else if (this.match(RtfInformation.class, false)) {
			this.create(RtfInformation.class, document, null, true, false, true);
		} else if (this.match(RtfListOverrideTable.class, false)) {
			this.create(RtfListOverrideTable.class, document, null, true, false, true);
		} else if (this.match(RtfListTable.class, false)) {
			this.create(RtfListTable.class, document, null, true, false, true);
		} else if (this.match(RtfStyleSheet.class, false)) {
			this.create(RtfStyleSheet.class, document, null, true, false, true);
		} else if (this.match(RtfDocument.class, "component")) {
			this.handleUnsupportedToken(true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfDocumentComments documentComments) throws IOException {
		this.parse(documentComments);
	}

	/**
	 * Page border words are forwarded at once to the matching border properties. A charset word
	 * stores its own name, plus its number as a code page when it has one. deff and deflang store
	 * the default font and language indexes.
	 */
	public void visit(RtfDocumentProperties documentProperties) throws IOException {
		if (this.match("pgbrdrb")) {
			documentProperties.getBorderBottom().accept(this);
		} else if (this.match("pgbrdrl")) {
			documentProperties.getBorderLeft().accept(this);
		} else if (this.match("pgbrdrr")) {
			documentProperties.getBorderRight().accept(this);
		} else if (this.match("pgbrdrt")) {
			documentProperties.getBorderTop().accept(this);
		} else if (this.match(RtfDocumentProperties.class, "charset")) {
			RtfControlWord rcw = (RtfControlWord) this.token;
			documentProperties.setCharset(rcw.getWord());
			if (rcw.getNumber() != null) {
				documentProperties.setCharsetCodePage(rcw.getNumber());
			}
		} else if (this.match("deff")) {
			documentProperties.setDefaultFont(((RtfControlWord) this.token).getNumber());
		} else if (this.match("deflang")) {
			documentProperties.setDefaultLanguage(((RtfControlWord) this.token).getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfDrawingObject drawingObject) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * Words in the "mod" list are dropped. For an instance, an RtfFieldInstance is created, then
	 * an RtfFieldType is placed under the new instance read back from the stack top. The field
	 * type is not a simple leaf, so it does not receive the current token.
	 */
	public void visit(RtfField field) throws IOException {
		if (this.match(RtfField.class, "mod")) {
			this.handleUnsupportedToken();
		} else if (this.match(RtfFieldInstance.class, false)) {
			this.create(RtfFieldInstance.class, field, null, true, false, true);
			try {
				this.create(RtfFieldType.class, (RtfFieldInstance) this.structureHandler.top(), null, false, false, false);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to create a field type.", e);
			}
		} else if (this.match(RtfFieldResult.class, false)) {
			this.create(RtfFieldResult.class, field, null, true, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * A cell word turns the last paragraph under the instance into a table row. datafield opens a
	 * data-field container, and paragraphs or tables are created with the current properties and
	 * receive the token.
	 */
	public void visit(RtfFieldInstance fieldInstance) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(fieldInstance);
		} else if (this.match("datafield")) {
			this.create(RtfDataField.class, fieldInstance, null, true, false, true);
		} else if (this.match(RtfTextParagraph.class, true)) {
			this.create(RtfTextParagraph.class, fieldInstance, this.getProperties(RtfTextParagraph.class), false, true,
					false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, fieldInstance, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Same handling as a field instance, without data fields.
	 */
	public void visit(RtfFieldResult fieldResult) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(fieldResult);
		} else if (this.match(RtfTextParagraph.class, true)) {
			this.create(RtfTextParagraph.class, fieldResult, this.getProperties(RtfTextParagraph.class), false, true,
					false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, fieldResult, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Appends the token and ends the type immediately, so a field type keeps only the first token
	 * that reaches it.
	 */
	public void visit(RtfFieldType fieldType) throws IOException {
		this.parse(fieldType);
		this.end(fieldType);
	}

	public void visit(RtfFile file) throws IOException {
		this.handleUnsupportedToken();
	}

	public void visit(RtfFileTable fileTable) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * f sets the font's index. If setIndex throws IllegalStateException, logged as a redundant
	 * definition, the font is ended, removed from its table and the rest of its group skipped.
	 * fcharset stores the charset that parseByte() later uses to decode bytes in this font.
	 */
	public void visit(RtfFont font) throws IOException {
		if (this.match("f")) {
			try {
				font.setIndex(((RtfControlWord) this.token).getNumber());
			} catch (IllegalStateException e) {
				LOGGER.log(Level.WARNING, "Redundant font definition detected.", e);
				this.end(font);
				((RtfFontTable) font.getParent()).remove(font);
				this.handleUnsupportedToken(true);
			}
		} else if (this.match("fcharset")) {
			font.setCharset(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfName.class, true)) {
			this.create(RtfName.class, font, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * plain resets all character formatting. On/off words take their value from
	 * getBooleanValue(rcw). Every underline variant sets the same single underline flag, and
	 * nosupersub clears subscript and superscript together.
	 */
	public void visit(RtfFontFormattingProperties fontFormattingProperties) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("plain")) {
			fontFormattingProperties.reset();
		} else if (this.match("b")) {
			fontFormattingProperties.setBold(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("caps")) {
			fontFormattingProperties.setCapitals(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("cb", "highlight")) {
			fontFormattingProperties.setBackgroundColorIndex(rcw.getNumber());
		} else if (this.match("cf")) {
			fontFormattingProperties.setForegroundColorIndex(rcw.getNumber());
		} else if (this.match("f")) {
			fontFormattingProperties.setFontIndex(rcw.getNumber());
		} else if (this.match("i")) {
			fontFormattingProperties.setItalic(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("nosupersub")) {
			fontFormattingProperties.setSubscript(false);
			fontFormattingProperties.setSuperscript(false);
		} else if (this.match("scaps")) {
			fontFormattingProperties.setSmallCapitals(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("strike", "striked")) {
			fontFormattingProperties.setStriked(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("sub")) {
			fontFormattingProperties.setSubscript(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("super")) {
			fontFormattingProperties.setSuperscript(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("ul")) {
			fontFormattingProperties.setUnderlined(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("ulnone")) {
			fontFormattingProperties.setUnderlined(false);
		} else if (this.match("uld", "uldash", "uldashd", "uldashdd", "uldb", "ulhwave", "ulldash", "ulth", "ulthd", "ulthdash",
				"ulthdashd", "ulthdashdd", "ulthldash", "ululdbwave", "ulw", "ulwave")) {
			fontFormattingProperties.setUnderlined(fontFormattingProperties.getBooleanValue(rcw));
		} else if (this.match("ulc")) {
			fontFormattingProperties.setUnderlineColorIndex(rcw.getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Fonts are created as simple leaves with lookForParent, so the word that starts one, such as
	 * \f0, is applied to it, and a failed creation skips the font's group.
	 */
	public void visit(RtfFontTable fontTable) throws IOException {
		if (this.match(RtfFont.class, false)) {
			this.create(RtfFont.class, fontTable, null, true, true, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfFootnote footnotes) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * A generator holds only a name, created as a simple leaf so the token goes straight into it.
	 */
	public void visit(RtfGenerator generator) throws IOException {
		if (this.match(RtfName.class, false)) {
			this.create(RtfName.class, generator, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Each header or footer word stores a location name, with the f, l and r suffixes giving the
	 * First, Left and Right forms. Paragraphs and tables inside it get the current properties.
	 */
	public void visit(RtfHeaderFooter headerFooter) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(headerFooter);
		} else if (this.match("footer")) {
			headerFooter.setLocation("footer");
		} else if (this.match("footerf")) {
			headerFooter.setLocation("footerFirst");
		} else if (this.match("footerl")) {
			headerFooter.setLocation("footerLeft");
		} else if (this.match("footerr")) {
			headerFooter.setLocation("footerRight");
		} else if (this.match("header")) {
			headerFooter.setLocation("header");
		} else if (this.match("headerf")) {
			headerFooter.setLocation("headerFirst");
		} else if (this.match("headerl")) {
			headerFooter.setLocation("headerLeft");
		} else if (this.match("headerr")) {
			headerFooter.setLocation("headerRight");
		} else if (this.match(RtfTextParagraph.class, true)) {
			this.create(RtfTextParagraph.class, headerFooter, this.getProperties(RtfTextParagraph.class), false, true,
					false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, headerFooter, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * The check uses the RtfHeadersFooters class, and the created child is an RtfHeaderFooter
	 * simple leaf. The header or footer word that opened it therefore sets its location at once.
	 */
	public void visit(RtfHeadersFooters headersFooters) throws IOException {
		if (this.match(RtfHeadersFooters.class, false)) {
			this.create(RtfHeaderFooter.class, headersFooters, null, true, true, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfHyperlinkBase hyperlinkBase) throws IOException {
		this.parse(hyperlinkBase);
	}

	public void visit(RtfHyphenationProperties hyphenationProperties) throws IOException {
		this.handleUnsupportedToken();
	}

	public void visit(RtfIndexEntry indexEntry) throws IOException {
		this.handleUnsupportedToken();
	}

	/**
	 * The number is read before matching. Numeric words guarded by a null test fall through to the
	 * unsupported branch when they carry no number, while id stores the number even when it is
	 * null. Text and time items become child leaves that receive the opening token immediately.
	 */
	public void visit(RtfInformation information) throws IOException {
		Integer number = ((RtfControlWord) this.token).getNumber();
		if (this.match("author")) {
			this.create(RtfAuthor.class, information, null, false, true, false);
		} else if (this.match("buptim")) {
			this.create(RtfBackupTime.class, information, null, false, true, false);
		} else if (this.match("category")) {
			this.create(RtfCategory.class, information, null, false, true, false);
		} else if (this.match("comment")) {
			this.create(RtfComments.class, information, null, false, true, false);
		} else if (this.match("company")) {
			this.create(RtfCompany.class, information, null, false, true, false);
		} else if (this.match("creatim")) {
			this.create(RtfCreationTime.class, information, null, false, true, false);
		} else if (this.match("doccomm")) {
			this.create(RtfDocumentComments.class, information, null, false, true, false);
		} else if (this.match("edmins") && (number != null)) {
			information.setEditingTime(number);
		} else if (this.match("hlinkbase")) {
			this.create(RtfHyperlinkBase.class, information, null, false, true, false);
		} else if (this.match("id")) {
			information.setInternalId(number);
		} else if (this.match("keywords")) {
			this.create(RtfKeywords.class, information, null, false, true, false);
		} else if (this.match("manager")) {
			this.create(RtfManager.class, information, null, false, true, false);
		} else if (this.match("nofchars") && (number != null)) {
			information.setNumberOfCharacters(number);
		} else if (this.match("nofcharsws") && (number != null)) {
			information.setNumberOfCharactersWithoutSpaces(number);
		} else if (this.match("nofpages") && (number != null)) {
			information.setNumberOfPages(number);
		} else if (this.match("nofwords") && (number != null)) {
			information.setNumberOfWords(number);
		} else if (this.match("operator")) {
			this.create(RtfOperator.class, information, null, false, true, false);
		} else if (this.match("printim")) {
			this.create(RtfPrintTime.class, information, null, false, true, false);
		} else if (this.match("revtim")) {
			this.create(RtfRevisionTime.class, information, null, false, true, false);
		} else if (this.match("subject")) {
			this.create(RtfSubject.class, information, null, false, true, false);
		} else if (this.match("title")) {
			this.create(RtfTitle.class, information, null, false, true, false);
		} else if (this.match("vern") && (number != null)) {
			information.setInternalVersion(number);
		} else if (this.match("version") && (number != null)) {
			information.setVersion(((RtfControlWord) this.token).getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfKeywords keywords) throws IOException {
		this.parse(keywords);
	}

	/**
	 * A list word while a list is open ends the current list and opens a sibling under the same
	 * parent. listsimple and listhybrid set type 1 and 0, listname opens a name container that
	 * waits for its text, and level words open list levels.
	 */
	public void visit(RtfList list) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("list")) {
			this.end(list);
			this.create(RtfList.class, list.getParent(), null, true, false, true);
		} else if (this.match("listid")) {
			list.setIndex(rcw.getNumber());
		} else if (this.match("listtemplateid")) {
			list.setTemplateId(rcw.getNumber());
		} else if (this.match("listsimple")) {
			list.setType(1);
		} else if (this.match("listhybrid")) {
			list.setType(0);
		} else if (this.match("listname")) {
			this.create(RtfName.class, list, null, true, false, true);
		} else if (this.match(RtfListLevel.class, false)) {
			this.create(RtfListLevel.class, list, null, true, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * listlevel ends the current level and opens a sibling that is not a simple leaf, so the
	 * opening word is not applied again. levelnumbers and leveltext open data leaves, and the
	 * other words copy their number into the level.
	 */
	public void visit(RtfListLevel listLevel) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("listlevel")) {
			this.end(listLevel);
			this.create(RtfListLevel.class, listLevel.getParent(), null, false, false, true);
		} else if (this.match("levelstartat")) {
			listLevel.setStartValue(rcw.getNumber());
		} else if (this.match("levelnfc", "levelnfcn")) {
			listLevel.setNumbering(rcw.getNumber());
		} else if (this.match("leveljc", "leveljcn")) {
			listLevel.setJustified(rcw.getNumber());
		} else if (this.match("levelnumbers")) {
			this.create(RtfListLevelNumbers.class, listLevel, null, true, false, true);
		} else if (this.match("leveltext")) {
			this.create(RtfListLevelText.class, listLevel, null, true, false, true);
		} else if (this.match("levelfollow")) {
			listLevel.setSeparator(rcw.getNumber());
		} else if (this.match("levelpicture")) {
			listLevel.setPicture(rcw.getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfListLevelNumbers listLevelNumbers) throws IOException {
		this.parse(listLevelNumbers);
	}

	public void visit(RtfListLevelText listLevelText) throws IOException {
		this.parse(listLevelText);
	}

	/**
	 * listoverride ends the current override and opens a sibling. listid links it to a list by
	 * index, and ls sets its own index.
	 */
	public void visit(RtfListOverride listOverride) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("listoverride")) {
			this.end(listOverride);
			this.create(RtfListOverride.class, listOverride.getParent(), null, false, false, true);
		} else if (this.match("listid")) {
			listOverride.setListIndex(rcw.getNumber());
		} else if (this.match("ls")) {
			listOverride.setIndex(rcw.getNumber());
		} else if (this.match(RtfListOverrideLevel.class, false)) {
			this.create(RtfListOverrideLevel.class, listOverride, null, false, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * listoverridelevel ends the current override level and opens a sibling. A full list level can
	 * be nested inside for the overridden formatting.
	 */
	public void visit(RtfListOverrideLevel listOverrideLevel) throws IOException {
		if (this.match("listoverridelevel")) {
			this.end(listOverrideLevel);
			this.create(RtfListOverrideLevel.class, listOverrideLevel.getParent(), null, false, false, true);
		} else if (this.match("levelstartat")) {
			listOverrideLevel.setStartValue(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfListLevel.class, false)) {
			this.create(RtfListLevel.class, listOverrideLevel, null, true, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Overrides are not simple leaves, so the word that opens one is not replayed into it.
	 */
	public void visit(RtfListOverrideTable listOverrideTable) throws IOException {
		if (this.match(RtfListOverride.class, false)) {
			this.create(RtfListOverride.class, listOverrideTable, null, false, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Lists are created with lookForParent so a failure skips the list's group, and listpicture
	 * groups are skipped whole.
	 */
	public void visit(RtfListTable listTable) throws IOException {
		if (this.match(RtfList.class, false)) {
			this.create(RtfList.class, listTable, null, true, false, true);
		} else if (this.match("listpicture")) {
			this.handleUnsupportedToken(true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfManager manager) throws IOException {
		this.parse(manager);
	}

	/**
	 * mmathPict opens a picture. Words in the object containment set are accepted only when the
	 * word is object; otherwise their group is skipped. A nested math word drops only the word, so
	 * its content is parsed into this math. Paragraphs and tables are created as usual.
	 */
	public void visit(RtfMath math) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(math);
		} else if (this.match("mmathPict")) {
			this.create(RtfPicture.class, math, null, true, false, true);
		} else if (this.match(RtfObject.class, true)) {
			if (this.match("object")) {
				this.create(RtfObject.class, math, null, true, true, true);
			} else {
				this.handleUnsupportedToken(true);
			}
		} else if (this.match(RtfMath.class, false)) {
			this.handleUnsupportedToken(false);
		} else if (this.match(RtfTextParagraph.class, true)) {
			this.create(RtfTextParagraph.class, math, this.getProperties(RtfTextParagraph.class), false, true, false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, math, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfMathProperties mathProperties) throws IOException {
		this.handleUnsupportedToken();
	}

	public void visit(RtfName name) throws IOException {
		this.parse(name);
	}

	/**
	 * ls and ilvl store the override index or the level, and each one reapplies the handler's
	 * default numbering properties. The defaults are therefore recomputed with whichever values
	 * have arrived so far.
	 */
	public void visit(RtfNumberingProperties numberingProperties) throws IOException {
		RtfControlWord rcw = (RtfControlWord) this.token;
		if (this.match("ls")) {
			numberingProperties.setListOverrideIndex(rcw.getNumber());
			try {
				this.propertiesHandler.applyDefaultNumberingProperties(numberingProperties);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to handle the ls property.");
			}
		} else if (this.match("ilvl")) {
			numberingProperties.setLevel(rcw.getNumber());
			try {
				this.propertiesHandler.applyDefaultNumberingProperties(numberingProperties);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to handle the ilvl property.");
			}
		} else if (this.match("listtext")) {
			this.handleUnsupportedToken(true);
		} else if (this.match("pn")) {
			try {
				this.propertiesHandler.register(((RtfTextParagraphProperties) this.propertiesHandler
						.getParentProperties(RtfTextParagraph.class)).getNumberingProperties(), true);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to handle the pn property.");
			}
		} else if (this.match("pntext")) {
			this.handleUnsupportedToken(true);
		} else if (this.match("pnlvl")) {
			numberingProperties.setLevel(rcw.getNumber());
		} else if (this.match("pnlvlblt")) {
			numberingProperties.setLevel(10 + 1);
		} else if (this.match("pnlvlbody")) {
			numberingProperties.setLevel(10);
		} else if (this.match("pncard")) {
			numberingProperties.setNumbering(6);
		} else if (this.match("pndec")) {
			numberingProperties.setNumbering(0);
		} else if (this.match("pnucltr")) {
			numberingProperties.setNumbering(3);
		} else if (this.match("pnucrm")) {
			numberingProperties.setNumbering(1);
		} else if (this.match("pnlcltr")) {
			numberingProperties.setNumbering(4);
		} else if (this.match("pnlcrm")) {
			numberingProperties.setNumbering(2);
		} else if (this.match("pnord")) {
			numberingProperties.setNumbering(5);
		} else if (this.match("pnordt")) {
			numberingProperties.setNumbering(7);
		} else if (this.match("pncnum")) {
			numberingProperties.setNumbering(18);
		} else if (this.match("pnb")) {
			numberingProperties.setBold(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pni")) {
			numberingProperties.setItalic(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pncaps")) {
			numberingProperties.setCapitals(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pnscaps")) {
			numberingProperties.setSmallCapitals(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pnul", "pnuld", "pnuldash", "pnuldashd", "pnuldashdd", "pnulhair", "pnulth", "pnulwave", "pnuldb",
				"pnulw")) {
			numberingProperties.setUnderlined(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pnulnone")) {
			numberingProperties.setUnderlined(false);
		} else if (this.match("pnstrike")) {
			numberingProperties.setStriked(numberingProperties.getBooleanValue(rcw));
		} else if (this.match("pncf")) {
			numberingProperties.setForegroundColorIndex(rcw.getNumber());
		} else if (this.match("pnqc")) {
			numberingProperties.setAlignment(0);
		} else if (this.match("pnql")) {
			numberingProperties.setAlignment(1);
		} else if (this.match("pnqr")) {
			numberingProperties.setAlignment(2);
		} else if (this.match("pnstart")) {
			numberingProperties.setStart(rcw.getNumber());
		} else if (this.match("pntxta")) {
			if (numberingProperties.getReceiver() instanceof RtfSectionProperties) {
				this.structureHandler.register(numberingProperties.getTextAfter(), true);
			} else {
				try {
					this.propertiesHandler.unregister((RtfProperties) numberingProperties.getReceiver());
					this.structureHandler.register(
							((RtfNumberingProperties) this.propertiesHandler.getInvolvedEntity(this.token.getName())).getTextAfter(),
							true);
				} catch (RtfException e) {
					LOGGER.log(Level.SEVERE, "Failed to handle the pntxtb property properly.");
				}
			}
		} else if (this.match("pntxtb")) {
			if (numberingProperties.getReceiver() instanceof RtfSectionProperties) {
				this.structureHandler.register(numberingProperties.getTextBefore(), true);
			} else {
				try {
					this.propertiesHandler.unregister((RtfProperties) numberingProperties.getReceiver());
					this.structureHandler.register(
							((RtfNumberingProperties) this.propertiesHandler.getInvolvedEntity(this.token.getName())).getTextBefore(),
							true);
				} catch (RtfException e) {
					LOGGER.log(Level.SEVERE, "Failed to handle the pntxtb property properly.");
				}
			}
		} else if (this.match(RtfNumberingProperties.class, "rhapsody")) {
			this.handleUnsupportedToken(true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Object kind words store a fixed type name. objclass, objdata and result open child
	 * containers with lookForParent.
	 */
	public void visit(RtfObject object) throws IOException {
		if (this.match("objautlink")) {
			object.setType("autoLink");
		} else if (this.match("objclass")) {
			this.create(RtfObjectClass.class, object, null, true, false, true);
		} else if (this.match("objdata")) {
			this.create(RtfObjectData.class, object, null, true, false, true);
		} else if (this.match("objemb")) {
			object.setType("oleEmbedded");
		} else if (this.match("objhtml")) {
			object.setType("htmlControl");
		} else if (this.match("objicemb")) {
			object.setType("macEmbedder");
		} else if (this.match("objlink")) {
			object.setType("link");
		} else if (this.match("objocx")) {
			object.setType("oleControl");
		} else if (this.match("objpub")) {
			object.setType("macPublisher");
		} else if (this.match("objsub")) {
			object.setType("macSubscriber");
		} else if (this.match("result")) {
			this.create(RtfObjectResult.class, object, null, true, false, true);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfObjectClass objectClass) throws IOException {
		this.parse(objectClass);
	}

	/**
	 * A token that is not object data skips the rest of the group. Matching tokens are appended as
	 * string data.
	 */
	public void visit(RtfObjectData objectData) throws IOException {
		if (this.match(RtfObjectData.class, false)) {
			this.parse(objectData);
		} else {
			this.handleUnsupportedToken(true);
		}
	}

	/**
	 * Unlike the other result containers, an unmatched token here always skips its group.
	 */
	public void visit(RtfObjectResult objectResult) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(objectResult);
		} else if (this.match(RtfTextParagraph.class, true)) {
			this.create(RtfTextParagraph.class, objectResult, this.getProperties(RtfTextParagraph.class), false, true,
					false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, objectResult, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken(true);
		}
	}

	public void visit(RtfOperator operator) throws IOException {
		this.parse(operator);
	}

	/**
	 * The first text token other than a lone newline becomes the picture data, and only while the
	 * data is still empty. Later text tokens fall through to the unsupported branch. pich, picw,
	 * pichgoal and picwgoal store the initial and current sizes.
	 */
	public void visit(RtfPicture picture) throws IOException {
		if (this.match("TEXT") && "".equals(picture.getData()) && !"\n".equals(((RtfText) this.token).getText())) {
			picture.setData(((RtfText) this.token).getText());
		} else if (this.match("pich")) {
			picture.setInitialHeight(((RtfControlWord) this.token).getNumber());
		} else if (this.match("picw")) {
			picture.setInitialWidth(((RtfControlWord) this.token).getNumber());
		} else if (this.match("pichgoal")) {
			picture.setCurrentHeight(((RtfControlWord) this.token).getNumber());
		} else if (this.match("picwgoal")) {
			picture.setCurrentWidth(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfPicture.class, "types")) {
			// shppict drops only its word, so the group's content keeps being parsed. nonshppict
			// skips its whole group. Other words in the types list store their own name as the
			// picture type.
			if (this.match("shppict")) {
				this.handleUnsupportedToken(false);
			} else if (this.match("nonshppict")) {
				this.handleUnsupportedToken(true);
			} else {
				picture.setType(((RtfControlWord) this.token).getName());
			}
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfPrintTime printTime) throws IOException {
		this.parse(printTime);
	}

	/**
	 * Revision tables are skipped with their group, whatever the destination state.
	 */
	public void visit(RtfRevisionSaveIDTable revisionSaveIDTable) throws IOException {
		this.handleUnsupportedToken(true);
	}

	public void visit(RtfRevisionTable revisionTable) throws IOException {
		this.handleUnsupportedToken(true);
	}

	public void visit(RtfRevisionTime revisionTime) throws IOException {
		this.parse(revisionTime);
	}

	/**
	 * A cell word turns the last paragraph into a row, and words in the "breaks" list end the
	 * section. A new paragraph goes into the cell returned by handleNestedTables() when there is
	 * one, otherwise directly into the section.
	 */
	public void visit(RtfSection section) throws IOException {
		if (this.match("cell")) {
			this.transformLastTextParagraphIntoTableRow(section);
		} else if (this.match(RtfHeadersFooters.class, false)) {
			create(RtfHeadersFooters.class, section, null, false, true, false);
		} else if (this.match(RtfSection.class, "breaks")) {
			this.end(section);
		} else if (this.match(RtfTextParagraph.class, true)) {
			RtfTableCell cell = this.structureHandler.handleNestedTables(section,
					(RtfTextParagraphProperties) this.getProperties(RtfTextParagraph.class));
			this.create(RtfTextParagraph.class, (cell == null) ? section : cell,
					this.getProperties(RtfTextParagraph.class), false, true, false);
		} else if (this.match(RtfTable.class, true)) {
			this.create(RtfTable.class, section, this.getProperties(RtfTable.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * sectd resets the section properties. Page border words register the matching border to
	 * receive the next words, pnseclvl registers the numbering properties for the level given by
	 * its number, and ds sets the style index.
	 */
	public void visit(RtfSectionProperties sectionProperties) throws IOException {
		if (this.match("sectd")) {
			sectionProperties.reset();
		} else if (this.match("pgbrdrb")) {
			this.propertiesHandler.register(sectionProperties.getBorderBottom(), true);
		} else if (this.match("pgbrdrl")) {
			this.propertiesHandler.register(sectionProperties.getBorderLeft(), true);
		} else if (this.match("pgbrdrr")) {
			this.propertiesHandler.register(sectionProperties.getBorderRight(), true);
		} else if (this.match("pgbrdrt")) {
			this.propertiesHandler.register(sectionProperties.getBorderTop(), true);
		} else if (this.match("pnseclvl")) {
			this.propertiesHandler
					.register(sectionProperties.getNumberingProperties(((RtfControlWord) this.token).getNumber().intValue()), true);
		} else if (this.match("ds")) {
			sectionProperties.setStyleIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfNumberingProperties.class, false)) {
			try {
				this.propertiesHandler.unregister(sectionProperties);
			} catch (RtfException e) {
				LOGGER.log(Level.SEVERE, "Failed to unregister the section properties.");
			}
			RtfTextParagraphProperties textParagraphProperties = (RtfTextParagraphProperties) this
					.getProperties(RtfTextParagraph.class);
			this.propertiesHandler.register(textParagraphProperties, true);
			textParagraphProperties.accept(this);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfSectionStyle sectionStyle) throws IOException {
		if (this.match("ds")) {
			sectionStyle.setIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfName.class, false)) {
			this.create(RtfName.class, sectionStyle, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfStyleProperties styleProperties) {
		this.handleUnsupportedToken();
	}

	public void visit(RtfStyleRestrictions styleRestrictions) {
		this.handleUnsupportedToken();
	}

	/**
	 * The first entry of an empty style sheet is always a paragraph style, whatever the word, and
	 * it is not a simple leaf, so that word is not applied to it. Later entries choose their kind
	 * from cs, ds, ts or s and receive their opening word.
	 */
	public void visit(RtfStyleSheet styleSheet) throws IOException {
if (styleSheet.isEmpty()) {
this.create(RtfTextParagraphStyle.class, styleSheet, null, true, false, true);
} else if (this.match("cs")) {
			this.create(RtfCharacterStyle.class, styleSheet, null, true, true, true);
		} else if (this.match("ds")) {
			this.create(RtfSectionStyle.class, styleSheet, null, true, true, true);
		} else if (this.match("ts")) {
this.create(RtfTableStyle.class, styleSheet, null, true, true, true);
}
else if (this.match("s")) {
this.create(RtfTextParagraphStyle.class, styleSheet, null, true, true, true);
}
else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfSubject subject) throws IOException {
		this.parse(subject);
	}

	/**
	 * nonesttables skips its group. For a row-level token, the table is ended and a new paragraph
	 * opened beside it when the paragraph properties are not in a table and the token is not a
	 * cell word. Otherwise handleNestedTables() returns either no cell, and a new row is created,
	 * or a cell that takes the token.
	 */
	public void visit(RtfTable table) throws IOException {
		if (this.match("nonesttables")) {
			this.handleUnsupportedToken(true);
		} else if (this.match(RtfTableRow.class, true)) {
			try {
				if (!((RtfTextParagraphProperties) this.getProperties(RtfTextParagraph.class)).isInTable() && !this.match(RtfTableCell.class, false)) {
					this.end(table);
					this.create(RtfTextParagraph.class, table.getParent(),
							this.getProperties(RtfTextParagraph.class), false, true, false);
				} else {
					RtfTableCell cell = this.structureHandler.handleNestedTables(table,
							(RtfTextParagraphProperties) this.getProperties(RtfTextParagraph.class));
					if (cell == null) {
						this.create(RtfTableRow.class, table, this.getProperties(RtfTableRow.class), false, true, false);
					} else {
						cell.accept(this);
					}
				}
			} catch (NullPointerException e) {
				this.end(table);
				this.create(RtfTextParagraph.class, table.getParent(), this.getProperties(RtfTextParagraph.class), false, true, false);
			}
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * cell and nestcell end the cell, nestrow ends the row that holds it, and a paragraph is
	 * created in the cell chosen by handleNestedTables().
	 */
	public void visit(RtfTableCell tableCell) throws IOException {
		if (this.match("cell", "nestcell")) {
			this.end(tableCell);
		} else if (this.match("nonesttables")) {
			this.handleUnsupportedToken(true);
		} else if (this.match("nestrow")) {
			this.end(tableCell.getParent());
		} else if (this.match(RtfTextParagraph.class, true)) {
			RtfTableCell cell = this.structureHandler.handleNestedTables(tableCell,
					(RtfTextParagraphProperties) this.getProperties(RtfTextParagraph.class));
			this.create(RtfTextParagraph.class, cell, this.getProperties(RtfTextParagraph.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * cellx closes one cell definition. The right boundary is set, the properties are handed to
	 * the structure handler's buffer and then reset, so the next definition starts from defaults.
	 * The other words set borders, background and merge flags on the definition in progress.
	 */
	public void visit(RtfTableCellProperties tableCellProperties) {
		if (this.match("cellx")) {
			tableCellProperties.setRightBoundary(((RtfControlWord) this.token).getNumber());
			try {
				this.structureHandler.buffer(tableCellProperties);
			} catch (RtfException e) {
				LOGGER.log(Level.WARNING, "Failed to buffer the cell properties.", e);
			}
			tableCellProperties.reset();
		} else if (this.match("clbrdrb")) {
			this.propertiesHandler.register(tableCellProperties.getBorderBottom(), true);
		} else if (this.match("clbrdrl")) {
			this.propertiesHandler.register(tableCellProperties.getBorderLeft(), true);
		} else if (this.match("clbrdrr")) {
			this.propertiesHandler.register(tableCellProperties.getBorderRight(), true);
		} else if (this.match("clbrdrt")) {
			this.propertiesHandler.register(tableCellProperties.getBorderTop(), true);
		} else if (this.match("clcbpat", "clcbpatraw")) {
			tableCellProperties.setBackgroundColorIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match("clmgf")) {
			tableCellProperties.markAsFirstMergedHorizontally();
		} else if (this.match("clmrg")) {
			tableCellProperties.markAsMergedHorizontally();
		} else if (this.match("clvmgf")) {
			tableCellProperties.markAsFirstMergedVertically();
		} else if (this.match("clvmrg")) {
			tableCellProperties.markAsMergedVertically();
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfTableOfContents tableOfContents) {
		this.handleUnsupportedToken();
	}

	public void visit(RtfTableOfContentsEntry tableOfContentsEntry) {
		this.handleUnsupportedToken();
	}

	/**
	 * Table properties keep only the ts style index. Other words take the unsupported path.
	 */
	public void visit(RtfTableProperties tableProperties) {
		if (this.match("ts")) {
			tableProperties.setStyleIndex(((RtfControlWord) this.token).getNumber());
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * row and nestrow end the row. nesttableprops drops only its word and nonesttables skips its
	 * group. Before each cell is created, handleCellsBuffering() applies the buffered cell
	 * definitions to the row with the current row properties.
	 */
	public void visit(RtfTableRow tableRow) throws IOException {
		if (this.match("row", "nestrow")) {
			this.end(tableRow);
		} else if (this.match("nesttableprops")) {
			this.handleUnsupportedToken(false);
		} else if (this.match("nonesttables")) {
			this.handleUnsupportedToken(true);
		} else if (this.match(RtfTableCell.class, true)) {
			try {
				this.structureHandler.handleCellsBuffering(tableRow, (RtfTableRowProperties) this.getProperties(RtfTableRow.class));
			} catch (RtfException e) {
				LOGGER.log(Level.WARNING, "Failed to handle cells buffering.", e);
			}
			this.create(RtfTableCell.class, tableRow, this.getProperties(RtfTableCell.class), false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * trowd resets the row properties and makes sure a row is open. If the stack holds none, a
	 * table is found or built, and a new row is created under it.
	 */
	public void visit(RtfTableRowProperties tableRowProperties) throws IOException {
		if (this.match("trowd")) {
			tableRowProperties.reset();
			try {
				this.structureHandler.search(RtfTableRow.class);
			} catch (RtfException e) {
				try {
					RtfNode parent;
					RtfStructure structure;
					try {
						structure = this.structureHandler.search(RtfTable.class);
					} catch (RtfException e1) {
						try {
							// When no table is open, the hierarchy lookup picks the parent. If
							// that resolves to the document, or the lookup fails, a section is
							// first created under the document and used as the table's parent.
							structure = this.structureHandler.belongsToDescendingHierarchy(RtfTable.class);
							if (structure instanceof RtfDocument) {
								this.create(RtfSection.class, document, this.getProperties(RtfSection.class), false, false, false);
								structure = this.structureHandler.search(RtfSection.class);
							}
						} catch (RtfException e2) {
							this.create(RtfSection.class, document, this.getProperties(RtfSection.class), false, false, false);
							structure = this.structureHandler.search(RtfSection.class);
						}
						parent = (RtfNode) structure;
						this.create(RtfTable.class, parent, this.getProperties(RtfTable.class), false, false, false);
						structure = this.structureHandler.search(RtfTable.class);
					}
					parent = (RtfNode) structure;
					// The row is created without a simple-leaf visit, so the trowd word is not
					// applied to it.
					this.create(RtfTableRow.class, parent, this.getProperties(RtfTableRow.class), false, false, false);
					this.structureHandler.search(RtfTableRow.class);
				} catch (RtfException e1) {
					LOGGER.log(Level.SEVERE, "Failed to handle the 'trowd' control word.", e1);
				}
			}
		} else if (this.match("trbrdrb")) {
			this.propertiesHandler.register(tableRowProperties.getBorderBottom(), true);
		} else if (this.match("trbrdrl")) {
			this.propertiesHandler.register(tableRowProperties.getBorderLeft(), true);
		} else if (this.match("trbrdrr")) {
			this.propertiesHandler.register(tableRowProperties.getBorderRight(), true);
		} else if (this.match("trbrdrt")) {
			this.propertiesHandler.register(tableRowProperties.getBorderTop(), true);
		} else if (this.match("trqc")) {
			tableRowProperties.setAlignment(0);
		} else if (this.match("trql")) {
			tableRowProperties.setAlignment(1);
		} else if (this.match("trqr")) {
			tableRowProperties.setAlignment(2);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfTableStyle tableStyle) throws IOException {
		if (this.match("ts")) {
			tableStyle.setIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfName.class, false)) {
			this.create(RtfName.class, tableStyle, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Only tokens in the text leaf's set are appended through parse(RtfPcData). Anything else
	 * takes the unsupported path.
	 */
	public void visit(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText text)
			throws IOException {
		if (this.match(com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText.class, false)) {
			this.parse(text);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Only tokens in the after-text set are appended. Anything else takes the unsupported path.
	 */
	public void visit(RtfTextAfter textAfter) throws IOException {
		if (this.match(RtfTextAfter.class, false)) {
			this.parse(textAfter);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * Only tokens in the before-text set are appended, mirroring the after-text handling.
	 */
	public void visit(RtfTextBefore textBefore) throws IOException {
		if (this.match(RtfTextBefore.class, false)) {
			this.parse(textBefore);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * par ends the paragraph. datafield ends the nearest field instance with allowSkip false and
	 * opens a data field under it; if there is no instance, only an error is logged. A run-level
	 * token opens a character run with the current character properties, and the run receives the
	 * token at once.
	 */
	public void visit(RtfTextParagraph textParagraph) throws IOException {
		if (this.match("par")) {
			this.end(textParagraph);
		} else if (this.match("datafield")) {
			RtfStructure parent = this.search(RtfFieldInstance.class);
			if (parent != null) {
				this.end(parent, false);
				this.create(RtfDataField.class, (RtfFieldInstance) parent, null, true, false, true);
			} else {
				LOGGER.log(Level.SEVERE, "Failed to handle the data of a field.");
			}
		} else if (this.match(RtfCharacterText.class, true)) {
			this.create(RtfCharacterText.class, textParagraph, this.getProperties(RtfCharacterText.class), true, true,
					false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * pard resets the paragraph properties, and the q words set alignment codes 0 to 4. Border
	 * words register the matching border for the next words. intbl sets the in-table mark that
	 * visit(RtfTable) and visit(RtfCharacterText) test, itap sets the nesting level, and numbering
	 * words go to the nested numbering properties.
	 */
	public void visit(RtfTextParagraphProperties textParagraphProperties) throws IOException {
		if (this.match("pard")) {
			textParagraphProperties.reset();
		} else if (this.match("qc")) {
			textParagraphProperties.setAlignment(0);
		} else if (this.match("qd")) {
			textParagraphProperties.setAlignment(1);
		} else if (this.match("qj")) {
			textParagraphProperties.setAlignment(2);
		} else if (this.match("ql")) {
			textParagraphProperties.setAlignment(3);
		} else if (this.match("qr")) {
			textParagraphProperties.setAlignment(4);
		} else if (this.match("brdrb")) {
			this.propertiesHandler.register(textParagraphProperties.getBorderBottom(), true);
		} else if (this.match("brdrl")) {
			this.propertiesHandler.register(textParagraphProperties.getBorderLeft(), true);
		} else if (this.match("brdrr")) {
			this.propertiesHandler.register(textParagraphProperties.getBorderRight(), true);
		} else if (this.match("brdrt")) {
			this.propertiesHandler.register(textParagraphProperties.getBorderTop(), true);
		} else if (this.match("outlinelevel")) {
			textParagraphProperties.setOutlineLevel(((RtfControlWord) this.token).getNumber());
		} else if (this.match("s")) {
			textParagraphProperties.setStyleIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match("intbl")) {
			textParagraphProperties.markAsInTable();
		} else if (this.match("itap")) {
			textParagraphProperties.setNestingLevel(((RtfControlWord) this.token).getNumber());
		} else if (this.match("li", "lin")) {
			textParagraphProperties.setLeftIndent(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfNumberingProperties.class, false)) {
			textParagraphProperties.getNumberingProperties().accept(this);
		} else {
			this.handleUnsupportedToken();
		}
	}

	/**
	 * A paragraph style takes its index from s and its outline level from outlinelevel. A name
	 * token opens an RtfName that receives it at once.
	 */
	public void visit(RtfTextParagraphStyle textParagraphStyle) throws IOException {
		if (this.match("s")) {
			textParagraphStyle.setIndex(((RtfControlWord) this.token).getNumber());
		} else if (this.match("outlinelevel")) {
			textParagraphStyle.setOutlineLevel(((RtfControlWord) this.token).getNumber());
		} else if (this.match(RtfName.class, false)) {
			this.create(RtfName.class, textParagraphStyle, null, false, true, false);
		} else {
			this.handleUnsupportedToken();
		}
	}

	public void visit(RtfTitle title) throws IOException {
		this.parse(title);
	}

	/**
	 * XML namespace tables are not modelled, so their group is skipped only for a "{\*"
	 * destination word.
	 */
	public void visit(RtfXmlNamespaceTable xmlNamespaceTable) {
		this.handleUnsupportedToken();
	}

	/**
	 * Visits a byte token.
	 *
	 * @param rb
	 *            - the byte to handle.
	 */
	public void visit(RtfByte rb) {
		LOGGER.log(Level.FINER, "Byte lexed: " + rb.toString() + ".");
		// A byte clears any pending "{\*" detection.
		this.destination = DESTINATION_NONE;
	}

	/**
	 * Visits a control symbol token.
	 *
	 * @param symbol
	 *            - the control symbol to handle.
	 */
	public void visit(RtfControlSymbol symbol) {
		LOGGER.log(Level.FINER, "Symbol lexed: " + symbol.toString() + ".");
		// "\*" right after "{" moves to SYMBOL, and lex() keeps reading so the next control word
		// is marked as the destination word. Any other symbol clears the state.
		if ((DESTINATION_GROUP == this.destination) && "*".equals(symbol.getSymbol())) {
			this.destination = DESTINATION_SYMBOL;
		} else {
			this.destination = DESTINATION_NONE;
		}
	}

	/**
	 * Visits a control word token.
	 *
	 * @param word
	 *            - the control word to handle.
	 */
	public void visit(RtfControlWord word) {
		LOGGER.log(Level.FINER, "Word lexed: " + word.toString() + ".");
		// The first word after "{\*" sets DETECTED, which makes an unsupported word skip its whole
		// group. Any other word clears the state, so later words in the group are not treated as
		// destination words.
		if (DESTINATION_SYMBOL == this.destination) {
			this.destination = DESTINATION_DETECTED;
		} else {
			this.destination = DESTINATION_NONE;
		}
	}

	/**
	 * Visits an RTF group end token.
	 *
	 * @param end
	 *            - the group end token to handle.
	 */
	public void visit(RtfGroupEnd end) {
		LOGGER.log(Level.FINER, "Group ended.");
		// Properties and structures are popped together. Errors are only logged, so an extra
		// closing brace does not stop parsing.
		try {
			this.propertiesHandler.onGroupEnd();
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to unstack the properties at the end of a group.", e);
		}
		try {
			this.structureHandler.onGroupEnd();
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Tried to close the root group! Parsing continues but the document structure may be incorrect.", e);
		}
		this.destination = DESTINATION_NONE;
	}

	/**
	 * Visits an RTF group start token.
	 *
	 * @param start
	 *            - the group start token to handle.
	 */
	public void visit(RtfGroupStart start) {
		LOGGER.log(Level.FINER, "Group started.");
		try {
			// Both handlers push a level at each "{", so a group's property changes and structures
			// can be undone when it closes.
			this.propertiesHandler.onGroupStart();
		} catch (RtfException e) {
			LOGGER.log(Level.SEVERE, "Failed to start the group.", e);
		}
		try {
			this.structureHandler.onGroupStart();
		} catch (RtfStackException e) {
			LOGGER.log(Level.SEVERE, "Failed to start the group.", e);
		}
		this.destination = DESTINATION_GROUP;
	}

	/**
	 * Visits a text token.
	 *
	 * @param text
	 *            - the text token to handle.
	 */
	public void visit(RtfText text) {
		LOGGER.log(Level.FINER, "Text lexed: " + text.toString() + ".");
		// Text clears any pending "{\*" detection, the same as bytes do.
		this.destination = DESTINATION_NONE;
	}
}
