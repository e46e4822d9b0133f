/*
 * Keeps a static table of the control words that each RTF entity class accepts, filed under named
 * categories, along with per-class tables of groups and words to skip. Each handler instance also
 * tracks how deeply groups are nested. A caller opens a level with onGroupStart and then registers
 * entities at that level. When onGroupEnd runs, it hands every fading entity of the closing level
 * to the subclass's end method and drops back one level. canContain answers whether a word belongs
 * to a class, or to the classes it may contain, by walking the hierarchy map given to the
 * constructor.
 */
package com.lanvebex.catrgn.richText.rtf.parser.handlers;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfDocumentProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfNumberingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfHyphenationProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfColor;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfGenerator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfInformation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfMathProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfCharacterStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfSectionStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTableStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.parser.stack.RtfStackException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply end, getInvolvedEntity and isHandled. This base class supplies the shared word
 * tables and the level bookkeeping. T bounds both the entities an instance can register and the
 * classes its hierarchy map may name, so one handler only ever mixes classes of one branch of
 * RtfEntity.
 */
public abstract class RtfEntityHandler<T extends RtfEntity> {

	/**
	 * Control words accepted by each entity class, grouped by category
	 */
	private static Map<Class<? extends RtfEntity>, Map<String, List<String>>> CONTROL_WORDS = new HashMap<Class<? extends RtfEntity>, Map<String, List<String>>>();

	/**
	 * Groups skipped inside each entity class
	 */
	private static Map<Class<? extends RtfEntity>, List<String>> SKIPPED_GROUPS = new HashMap<Class<? extends RtfEntity>, List<String>>();

	/**
	 * Skipped control words
	 */
	private static Map<Class<? extends RtfEntity>, List<String>> SKIPPED_WORDS = new HashMap<Class<? extends RtfEntity>, List<String>>();

	/**
	 * Content words shared by the plain-data leaf classes such as RtfAuthor, RtfTitle and
	 * RtfKeywords. Arrays.asList wraps an array without copying it, so the list stored for every
	 * class registered with PCDATA_WORDS is backed by this one public array. Writing an element
	 * here would change all of those lists at once.
	 */
	public static final String[] PCDATA_WORDS = new String[] {"BYTE", "TEXT", "u" };
	
	/**
	 * Holds the same three strings as PCDATA_WORDS but is a separate array. RtfDataField,
	 * RtfListLevelNumbers and RtfListLevelText are backed by it, so an element written here
	 * changes only those three lists and not the plain-data ones.
	 */
	public static final String[] SDATA_WORDS = new String[] {"BYTE", "TEXT", "u" };
	
	/**
	 * Date part words registered for the four time leaves RtfBackupTime, RtfCreationTime,
	 * RtfPrintTime and RtfRevisionTime. As with the data arrays, all four stored lists are views
	 * over this single array.
	 */
	public static final String[] TIME_WORDS = new String[] {"yr", "mo", "dy", "hr", "min", "sec" };
	
	static {
		// Runs once when the class loads, before any handler exists, so every instance and every
		// subclass shares these tables. After this block the code in this class only reads
		// CONTROL_WORDS. canContain ignores the category names and checks every list of a class,
		// while getControlWords returns one named list. The category strings therefore matter only
		// to callers of getControlWords.
		addControlWords(RtfAuthor.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfBackupTime.class, "time", TIME_WORDS);
		
		addControlWords(RtfBorderProperties.class, "miscellaneous", "brdrw", "brdrcf", "brsp");
		addControlWords(RtfBorderProperties.class, "special", "box", "brdrart", "brdrnone", "brdrnil");
		addControlWords(RtfBorderProperties.class, "style", "brdrsh", "brdrdb", "brdrdot", "brdrdash", "brdrhair", "brdrdashsm", "brdrdashd", "brdrdashdd", 
				"brdrdashdot", "brdrdashdotdot", "brdrinset", "brdroutset", "brdrtnthsg", "brdrthtnsg", "brdrtnthtnsg", "brdrtnthmg", "brdrthtnmg", "brdrtnthtnmg",
				"brdrtnthlg", "brdrthtnlg", "brdrtnthtnlg", "brdrwavy", "brdrwavydb", "brdrdashdotstr", "brdremboss", "brdrengrave", "brdrframe", "brdrtriple");
		addControlWords(RtfBorderProperties.class, "thickness", "brdrs", "brdrth");
		// Several words here, such as brdrth and brdrtnthsg, are also filed under thickness or
		// style above. A word that sits in two categories makes canContain true as soon as the
		// first matching list is reached. getControlWords returns the word under either category
		// name.
		addControlWords(RtfBorderProperties.class, "unsupported", "brdrbtw", "brdrbar", "brdrk", "brdrth", "brdrtnthsg", "brdrthtnsg", "brdrtnthtnsg", "brdrtnthmg", 
				"brdrthtnmg", "brdrtnthtnmg", "brdrtnthlg", "brdrthtnlg", "brdrtnthtnlg", "brdrtbl");
				
		addControlWords(RtfCategory.class, "data", PCDATA_WORDS);

		// The word cs also appears under RtfCharacterTextProperties style. The same word may
		// therefore be accepted by a style class and by a property class, and which one applies
		// depends on the class the caller asks about.
		addControlWords(RtfCharacterStyle.class, "attributes", "additive");
		addControlWords(RtfCharacterStyle.class, "declaration", "cs");
		
		// Several words here are also declaration words of other classes: pict for RtfPicture,
		// field for RtfField and object through RtfObject. A search starting at RtfCharacterText
		// therefore finds them in its own lists and returns before any child class is examined.
		addControlWords(RtfCharacterText.class, "component", "pict", "object", "do", "footnote", "atnid", "field", "xe", "tc", "bkmstart", "bkmend", "mmath");		
		// Miscellaneous symbols
		addControlWords(RtfCharacterText.class, "special", "chdate", "chdpl", "chdpa", "chtime", "chpgn", "sectnum", "chftn", "chatn", "chftnsep", "chftnsepc",
				"page", "column", "line", "lbr", "softpage", "softcol", "softline", "softlheight", "tab", "emdash", "endash", "emspace", "enspace", "qmspace",
				"bullet", "lquote", "rquote", "ldblquote", "rdblquote", "ltrmark", "rtlmark", "zwbo", "zwnbo", "zwj", "zwnj");
		// Some associated words such as ltrch and rtlch are also listed as font formatting
		// attributes under RtfFontFormattingProperties. Lookups on either class accept them.
		addControlWords(RtfCharacterTextProperties.class, "associated", "ltrch", "rtlch", "hich", "dbch", "loch", "ab", "acaps", "acf", "adn", "aexpnd",
				"af", "afs", "ai", "alang", "aoutl", "ascaps", "ashad", "astrike", "aul", "auld", "auldb", "aulnone", "aulw", "aup", "fcs");
		addControlWords(RtfCharacterTextProperties.class, "border", "chbrdr");
		addControlWords(RtfCharacterTextProperties.class, "revision", "insrsid");
		addControlWords(RtfCharacterTextProperties.class, "revisionMark", "revised", "revauth", "revdttmN", "crauth", "crdate", "deleted", "revauthdel",
				"revdttmdel", "mvf", "mvt", "mvauth", "mvdate");
		addControlWords(RtfCharacterTextProperties.class, "shading", "chshdng", "chcfpat", "chcbpat", "chbghoriz", "chbgvert", "chbgfdiag", "chbgbdiag",
				"chbgcross", "chbgdcross", "chbgdkhoriz", "chbgdkvert", "chbgdkfdiag", "chbgdkbdiag", "chbgdkcross", "chbgdkdcross");
		addControlWords(RtfCharacterTextProperties.class, "style", "cs");
		addControlWords(RtfCharacterTextProperties.class, "unicode", "uc");
		
		addControlWords(RtfColor.class, "rgb", "red", "green", "blue");
		// Under RtfColor the separator category holds the single upper-case entry TEXT. It is
		// compared as an ordinary string like every other entry.
		addControlWords(RtfColor.class, "separator", "TEXT");
		addControlWords(RtfColor.class, "theme", "ctint", "cshade", "cmaindarkone", "cmainlightone", "cmaindarktwo", "cmainlighttwo", "caccentone", "caccenttwo",
				"caccentthree", "caccentfour", "caccentfive", "caccentsix", "chyperlink", "cfollowedhyperlink", "cbackgroundone", "ctextone", "cbackgroundtwo",
				"ctexttwo");
		
		addControlWords(RtfColorTable.class, "declaration", "colortbl");

		addControlWords(RtfComments.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfCompany.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfCreationTime.class, "time", TIME_WORDS);
		
		addControlWords(RtfDataField.class, "data", SDATA_WORDS);
		addControlWords(RtfDataField.class, "declaration", "datafield");

		// The word themedata is filed under both attribute and component for RtfDocument.
		// canContain gives the same answer whichever list matches first.
		addControlWords(RtfDocument.class, "attribute", "fbidis", "fromtext", "fromhtml", "themedata", "colorschememapping");
		addControlWords(RtfDocument.class, "component", "datastore", "defchp", "defpap", "filetbl", "latentstyles", "mmathPr", "revtbl", "rsidtbl", "themedata",
				"xmlnstbl");
		
		addControlWords(RtfDocumentComments.class, "data", PCDATA_WORDS);
		
		// Some words in this long list also belong to other classes: brdrart appears under
		// RtfBorderProperties special, and the pgbrdr words appear under RtfSectionProperties
		// border. When a search starts here, the match in this class ends it, so the other classes
		// are never consulted for those words.
		addControlWords(RtfDocumentProperties.class, "attribute", "deftab", "hyphhotz", "hyphconsec", "hyphcaps", "hyphauto", "linestart", "fracwidth",
				"nextfile", "template", "makebackup", "muser", "defformat", "psover", "doctemp", "windowcaption", "doctype", "ilfomacatclnup", "horzdoc",
				"vertdoc", "jcompress", "jexpand", "lnongrid", "grfdocevents", "themelang", "themelangfe", "themelangcs", "relyonvml", "validatexml", "xform",
				"donotembedsysfont", "donotembedlingdata", "showplaceholdtext", "trackmoves", "trackformatting", "ignoremixedcontent", "saveinvalidxml",
				"showxmlerrors", "stylelocktheme", "stylelockqfset", "usenormstyforlist", "wgrffmtfilter", "readonlyrecommended", "stylesortmethod",
				"writereservhash", "writereservation", "saveprevpict", "viewkind", "viewscale", "viewzk", "viewbksp", "private", "fet", "ftnsep", "ftnsepc",
				"ftncn", "aftnsep", "aftnsepc", "aftncn", "endnotes", "enddoc", "ftntj", "ftnbj", "aendnotes", "aenddoc", "aftnbj", "aftntj", "ftnstart",
				"aftnstart", "ftnrstpg", "ftnrestart", "ftnrstcont", "aftnrestart", "aftnrstcont", "ftnnar", "ftnnalc", "ftnnauc", "ftnnrlc", "ftnnruc",
				"ftnnchi", "ftnnchosung", "ftnncnum", "ftnndbnum", "ftnndbnumd", "ftnndbnumt", "ftnndbnumk", "ftnndbar", "ftnnganada", "ftnngbnum", "ftnngbnumd",
				"ftnngbnuml", "ftnngbnumk", "ftnnzodiac", "ftnnzodiacd", "ftnnzodiacl", "aftnnar", "aftnnalc", "aftnnauc", "aftnnrlc", "aftnnruc", "aftnnchi",
				"aftnnchosung", "aftnncnum", "aftnndbnum", "aftnndbnumd", "aftnndbnumt", "aftnndbnumk", "aftnndbar", "aftnnganada", "aftnngbnum", "aftnngbnumd",
				"aftnngbnuml", "aftnngbnumk", "aftnnzodiac", "aftnnzodiacd", "aftnnzodiacl", "paperw", "paperh", "psz", "margl", "margr", "margt", "margb",
				"facingp", "gutter", "ogutter", "rtlgutter", "gutterprl", "margmirror", "landscape", "pgnstart", "widowctrl", "twoonone", "bookfold",
				"bookfoldrev", "bookfoldsheets", "linkstyles", "nocolbal", "cvmme", "sprstsp", "sprsspbf", "otblrul", "transmf", "swpbdr", "brkfrm", "sprslnsp",
				"subfontbysize", "truncatefontheight", "truncex", "bdbfhdr", "dntblnsbdb", "expshrtn", "lytexcttp", "lytprtmet", "msmcap", "nolead", "nospaceforul",
				"noultrlspc", "noxlattoyen", "oldlinewrap", "sprsbsp", "sprstsm", "wpjst", "wpsp", "wptab", "splytwnine", "ftnlytwnine", "htmautsp", "useltbaln",
				"alntblind", "lytcalctblwd", "lyttblrtgr", "oldas", "lnbrkrule", "bdrrlswsix", "nolnhtadjtbl", "ApplyBrkRules",
				"rempersonalinfo", "remdttm", "snaptogridincell", "wrppunct", "asianbrkrule", "nobrkwrptbl", "toplinepunct", "viewnobound", "donotshowmarkup",
				"donotshowcomments", "donotshowinsdel", "donotshowprops", "allowfieldendsel", "nocompatoptions", "nogrowautofit", "newtblstyruls", "background",
				"nouicompat", "nofeaturethrottle", "forceupgrade", "noafcnsttbl", "noindnmbrts", "felnbrelev", "indrlsweleven", "nocxsptable", "notcvasp",
				"notvatxbx", "spltpgpar", "hwelev", "afelev", "cachedcolbal", "utinl", "notbrkcnstfrctbl", "krnprsnet", "usexform", "formprot", "allprot",
				"formshade", "formdisp", "printdata", "revprot", "revisions", "revprop", "revbar", "readprot", "annotprot", "stylelock", "stylelockenforced",
				"stylelockbackcomp", "autofmtoverride", "enforceprot", "protlevel", "tsd", "rtldoc", "ltrdoc", "cts", "jsksu", "ksulang", "fchars", "lchars",
				"nojkernpunct", "dghspace", "dgvspace", "dghorigin", "dgvorigin", "dghshow", "dgvshow", "dgsnap", "dgmargin", "pgbrdrhead", "pgbrdrfoot",
				"pgbrdrt", "pgbrdrb", "pgbrdrl", "pgbrdrr", "brdrart", "pgbrdropt", "pgbrdrsnap");
		// Character set words sit in their own category, so
		// getControlWords(RtfDocumentProperties.class, "charset") returns exactly these five
		// entries.
		addControlWords(RtfDocumentProperties.class, "charset", "ansi", "ansicpg", "mac", "pc", "pca");
		addControlWords(RtfDocumentProperties.class, "defaultFont", "adeff", "deff", "stshfbi", "stshfdbch", "stshfloch", "stshfhich");
		addControlWords(RtfDocumentProperties.class, "defaultLanguage", "adeflang", "deflang", "deflangfe");
		
		addControlWords(RtfField.class, "declaration", "field");
		addControlWords(RtfField.class, "mod", "flddirty", "fldedit", "fldlock", "fldpriv");
		
		addControlWords(RtfFieldInstance.class, "declaration", "fldinst");
		addControlWords(RtfFieldInstance.class, "miscellaneous", "fldalt");
		
		addControlWords(RtfFieldResult.class, "result", "fldrslt");
		
		addControlWords(RtfFieldType.class, "data", PCDATA_WORDS);
		
		// The single word f is both the RtfFont declaration and a RtfFontFormattingProperties
		// attribute. Whether f counts as a font declaration or a formatting change depends on
		// which class the caller tests.
		addControlWords(RtfFont.class, "declaration", "f");
		addControlWords(RtfFont.class, "embedding", "fontemb", "ftnil", "fttruetype");
		addControlWords(RtfFont.class, "family", "fnil", "froman", "fswiss", "fmodern", "fscript", "fdecor", "ftech", "fbidi");
		addControlWords(RtfFont.class, "miscellaneous", "falt", "fprq", "panose", "fname", "fbias", "fcharset", "fontfile", "cpg");
		addControlWords(RtfFont.class, "theme", "flomajor", "fhimajor", "fdbmajor", "fbimajor", "flominor", "fhiminor", "fdbminor", "fbiminor");

		addControlWords(RtfFontFormattingProperties.class, "attribute", "plain", "animtext", "accnone", "accdot", "acccomma", "acccircle", "accunderdot", "b", "caps",
				"cb", "cchs", "cf", "charscalex", "cgrid", "g", "gcw", "gridtbl", "dn", "embo", "expnd", "expndtw", "fittext", "f", "fs", "highlight", "i",
				"impr", "kerning", "langfe", "langfenp", "lang", "langnp", "ltrch", "noproof", "nosupersub", "nosectexpand", "rtlch", "outl", "scaps", "shad",
				"strike", "striked1", "sub", "super", "ul", "ulc", "uld", "uldash", "uldashd", "uldashdd", "uldb", "ulhwave", "ulldash", "ulnone", "ulth", "ulthd",
				"ulthdash", "ulthdashd", "ulthdashdd", "ulthldash", "ululdbwave", "ulw", "ulwave", "up", "v", "webhidden");
		
		addControlWords(RtfFontTable.class, "declaration", "fonttbl");

		addControlWords(RtfGenerator.class, "declaration", "generator");
		
		// The category names footer and header are also words in their own lists. The first
		// element of each list equals the category name under which it is stored.
		addControlWords(RtfHeadersFooters.class, "footer", "footer", "footerl", "footerr", "footerf");
		addControlWords(RtfHeadersFooters.class, "header", "header", "headerl", "headerr", "headerf");
	
		addControlWords(RtfHyperlinkBase.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfHyphenationProperties.class, "attribute", "chhres", "hres");
		
		// RtfInformation lists these words as attributes, while the leaf classes registered
		// further down hold their data words. A search from RtfInformation reaches those leaves
		// only through the hierarchy map.
		addControlWords(RtfInformation.class, "attribute", "title", "subject", "author", "manager", "company", "operator", "category", "keywords", "comment", "version",
				"doccomm", "hlinkbase", "vern", "creatim", "revtim", "printim", "buptim", "edmins", "nofpages", "nofwords", "nofchars", "nofcharsws", "id");
		addControlWords(RtfInformation.class, "declaration", "info");
		
		addControlWords(RtfKeywords.class, "data", PCDATA_WORDS);
		
		// The two list categories are named attributes, not attribute as for most other classes.
		// getControlWords needs the exact spelling, or it returns null for the category.
		addControlWords(RtfList.class, "attributes", "listid", "listtemplateid", "listsimple", "listhybrid", "listrestarthdn", "listname", "liststyleid", "liststylename");
		addControlWords(RtfList.class, "declaration", "list");

		addControlWords(RtfListLevel.class, "attribute", "levelstartat", "lvltentative", "levelnfc", "leveljc", "levelnfcn", "leveljcn", "levelold", "levelprev",
				"levelprevspace", "levelindent", "levelspace", "levelfollow", "levellegal", "levelnorestart", "levelpicture", "levelpicturenosize");
		addControlWords(RtfListLevel.class, "declaration", "listlevel");
		addControlWords(RtfListLevel.class, "font", "fbias");
		addControlWords(RtfListLevel.class, "paragraph", "jclisttab");
		
		addControlWords(RtfListLevelNumbers.class, "data", SDATA_WORDS);
		addControlWords(RtfListLevelNumbers.class, "declaration", "levelnumbers");
		
		addControlWords(RtfListLevelText.class, "data", SDATA_WORDS);
		addControlWords(RtfListLevelText.class, "declaration", "leveltext");
		addControlWords(RtfListLevelText.class, "template", "leveltemplateid");
		
		// The word listid is registered for both RtfList and RtfListOverride. A search that starts
		// at a class containing both stops at whichever of the two it examines first.
		addControlWords(RtfListOverride.class, "attribute", "listid", "listoverridecount", "ls");
		addControlWords(RtfListOverride.class, "declaration", "listoverride");
		
		addControlWords(RtfListOverrideLevel.class, "attribute", "lfolevel", "listoverrideformat", "listoverridestartat");
		
		addControlWords(RtfListOverrideTable.class, "declaration", "listoverridetable");
		
		addControlWords(RtfListTable.class, "declaration", "listtable");
		addControlWords(RtfListTable.class, "pictures", "listpicture");
		
		addControlWords(RtfManager.class, "data", PCDATA_WORDS);
		
		// RtfMath is one of the classes in checkLoop. Its own lists here are always checked, but
		// its children are searched only when RtfMath is the class the search started from.
		addControlWords(RtfMath.class, "arguments", "mdeg", "mden", "me", "mlim", "mfName", "mnum", "msub", "msup");
		addControlWords(RtfMath.class, "object", "macc", "mbar", "mborderBox", "mbox", "md", "meqArr", "mf", "mfunc", "mgroupChr", "mlimlow", "mlimUpp", "mm",
				"mnary", "moMath", "mphant", "mrad", "msPre", "msSub", "msSubSup", "msSup");
		addControlWords(RtfMath.class, "paragraph", "mjc", "moMathPara");
		addControlWords(RtfMath.class, "properties", "maln", "mbaseJc", "mbegChr", "mchr", "mcount", "mdiff", "mendChr", "mgrow", "mhideBot", "mhideLeft",
				"mhideRight", "mhideTop", "mlimLoc", "mlit", "mmathPict", "mmaxDist", "mmc", "mmcPr", "mmcs", "mmjc", "mnoBreak", "mnor", "mobjDist", "mopEmu",
				"mplcHide", "mpos", "msepChr", "mshp", "msubHide", "mSupHide", "mr", "mscr", "mshow", "mstrikeBLTR", "mstrikeH", "mstrikeTLBR", "mstrikeV",
				"mtransp", "msty", "mtype", "mvertJc", "mzeroAsc", "mzeroDesc", "mzeroWid");
		addControlWords(RtfMathProperties.class, "properties", "mbrkBin", "mbrkBinSub", "mdefJc", "mdispDef", "minterSp", "mintLim", "mintraSp", "mlMargin",
				"mmathFont", "mnaryLimN", "mpostSp", "mpreSp", "mrMargin", "msmallFrac", "mwrapIndent", "mwrapRight");
		
		addControlWords(RtfName.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfNumberingProperties.class, "bullet", "pntext", "pn", "pnlvl", "pnlvlblt", "pnlvlbody", "pnlvlcont", "pnnumonce", "pnacross", "pnhang",
				"pnrestart", "pncard", "pndec", "pnucltr", "pnucrm", "pnlcltr", "pnlcrm", "pnord", "pnordt", "pnbidia", "pnbidib", "pnaiu", "pnaiud", "pnaiueo",
				"pnaiueod", "pnchosung", "pncnum", "pndbnum", "pndbnumd", "pndbnumk", "pndbnuml", "pndbnumt", "pndecd", "pnganada", "pngbnum", "pngbnumd",
				"pngbnumk", "pngbnuml", "pniroha", "pnirohad", "pnzodiac", "pnzodiacd", "pnzodiacl", "pnb", "pni", "pncaps", "pnscaps", "pnul", "pnuld", "pnuldash",
				"pnuldashd", "pnuldashdd", "pnulhair", "pnulth", "pnulwave", "pnuldb", "pnulnone", "pnulw", "pnstrike", "pncf", "pnf", "pnfs", "pnindent", "pnsp",
				"pnprev", "pnqc", "pnql", "pnqr", "pnstart", "pntxta", "pntxtb");
		addControlWords(RtfNumberingProperties.class, "flat", "listtext");
		addControlWords(RtfNumberingProperties.class, "override", "ls", "ilvl");
		addControlWords(RtfNumberingProperties.class, "rhapsody", "leveltext", "levelNumbers");
		addControlWords(RtfNumberingProperties.class, "section", "pnseclvl");
			
		// The categories of RtfObject are the only lists consulted when RtfObject is reached as a
		// child during canContain. The recursive call for it passes false, so its own children are
		// never visited from a parent.
		addControlWords(RtfObject.class, "class", "oleclsid");
		addControlWords(RtfObject.class, "data", "objdata", "objalias", "objsect");
		addControlWords(RtfObject.class, "graphic", "objh", "objw", "objsetsize", "objalign", "objtransy", "objcropt", "objcropb", "objcropl", "objcropr",
				"objscalex", "objscaley");
		addControlWords(RtfObject.class, "information", "linkself", "objlock", "objupdate", "objclass", "objname", "objtime");
		addControlWords(RtfObject.class, "result", "result");
		addControlWords(RtfObject.class, "type", "objemb", "objlink", "objautlink", "objsub", "objpub", "objicemb", "objhtml", "objocx");
		addControlWords(RtfObject.class, "word", "objattph");
		
		addControlWords(RtfObjectClass.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfObjectData.class, "data", PCDATA_WORDS);
		
		// RtfObjectResult is also in checkLoop. These type words are checked, but descendants of
		// RtfObjectResult are skipped unless the search starts at it.
		addControlWords(RtfObjectResult.class, "type", "rsltrtf", "rsltpict", "rsltbmp", "rslttxt", "rslthtml", "rsltmerge");
		
		addControlWords(RtfOperator.class, "data", PCDATA_WORDS);
	
		addControlWords(RtfPicture.class, "bitmapInformation", "wbmbitspixel", "wbmplanes", "wbmwidthbytes");
		addControlWords(RtfPicture.class, "dataField", "TEXT");
		addControlWords(RtfPicture.class, "dataProperties", "bin", "blipupi", "blipuid", "bliptag");
		addControlWords(RtfPicture.class, "declaration", "pict");
		addControlWords(RtfPicture.class, "metafileInformation", "picbmp", "picbpp");
		addControlWords(RtfPicture.class, "sizeScalingAndCropping", "picw", "pich", "picwgoal", "pichgoal", "picscalex", "picscaley", "picscaled", "picprop", "defshp",
				"piccropt", "piccropb", "piccropl", "piccropr");
		addControlWords(RtfPicture.class, "types", "emfblip", "pngblip", "jpegblip", "shppict", "nonshppict", "macpict", "pmmetafile", "wmetafile", "dibitmap", "wbitmap");
		
		addControlWords(RtfPrintTime.class, "time", TIME_WORDS);

		addControlWords(RtfRevisionTime.class, "time", TIME_WORDS);
		
		// The word page is filed here as a section break and also as a RtfCharacterText special.
		// The class passed to canContain decides which of the two meanings the caller is testing.
		addControlWords(RtfSection.class, "breaks", "page", "sect");
		
		addControlWords(RtfSectionProperties.class, "attribute", "sectd", "endnhere", "binfsxnN", "binsxnN", "sectunlocked", "sbknone", "sbkcol", "sbkpage",
				"sbkeven", "sbkodd", "cols", "colsx", "colno", "colsr", "colw", "linebetcol", "sftntj", "sftnbj", "sftnstart", "saftnstart", "sftnrstpg",
				"sftnrestart", "sftnrstcont", "saftnrestart", "saftnrstcont", "sftnnar", "sftnnalc", "sftnnauc", "sftnnrlc", "sftnnruc", "sftnnchi", "sftnnchosung",
				"sftnncnum", "sftnndbnum", "sftnndbnumd", "sftnndbnumt", "sftnndbnumk", "sftnndbar", "sftnnganada", "sftnngbnum", "sftnngbnumd", "sftnngbnuml",
				"sftnngbnumk", "sftnnzodiac", "sftnnzodiacd", "sftnnzodiacl", "saftnnar", "saftnnalc", "saftnnauc", "saftnnrlc", "saftnnruc", "saftnnchi",
				"saftnnchosung", "saftnncnum", "saftnndbnum", "saftnndbnumd", "saftnndbnumt", "saftnndbnumk", "saftnndbar", "saftnnganada", "saftnngbnum",
				"saftnngbnumd", "saftnngbnuml", "saftnngbnumk", "saftnnzodiac", "saftnnzodiacd", "saftnnzodiacl", "linemod", "linex", "linestarts", "linerestart",
				"lineppage", "linecont", "pgwsxn", "pghsxn", "marglsxn", "margrsxn", "margtsxn", "margbsxn", "guttersxn", "margmirsxn", "lndscpsxn", "titlepg",
				"headery", "footery", "pgnstarts", "pgncont", "pgnrestart", "pgnx", "pgny", "pgndec", "pgnucrm", "pgnlcrm", "pgnucltr", "pgnlcltr", "pgnbidia",
				"pgnbidib", "pgnchosung", "pgncnum", "pgndbnum", "pgndbnumd", "pgndbnumt", "pgndbnumk", "pgndecd", "pgnganada", "pgngbnum", "pgngbnumd", "pgngbnuml",
				"pgngbnumk", "pgnzodiac", "pgnzodiacd", "pgnzodiacl", "pgnhindia", "pgnhindib", "pgnhindic", "pgnhindid", "pgnthaia", "pgnthaib", "pgnthaic", "pgnvieta",
				"pgnid", "pgnhn", "pgnhnsh", "pgnhnsp", "pgnhnsc", "pgnhnsm", "pgnhnsn", "vertal", "vertalt", "vertalb", "vertalc", "vertalj", "srauth", "srdate",
				"rtlsect", "ltrsect", "horzsect", "vertsect", "stextflow", "sectexpand", "sectlinegrid", "sectdefaultcl", "sectspecifycl", "sectspecifyl",
				"sectspecifygen", "deftab");
		addControlWords(RtfSectionProperties.class, "border", "pgbrdrb", "pgbrdrl", "pgbrdrr", "pgbrdrt", "pgbrdrfoot", "pgbrdrhead", "pgbrdropt", "pgbrdrsnap");
		// The word ds is both a section property style and the RtfSectionStyle declaration,
		// mirroring s for paragraphs, cs for characters and ts for tables.
		addControlWords(RtfSectionProperties.class, "style", "ds");
		
		addControlWords(RtfSectionStyle.class, "declaration", "ds");
		
		addControlWords(RtfStyleSheet.class, "declaration", "stylesheet");

		addControlWords(RtfSubject.class, "data", PCDATA_WORDS);
		
		// The word nonesttables is registered for RtfTable, RtfTableCell and RtfTableRow. Any of
		// the three accepts it directly without recursing.
		addControlWords(RtfTable.class, "definition", "nesttableprops", "nonesttables");
		
		addControlWords(RtfTableCell.class, "declaration", "cell", "nestcell");
		addControlWords(RtfTableCell.class, "definition", "nonesttables");
		
		addControlWords(RtfTableCellProperties.class, "attribute", "clFitText", "clNoWrap", "clpadl", "clpadt", "clpadb", "clpadr", "clpadfl", "clpadft",
				"clpadfb", "clpadfr", "clspl", "clspt", "clspb", "clspr", "clspfl", "clspft", "clspfb", "clspfr", "clwWidth", "clftsWidth", "clhidemark");
		addControlWords(RtfTableCellProperties.class, "border", "clbrdrb", "clbrdrl", "clbrdrr", "clbrdrt", "cldglu", "cldgll");
		addControlWords(RtfTableCellProperties.class, "comparison", "clins", "cldel", "clmrgd", "clmrgdr", "clsplit", "clsplitr", "clinsauth", "clinsdttm",
				"cldelauth", "cldeldttm", "clmrgdauth", "clmrgddttm");
		addControlWords(RtfTableCellProperties.class, "general", "tcelld", "cellx", "clmgf", "clmrg", "clvmgf", "clvmrg");
		addControlWords(RtfTableCellProperties.class, "shaddingAndBackground", "clshdrawnil", "clshdng", "clshdngraw", "clbghoriz", "rawclbghoriz", "clbgvert",
				"rawclbgvert", "clbgfdiag", "rawclbgfdiag", "clbgbdiag", "rawclbgbdiag", "clbgcross", "rawclbgcross", "clbgdcross", "rawclbgdcross", "clbgdkhor",
				"rawclbgdkhor", "clbgdkvert", "rawclbgdkvert", "clbgdkfdiag", "rawclbgdkfdiag", "clbgdkbdiag", "rawclbgdkbdiag", "clbgdkcross", "rawclbgdkcross",
				"clbgdkdcross", "rawclbgdkdcross", "clcfpat", "clcfpatraw", "clcbpat", "clcbpatraw");
		addControlWords(RtfTableCellProperties.class, "textFlow", "cltxlrtb", "cltxtbrl", "cltxbtlr", "cltxlrtbv", "cltxtbrlv");
		addControlWords(RtfTableCellProperties.class, "verticalTextAlignment", "clvertalt", "clvertalc", "clvertalb");
	
		addControlWords(RtfTableProperties.class, "attribute", "tblind", "tblindtype");
		addControlWords(RtfTableProperties.class, "autoformatting", "tbllkborder", "tbllkshading", "tbllkfont", "tbllkcolor", "tbllkbestfit", "tbllkhdrrows", "tbllklastrow", "tbllkhdrcols", "tbllklastcol", "tbllknorowband",
				"tbllknocolband");
		addControlWords(RtfTableProperties.class, "revision", "tblrsid");
		addControlWords(RtfTableProperties.class, "style", "ts");
		
		addControlWords(RtfTableRow.class, "declaration", "row", "nestrow");
		addControlWords(RtfTableRow.class, "definition", "nesttableprops", "nonesttables");

		addControlWords(RtfTableRowProperties.class, "attribute", "irow", "irowband", "lastrow", "taprtl", "trautofit", "trhdr", "trkeep", "trkeepfollow", "trleft",
				"trqc", "trql", "trqr", "trrh", "trpaddb", "trpaddl", "trpaddr", "trpaddt", "trpaddfb", "trpaddfl", "trpaddfr", "trpaddft", "trspdb", "trspdl", "trspdr",
				"trspdt", "trspdfb", "trspdfl", "trspdfr", "trspdft", "trpadob", "trpadol", "trpador", "trpadot", "trpadofb", "trpadofl", "trpadofr", "trpadoft", "trspob",
				"trspol", "trspor", "trspot", "trspofb", "trspofl", "trspofr", "trspoft", "trwWidth", "trftsWidth", "trwWidthB", "trftsWidthB", "trwWidthA", "trftsWidthA",
				"trgaph", "trowd");
		addControlWords(RtfTableRowProperties.class, "bidirectional", "rtlrow", "ltrrow");
		addControlWords(RtfTableRowProperties.class, "border", "trbrdrb", "trbrdrl", "trbrdrr", "trbrdrt", "trbrdrh", "trbrdrv");
		addControlWords(RtfTableRowProperties.class, "positionedWrapped", "tdfrmtxtLeft", "tdfrmtxtRight", "tdfrmtxtTop", "tdfrmtxtBottom", "tabsnoovrlp", "tphcol",
				"tphmrg", "tphpg", "tposnegx", "tposnegy", "tposx", "tposxc", "tposxi", "tposxl", "tposxo", "tposxr", "tposy", "posyb", "tposyc",
				"tposyil", "tposyin", "tposyout", "tposyt", "tpvmrg", "tpvpara", "tpvpg");
		addControlWords(RtfTableRowProperties.class, "revision", "trauth", "trdate");
		addControlWords(RtfTableRowProperties.class, "shaddingAndBackground", "trcbpat", "trcfpat", "trpat", "trshdng", "trbgbdiag", "trbgcross", "trbgdcross",
			"trbgdkbdiag", "trbgdkcross", "trbgdkdcross", "trbgdkfdiag", "trbgdkhor", "trbgdkvert", "trbgfdiag", "trbghoriz", "trbgvert");

		addControlWords(RtfTableStyle.class, "attribute", "snext", "tsrowd");
		addControlWords(RtfTableStyle.class, "declaration", "ts");
		
		// RtfText takes the plain-data words plus tab, written inline. Its list is therefore
		// backed by a fresh varargs array, not by PCDATA_WORDS, and a change to that shared array
		// does not reach it.
		addControlWords(RtfText.class, "data", "BYTE", "TEXT", "tab", "u");
	
		addControlWords(RtfTextAfter.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfTextBefore.class, "data", PCDATA_WORDS);
		
		addControlWords(RtfTextParagraph.class, "declaration", "par");
		
		addControlWords(RtfTextParagraphProperties.class, "alignment", "qc", "qj", "ql", "qr", "qd", "qk", "qt");
		addControlWords(RtfTextParagraphProperties.class, "attribute", "pard", "spv", "hyphpar", "intbl", "itap", "keep", "keepn", "level", "noline", "nowidctlpar",
				"widctlpar", "outlinelevel", "pagebb", "sbys", "yts", "tscfirstrow", "tsclastrow", "tscfirstcol", "tsclastcol", "tscbandhorzodd", "tscbandhorzeven",
				"tscbandvertodd", "tscbandverteven", "tscnwcell", "tscnecell", "tscswcell", "tscsecell", "faauto", "fahang", "facenter", "faroman", "favar", "fafixed",
				"fi", "cufi", "li", "lin", "culi", "ri", "rin", "curi", "adjustright", "indmirror", "sb", "sa", "sbauto", "saauto", "lisb", "lisa", "sl", "slmult",
				"nosnaplinegrid", "contextualspace", "prauth", "prdate", "rtlpar", "ltrpar", "nocwrap", "nowwrap", "nooverflow", "aspalpha", "aspnum", "collapsed",
				"txbxtwno", "txbxtwalways", "txbxtwfirstlast", "txbxtwfirst", "txbxtwlast");
		addControlWords(RtfTextParagraphProperties.class, "border", "brdrb", "brdrl", "brdrr", "brdrt");
		addControlWords(RtfTextParagraphProperties.class, "list", "jclisttab");
		addControlWords(RtfTextParagraphProperties.class, "objectAndFrame", "absw", "absh", "phmrg", "phpg", "phcol", "posx", "posnegx", "posxc", "posxi",
				"posxo", "posxl", "posxr", "pvmrg", "pvpg", "pvpara", "posy", "posnegy", "posyt", "posyil", "posyb", "posyc", "posyin", "posyout", "abslock", "nowrap",
				"dxfrtext", "dfrmtxtx", "dfrmtxty", "wrapdefault", "wraparound", "wraptight", "wrapthrough", "dropcapli", "dropcapt", "frmtxlrtb", "frmtxtbrl",
				"frmtxbtlr", "frmtxlrtbv", "frmtxtbrlv", "absnoovrlp");
		addControlWords(RtfTextParagraphProperties.class, "shading", "shading", "cfpat", "cbpat", "bghoriz", "bgvert", "bgfdiag", "bgbdiag", "bgcross", "bgdcross",
				"bgdkhoriz", "bgdkvert", "bgdkfdiag", "bgdkbdiag", "bgdkcross", "bgdkdcross");
		addControlWords(RtfTextParagraphProperties.class, "style", "s");
		addControlWords(RtfTextParagraphProperties.class, "tab", "tx", "tb", "tqr", "tqc", "tqdec", "tldot", "tlmdot", "tlhyph", "tlul", "tlth", "tleq");

		addControlWords(RtfTextParagraphStyle.class, "attributes", "snext");
		addControlWords(RtfTextParagraphStyle.class, "declaration", "s");
		
		addControlWords(RtfTitle.class, "data", PCDATA_WORDS);
	
		// The only skipped-group entries are for these three table classes, each with the single
		// group colortbl. skipGroup and mustSkip return true for colortbl only when asked about
		// one of them. RtfColorTable still lists colortbl as its own declaration word.
		SKIPPED_GROUPS.put(RtfTable.class, Arrays.asList("colortbl"));
		SKIPPED_GROUPS.put(RtfTableCell.class, Arrays.asList("colortbl"));
		SKIPPED_GROUPS.put(RtfTableRow.class, Arrays.asList("colortbl"));
	}
	
	/**
	 * Creates the inner category map the first time a class is seen. A category that is new to the
	 * class stores Arrays.asList over the passed words. That is a fixed-size view backed by the
	 * varargs array, or by the shared array when one of the constants above is passed.
	 */
	private static void addControlWords(Class<? extends RtfEntity> entityClass, String group, String... words) {
		if (!CONTROL_WORDS.containsKey(entityClass))
			CONTROL_WORDS.put(entityClass, new HashMap<String, List<String>>());
		if (!CONTROL_WORDS.get(entityClass).containsKey(group))
			CONTROL_WORDS.get(entityClass).put(group, Arrays.asList(words));
		else
			CONTROL_WORDS.get(entityClass).get(group).addAll(Arrays.asList(words));
	}
	
	/** Current group level, 0-based */
	private int currentLevel = -1;

	/** Document containing the entities */
	private RtfDocument document;

	/** Level of each registered entity */
	private Map<T, Integer> entities;

	/** Entities which are ended on group end */
	private List<T> fadingEntities;

	/**
	 * Entities registered at each level
	 */
	private HashMap<Integer, List<T>> levels;
	
	/**
	 * Maps each entity class to the classes its direct children may have; only canContain reads
	 * it. The map passed to the constructor is stored as is, so later changes by the caller are
	 * visible here. A class with no entry is treated as having no children during the search.
	 */
	private Map<Class<? extends T>, List<Class<? extends T>>> hierarchy;

	/**
	 * Initializes the handler with no document.
	 * @param hierarchy Possible structure of the entities handled by this
	 * instance, as a map of classes associated with the possible classes of
	 * their direct children
	 */
	public RtfEntityHandler(Map<Class<? extends T>, List<Class<? extends T>>> hierarchy) {
		// Delegates with a null document. getDocument returns null until setDocument is called.
		this(null, hierarchy);
	}

	/**
	 * Initializes the handler with a document.
	 * @param document Document containing the entities
	 * @param hierarchy Possible structure of the entities handled by this
	 * instance, as a map of classes associated with the possible classes of
	 * their direct children
	 */
	public RtfEntityHandler(RtfDocument document, Map<Class<? extends T>, List<Class<? extends T>>> hierarchy) {
		// Starts with no open group: currentLevel keeps its initial -1 and levels is empty.
		// onGroupStart must run before register or unregister can find a list for the current
		// level.
		this.document = document;
		this.entities = new HashMap<>();
		this.fadingEntities = new ArrayList<>();
		this.hierarchy = hierarchy;
		this.levels = new HashMap<>();
	}

	/**
	 * @return Level of current group
	 */
	protected int getCurrentLevel() {
		// Returns -1 before the first group starts and after the root group ends. It returns 0
		// inside the root group and one more for each nested group.
		return currentLevel;
	}

	/**
	 * Returns document to which current handler entity belongs.
	 * @return Document which entity belongs to
	 */
	protected RtfDocument getDocument() {
		return document;
	}

	/**
	 * Sets document which the handled entities belong to.
	 * @param document a RtfDocument
	 */
	public void setDocument(RtfDocument document) {
		// Replaces only the document reference. Registered entities, level lists and the current
		// level are left unchanged.
		this.document = document;
	}

	/**
	 * Determines whether a control word is accepted by an entity class.
	 * @param entityClass Class of the entity
	 * @param word Keyword to check
	 * @param recursive Whether the possible children classes are checked too
	 * @return Whether the word is accepted
	 */
	public boolean canContain(Class<? extends T> entityClass, String word, boolean recursive) {
		// Starts the search with an empty visited set. That empty set is what lets the first class
		// recurse even when checkLoop marks it. Passing a set that already holds classes through
		// the other overload changes which classes count as the starting point.
		return canContain(entityClass, word, recursive, new HashSet<Class<?>>());
	}

	/**
	 * Checks every category of the class, then, if nothing matched and recursion is on, the
	 * classes allowed as direct children, depth first. Example: searching RtfMath for a word it
	 * does not list leaves visited as {RtfMath}, size 1, so its children are searched even though
	 * checkLoop(RtfMath) is true. If RtfMath is reached as a child instead, visited is larger and
	 * its children are skipped.
	 */
	public boolean canContain(Class<? extends T> entityClass, String word, boolean recursive, Set<Class<?>> visited) {
		boolean found = false;
		// A class absent from CONTROL_WORDS skips this lookup with found still false, but it can
		// still pass the search on to its children. The loop stops at the first category list that
		// contains the word.
		if (CONTROL_WORDS.get(entityClass) != null)
			for (Iterator<List<String>> iterator = CONTROL_WORDS.get(entityClass).values().iterator(); !found && iterator.hasNext(); )
				found = iterator.next().contains(word);
		// The class is added even when the word was already found. A caller passing its own set
		// therefore sees every class that was examined, including the one that matched.
		visited.add(entityClass);
		// Recursion needs all of the following: no match yet, recursion requested, a hierarchy
		// entry, and either a class outside checkLoop or this being the start class.
		// visited.size() == 1 holds at the start class only when the set came in empty, because
		// the add above made that class its sole member.
		if (!found && recursive && (!checkLoop(entityClass) || visited.size() == 1) && hierarchy.get(entityClass) != null) {
			// The child list is copied so that removeAll does not alter the list stored in the
			// caller's hierarchy map.
			Collection<Class<? extends T>> progeny = new ArrayList<>(hierarchy.get(entityClass));
			// Children already in visited are dropped before descending. This keeps a hierarchy in
			// which a class can contain one of its ancestors from looping back up forever.
			progeny.removeAll(visited);
			// Each remaining child is searched with recursion on, except RtfObject, whose own
			// words are checked without going further. The same visited set is passed down, so a
			// class seen deeper in one child's subtree is excluded from child lists built later in
			// that subtree. The progeny list built here is not rebuilt, though, and keeps its
			// siblings.
			Class<? extends T> childClass = null;
			// Children of objects are not searched any deeper
			for (Iterator<Class<? extends T>> iterator = progeny.iterator(); !found && iterator.hasNext(); )
				found = canContain(childClass = (Class<? extends T>)iterator.next(), word, !(RtfObject.class.equals(childClass)), visited);
		}
		return found;
	}

	/**
	 * Determines whether children of a class are only searched when the
	 * search starts at that class.
	 * @param entityClass Class to check
	 * @return Whether recursion stops at this class unless it is the first one
	 */
	private boolean checkLoop(Class<? extends T> entityClass) {
		// Names the three classes whose descendants are searched only when the search starts at
		// them. Their own words are checked either way, because this test gates recursion and not
		// the lookup above it.
		return (RtfHeaderFooter.class.equals(entityClass) || RtfMath.class.equals(entityClass) || RtfObjectResult.class.equals(entityClass));
	}

	/**
	 * Ends an entity.
	 * @param entity Entity to end
	 */
	public abstract void end(T entity) throws RtfException;

	/**
	 * Control words of an entity class in a given category.
	 * @param entityClass Class of the entity
	 * @param group Category inside entity's class
	 * @return Control words of the category
	 */
	public List<String> getControlWords(Class<? extends RtfEntity> entityClass, String group) {
		// Returns the stored list itself, a fixed-size view over the registration array, so
		// writing an element through it changes the shared table. A class with no registered words
		// makes the first get return null, and the chained get throws NullPointerException. An
		// unknown category name returns null.
		return CONTROL_WORDS.get(entityClass).get(group);
	}

	/**
	 * According to group, entities that involve content may come from child
	 * groups.
	 * @param group Content group
	 * @return Parent entity having impact on the entity handled by this handler
	 * @throws RtfException a RtfException
	 */
	public abstract RtfEntity getInvolvedEntity(String group) throws RtfException;

	/**
	 * True whenever no group is open. That is the case before the first onGroupStart as well as
	 * after the root group's end, since both leave currentLevel at -1.
	 */
	public boolean hasEndedDocument () {
		return (currentLevel == -1);
	}

	/**
	 * Abstract, and no method in this class calls it, so what counts as handled is decided
	 * entirely by each subclass.
	 */
	public abstract boolean isHandled(String group);

	/**
	 * Operations to run on encountering a group end. Ends the fading entities
	 * registered at the current level.
	 * @throws com.lanvebex.catrgn.richText.rtf.RtfException if no more group exists
	 */
	public void onGroupEnd() throws RtfException {
		// An extra group end fails with RtfException instead of pushing the level below -1.
		// currentLevel stays at -1 after the throw.
		if (currentLevel == -1)
			throw new RtfException("Root group already closed!");
		if (levels.containsKey(currentLevel)) {
			// Iterates over a copy because end, directly or through unregister, may remove
			// entities from this level's list. Removing from the live list inside the for-each
			// would break the iteration.
			for (RtfEntity entity : new ArrayList<>(levels.get(currentLevel)))
				if (fadingEntities.contains(entity))
					end((T) entity);
			// The closed level's list is replaced with null, not removed, so entities of a closed
			// group can no longer be reached through levels. The next onGroupStart that reaches
			// this level stores a fresh list. Non-fading entities of this level keep their entry
			// in entities.
			levels.put(currentLevel, null);
		}
		// Worked example: from -1, two starts give levels 0 and 1. The first end closes level 1
		// and returns to 0. The second end closes the root and returns to -1, where
		// hasEndedDocument becomes true and a third end would throw.
		currentLevel --;
	}
	
	public boolean mustSkip(Class<? extends T> entityClass, String word) {
		// The && binds tighter than the ||. The result is therefore skipGroup, or else membership
		// of the word in the class's SKIPPED_WORDS entry when one exists. Example: RtfTableRow
		// with colortbl is true through skipGroup alone, without consulting SKIPPED_WORDS.
		return (skipGroup(entityClass, word) || SKIPPED_WORDS.containsKey(entityClass) && SKIPPED_WORDS.get(entityClass).contains(word));
	}

	/**
	 * Opens one level deeper and always stores a new empty list there, replacing whatever that
	 * level held, including the null left by an earlier onGroupEnd. Nothing in this body throws
	 * the declared RtfStackException.
	 */
	public void onGroupStart() throws RtfStackException {
		currentLevel ++;
		levels.put(currentLevel, new ArrayList<T>());
	}

	/**
	 * Registers an entity to the handler for furthering operations. Specifies
	 * current group level and whether its lifetime is limited to that group.
	 * @param entity Entity to register
	 * @param fading Whether entity ends along with the group
	 */
	public void register(T entity, boolean fading) {
		// Needs an open group: the entity is added to levels.get(currentLevel), which is null when
		// currentLevel is -1, and the add would then throw NullPointerException. entities records
		// the level at which the entity was registered.
		entities.put(entity, currentLevel);
		// Fading entities are passed to end by onGroupEnd when this level closes. Entities
		// registered as non-fading stay listed until unregister removes them.
		if (fading)
			fadingEntities.add(entity);
		levels.get(currentLevel).add(entity);
	}
	
	/**
	 * @param entityClass Class of the entity
	 * @param word Group keyword
	 * @return <code>true</code> if the group is skipped inside the entity class
	 */
	public boolean skipGroup(Class<? extends T> entityClass, String word) {
		// Example: skipGroup(RtfTableCell.class, "colortbl") is true. Any class without an entry
		// in SKIPPED_GROUPS gives false for every word.
		return (SKIPPED_GROUPS.containsKey(entityClass) && SKIPPED_GROUPS.get(entityClass).contains(word));
	}

	/**
	 * Unregisters an entity from the current level.
	 * @param entity Entity to forget
	 */
	protected void unregister(T entity) throws RtfStackException {
		// Removes the entity from the fading list and from the entities map, wherever it was
		// registered.
		fadingEntities.remove(entity);
		// Removes the entity only from the list of the level that is current now. An entity
		// registered at an outer level stays in that outer level's list. Like register, this needs
		// an open group, because levels.get(currentLevel) is null otherwise. During onGroupEnd the
		// current level is still the one being closed, so this targets the right list there.
		levels.get(currentLevel).remove(entity);
		entities.remove(entity);
	}

}
