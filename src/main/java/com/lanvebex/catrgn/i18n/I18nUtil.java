/*
 * Central catalogue of localized text: constants hold resource keys, the getFramework methods
 * build keys for data-model types, relationships, attributes, interfaces and policies, and the
 * FSTR_ methods wrap runtime values into formatted strings. When a formatted string is read,
 * NlsFormattedString resolves its pattern and arguments through an I18nContext and passes them to
 * the context-taking format, which fills the numbered {0}, {1} placeholders.
 * getGwtI18nDictionaryKey flattens a bundle and key pair into one identifier made only of word
 * characters. All state is static and final and is built once when the class initializes.
 */
package com.lanvebex.catrgn.i18n;

public final class I18nUtil {

	/**
	 * Bundle names; getGwtI18nDictionaryKey switches on these exact strings, so changing one
	 * changes which branch a key takes there.
	 */
	public static final String RGN_STRING_RESOURCE = "emxRGNStringResource";
	public static final String DM_NLS_RESOURCE = "dmNlsResource";
	/**
	 * Key stems: dmNls starts the type, attribute, interface and policy keys below, and
	 * emxFramework is the stem that getGwtI18nDictionaryKey rewrites to dmNls for framework keys.
	 */
	public static final String DM_NLS_BASE = "dmNls";
	public static final String EMX_FRAMEWORK_STRING_RESOURCE = "emxFrameworkStringResource";
	public static final String EMX_FRAMEWORK_STRING_RESOURCE_BASE = "emxFramework";
	public static final String EMX_COMPONENT_STRING_RESOURCE = "emxComponentsStringResource";
	/**
	 * Both x3DSpace constants hold the same text, but only X3DSPACE_NLS_STRING_RESOURCE is read by
	 * getGwtI18nDictionaryKey, where it is both the bundle name matched and the substring replaced
	 * by dmNls.
	 */
	public static final String X3DSPACE_NLS_STRING_RESOURCE = "x3DSpaceNlsResources";
	public static final String X3DSPACE_NLS_STRING_RESOURCE_BASE = "x3DSpaceNlsResources";

	public static final String EMPTY_STRING = "";

	/**
	 * These use the one-argument constructor and name no bundle here; which bundle serves them is
	 * left to I18nString.
	 */
	public static final NlsString STR_ATTRIBUTE_CATEGORY = new I18nString("Category.Attributes");
	public static final NlsString STR_ATTRIBUTE_DISPLAY_CATEGORY = new I18nString("Category.AttributeDisplay");
	public static final NlsString STR_CASTING_CATEGORY = new I18nString("Category.Cast");
	public static final NlsString STR_INTERFACE_CATEGORY = new I18nString("Category.Interfaces");
	public static final NlsString STR_FROM_RELATIONSHIPS_CATEGORY = new I18nString("Category.FromRelationships");
	public static final NlsString STR_FROM_TYPES_CATEGORY = new I18nString("Category.FromTypes");
	public static final NlsString STR_NAVIGATION_CATEGORY = new I18nString("Category.Navigation");
	public static final NlsString STR_REFERENCE_CATEGORY = new I18nString("Category.Reference");
	public static final NlsString STR_RELATIONSHIPS_CATEGORY = new I18nString("Category.Relationships");
	public static final NlsString STR_TO_RELATIONSHIPS_CATEGORY = new I18nString("Category.ToRelationships");
	public static final NlsString STR_TO_TYPES_CATEGORY = new I18nString("Category.ToTypes");
	public static final NlsString STR_OTSCRIPT_CATEGORY = new I18nString("Category.Extensions");

	public static final NlsString STR_INPUT_TYPES_PROP_SELVALUES = new I18nString("InputTypesProperty.SelectedValuesLabel");
	public static final NlsString STR_INPUT_TYPES_PROP_REFVALUES = new I18nString("InputTypesProperty.ReferenceValuesLabel");
	public static final NlsString STR_DEFAULT_INPUT_TYPES_LABEL = new I18nString("DefaultInputTypesProperty.Label");
	public static final NlsString STR_DEFAULT_INPUT_TYPES_DESCRIPTION = new I18nString("DefaultInputTypesProperty.Description");

	//--------------------------------- Labels ---------------------------------

	public static final NlsString STR_ABORTED = new I18nString("emxRGN.Label.Aborted");
	public static final NlsString STR_JOB_CREATE = new I18nString("emxRGN.Job.CreateService");
	public static final NlsString STR_JOB_RUN_GENERATION = new I18nString("emxRGN.Job.RunGeneration");
	public static final NlsString STR_DELETED = new I18nString("emxRGN.Label.Deleted");
	public static final NlsString STR_ADDED = new I18nString("emxRGN.Label.Added");
	public static final NlsString STR_NOT_MATCHING_INPUTS = new I18nString("emxRGN.Label.InputIssueHTMLProperty");
	public static final NlsString STR_GEN_DOC_CREATION_FAILURE = new I18nString("emxRGN.Error.GeneratedDocumentCreationFailed");
	/**
	 * Declared with the concrete I18nString type rather than NlsString, so callers see the
	 * I18nString API.
	 */
	public static final I18nString STR_CANNOT_CHECKIN_TARGET_DOCUMENT = new I18nString("emxRGN.Error.CannotCheckinTargetDocument");
	public static final NlsString STR_OUTPUT_FORMAT_UNZIP_FAILURE = new I18nString("emxRGN.Error.CannotUnzipOutputFormat");
	public static final NlsString STR_OUTPUT_FORMAT_ZIP_READ_FAILURE = new I18nString("emxRGN.Error.CannotReadOutputFormatZip");
	public static final NlsString STR_INFINITE_LOOP = new I18nString("emxRGN.Error.InfiniteLoop");
	public static final NlsString STR_SHOW_REPORT_MODEL = new I18nString("emxRGN.Tooltip.ShowReportModel");

	public static final NlsString STR_PARAMETER_TITLE_HTML_PROPERTY = new I18nString("emxRGN.Label.ParameterTitleHTMLProperty");
	public static final NlsString STR_LABEL_INPUT_TITLE_HTML_PROPERTY = new I18nString("emxRGN.Label.InputTitleHTMLProperty");
	public static final NlsString STR_FILES = new I18nString("emxRGN.Label.Files");
	public static final NlsString STR_NAME = new I18nString("emxRGN.Label.Name");
	public static final NlsString STR_TITLE = new I18nString("emxRGN.Label.Title");
	public static final NlsString STR_DESCRIPTION = new I18nString("emxRGN.Label.Description");
	public static final NlsString STR_NEW = new I18nString("emxRGN.Label.New");
	public static final NlsString STR_SAVE = new I18nString("button_tooltip_save");
	public static final NlsString STR_EXPORT = new I18nString("emxRGN.Label.Export");
	public static final NlsString STR_CHECK_FILES = new I18nString("emxRGN.Label.CheckFiles");
	public static final NlsString STR_CHECKING_OTSCRIPT = new I18nString("emxRGN.Label.CheckingOTScript");
	public static final NlsString STR_SAVING_OTSCRIPT = new I18nString("emxRGN.Label.SavingOTScript");
	public static final NlsString STR_OTS_CHECK_OK = new I18nString("emxRGN.Label.OTScriptOK");
	public static final NlsString STR_NEW_OTS_METHOD = new I18nString("emxRGN.Label.NewOtsMethod");
	public static final NlsString STR_DROP_FILE_HERE = new I18nString("emxRGN.Label.DropExportedOtsFile");
	public static final NlsString STR_NON_APPROPRIATE_CONTEXT = new I18nString("emxRGN.Preference.NonAppropriateContext");
	public static final NlsString STR_ROLE_IS_BAD_OR_MISSING = new I18nString("emxRGN.Error.RoleIsBadOrMissing");
	public static final NlsString STR_OUTPUT_FORMAT_FILE = new I18nString("emxRGN.Label.OutputFormatFile");
	public static final NlsString STR_PHYSICAL_ID = new I18nString("emxRGN.Common.Physicalid");
	public static final NlsString STR_TYPE = new I18nString("emxRGN.Common.Type");
	public static final NlsString STR_REVISION = new I18nString("emxRGN.Common.Revision");
	public static final NlsString STR_POLICY = new I18nString("emxRGN.Common.Policy");
	public static final NlsString STR_CANCEL = new I18nString("emxRGN.Label.Cancel");
	public static final NlsString STR_CLEAR = new I18nString("emxRGN.Label.Clear");
	public static final NlsString STR_SEARCH = new I18nString("emxRGN.Label.Search");
	public static final NlsString STR_ENTER_NAME = new I18nString("emxRGN.Alert.PleaseEnterName");
	public static final NlsString STR_ENTER_TITLE = new I18nString("emxRGN.Alert.PleaseEnterTitle");
	public static final NlsString STR_NEW_REPORT = new I18nString("emxRGN.Alert.NewReport");
	public static final NlsString STR_FORMAT = new I18nString("Method.RGNFileFormat");
	public static final NlsString STR_INVALID_NAME = new I18nString("emxRGN.Alert.InvalidName");
	public static final NlsString STR_INVALID_CHARS = new I18nString("emxRGN.Alert.InvalidChars");
	public static final NlsString STR_INVALID_SEARCH = new I18nString("emxRGN.Error.InvalidSearchCharacters");
	public static final NlsString STR_INVALID_PATTERN = new I18nString("emxRGN.Error.InvalidSearchPattern");
	public static final NlsString STR_INVALID_OBJECT_TYPE = new I18nString("emxRGN.Error.InvalidObjectType");

	public static final NlsString STR_REPORT_MODEL = new I18nString("emxRGN.Label.ReportModel");
	public static final NlsString STR_REPORT_TEMPLATE = new I18nString("emxRGN.Label.ReportTemplate");
	public static final NlsString STR_TARGET_DOCUMENT = new I18nString("emxRGN.Label.TargetDocument");
	public static final NlsString STR_ENTER_REPORT_NAME = new I18nString("emxRGN.Alert.PleaseEnterReportName");
	public static final NlsString STR_FILL_REPORT_MODEL = new I18nString("emxRGN.Alert.PleaseFillReportModel");
	public static final NlsString STR_FILL_REPORT_TEMPLATE = new I18nString("emxRGN.Alert.PleaseFillReportTemplate");
	public static final NlsString STR_EMPTY_PARAMETERS = new I18nString("emxRGN.Alert.EmptyParameters");
	public static final NlsString STR_NO_PARAMETER_REQUIRED = new I18nString("emxRGN.Label.NoParametersRequired");
	public static final NlsString STR_BROWSE = new I18nString("emxRGN.Label.Browse");
	public static final NlsString STR_RESET = new I18nString("emxRGN.Label.Reset");
	public static final NlsString STR_NO_OUTPUT_FORMAT = new I18nString("emxRGN.Label.noOutputFormatFile");
	public static final NlsString STR_REPORT_USING_TEMPLATES = new I18nString("emxRGN.Label.ReportsUsingTemplate");
	public static final NlsString STR_USED_TEMPLATES  = new I18nString("emxRGN.Label.usedTemplates");
	public static final NlsString STR_USING_TEMPLATES  = new I18nString("emxRGN.Label.usingTemplates");

	public static final NlsString STR_CARDINALITY_SINGLE = new I18nString("emxRGN.Cardinality.Single");
	public static final NlsString STR_CARDINALITY_OPTIONAL = new I18nString("emxRGN.Cardinality.Optional");
	public static final NlsString STR_CARDINALITY_LIST = new I18nString("emxRGN.Cardinality.List");

	public static final NlsString STR_SELECT_DATA = new I18nString("emxRGN.Label.SelectData");
	public static final NlsString STR_CANNOT_GENERATE_DUE_TO_INSUFFICIENT_RIGHTS = new I18nString("emxRGN.Alert.CannotGenerateDueToInsufficientRights");
	public static final NlsString STR_CANNOT_DELETE_DUE_TO_INSUFFICIENT_RIGHTS = new I18nString("emxRGN.Alert.CannotDeleteDueToInsufficientRights");
	public static final NlsString STR_NO_MODIFY_ACCESS = new I18nString("emxRGN.Alert.NoModifyAccess");

	/**
	 * The component bundle is given as a literal equal to EMX_COMPONENT_STRING_RESOURCE, so the
	 * two must change together.
	 */
	public static final NlsString STR_UPDATE_TOOLTIP = new I18nString("emxComponents.DocumentSummary.ToolTipUpdate", "emxComponentsStringResource");
	public static final NlsString STR_CHECKIN_TOOLTIP = new I18nString("emxComponents.DocumentSummary.ToolTipCheckin", "emxComponentsStringResource");
	public static final NlsString STR_CHECKOUT_TOOLTIP = new I18nString("emxComponents.DocumentSummary.ToolTipCheckout", "emxComponentsStringResource");
	public static final NlsString STR_DOWNLOAD_TOOLTIP = new I18nString("emxComponents.DocumentSummary.ToolTipDownload", "emxComponentsStringResource");
	public static final NlsString STR_AUTO_NAME = new I18nString("emxComponents.Common.AutoName", "emxComponentsStringResource");
	public static final NlsString STR_REQUIRED_NOTICE = new I18nString("emxComponents.Common.RequiredNotice", "emxComponentsStringResource");

	/**
	 * A static method runs during class initialization here; this works because the bundle
	 * constant it reads is a compile-time constant and is inlined, so it does not wait for its
	 * turn in the textual order of static initializers.
	 */
	public static final NlsString STR_JOB_ABORTED_STATUS = getFrameworkNLS("emxFramework.Range.Completion_Status.Aborted");

	public static final I18nString STR_FILTER_VIEW_OFFICIAL = new I18nString("emxRGN.FilterView.Official");
	public static final I18nString STR_FILTER_VIEW_PROJECTED = new I18nString("emxRGN.FilterView.Projected");

	/**
	 * Only the exact, case-sensitive text "projected" picks the projected label; null, "Projected"
	 * or any other value falls back to official, and calling equals on the literal keeps null from
	 * throwing.
	 */
	public static final NlsString STR_FILTER_VIEW(String viewRL) {
		return "projected".equals(viewRL)?STR_FILTER_VIEW_PROJECTED:STR_FILTER_VIEW_OFFICIAL;
	}

	//===============================================================================

	public static final NlsString FSTR_JOB_TIME_PASSED(String timePassed) {
		// Raw runtime text is wrapped in HardcodedString so it can sit in the argument list beside
		// localized values; argument i fills {i} in the resource pattern.
		return new I18nFormattedString("emxRGN.Job.TimePassed", new HardcodedString(timePassed));
	}
	public static final NlsString FSTR_JOB_TIME_PASSED_AND_EXCEEDED(String timePassed, String timeExceeded) {
		// timePassed fills {0} and timeExceeded fills {1} when the pattern is formatted.
		return new I18nFormattedString("emxRGN.Job.TimePassedAndExceed", new HardcodedString(timePassed), new HardcodedString(timeExceeded));
	}
	public static final NlsString FSTR_JOB_TIME_PASSED_AND_LEFT(String timePassed, String timeLeft) {
		return new I18nFormattedString("emxRGN.Job.TimePassedAndLeft", new HardcodedString(timePassed), new HardcodedString(timeLeft));
	}

	public static final NlsString FSTR_LABEL_PRODUCT_CONF_ISSUE_HTML_PROPERTY(String productConfName) {
		return new I18nFormattedString("emxRGN.Label.ProductConfIssueHTMLProperty", new HardcodedString(productConfName));
	}

	public static final NlsString FSTR_LABEL_PRODUCT_CONF_HTML_PROPERTY(String productConfName, NlsString productConfValue) {
		// The second argument is already an NlsString, so it is resolved in the same context as
		// the pattern instead of being inserted as fixed text.
		return new I18nFormattedString("emxRGN.Label.ProductConfTitleHTMLProperty", new HardcodedString(productConfName), productConfValue);
	}

	/**
	 * {0} : a relationship NLS
	 */
	public static final NlsString FSTR_INPUT_PARAMETER_RELATIONSHIP(NlsString arg0) {
		// The relationship label is passed unresolved and becomes text only when the result is
		// read with a context.
		return new I18nFormattedString("label_input_parameter_relationship", arg0);
	}

	/**
	 * {0} : a connector id
	 */
	public static final NlsString FSTR_QUERY_NOT_SUPPORTED_BY_CONNECTOR(String connector) {
		return new I18nFormattedString("emxRGN.QueryNotSupportedByConnector", new HardcodedString(connector));
	}

	public static final NlsString FSTR_RELATIONSHIP_DISPLAY(String arg0, String arg1, String arg2) {
		// The three raw values fill {0}, {1} and {2} in the order given.
		return new I18nFormattedString("emxRGN.Label.RelationshipDisplay", new HardcodedString(arg0), new HardcodedString(arg1), new HardcodedString(arg2));
	}

	public static final NlsString FSTR_TOO_MANY_CHARACTERS(NlsString attributeType, int nLength) {
		// The length is turned into decimal text up front, e.g. 255 becomes "255", and fills {1}
		// after the attribute label in {0}.
		return new I18nFormattedString("emxRGN.Error.TooManyCharacterForField", attributeType, new HardcodedString(String.valueOf(nLength)));
	}

	private static final NlsString FSTR_TEMPLATE_NAME_HTML_PROPERTY(String templateName) {
		return new I18nFormattedString("emxRGN.Label.NameHTMLProperty", new HardcodedString(templateName));
	}

	private static final NlsString FSTR_TEMPLATE_TITLE_HTML_PROPERTY(String templateTitle) {
		return new I18nFormattedString("emxRGN.Label.TitleHTMLProperty", new HardcodedString(templateTitle));
	}

	private static final NlsString FSTR_LABEL_OUTPUT_FORMAT_HTML_PROPERTY(String format, String fileName) {
		return new I18nFormattedString("emxRGN.Label.OutputFormatHTMLProperty", new HardcodedString(format), new HardcodedString(fileName));
	}

	public static final NlsString EMPTY_NLS = new HardcodedString();

	/**
	 * Regex escapes for the braces, needed because an unescaped { starts a quantifier in
	 * java.util.regex; getReplacePattern puts an index between them.
	 */
	private static final String END_PATTERN = "\\}";
	private static final String START_PATTERN = "\\{";

	/**
	 * Each prefix is a constant expression over the stems, e.g. TYPE_PREFIX is "dmNls.Type.", and
	 * the getFramework methods append the element name to it.
	 */
	private static final String TYPE_PREFIX = DM_NLS_BASE + ".Type.";
	private static final String RELATIONSHIP_PREFIX = EMX_FRAMEWORK_STRING_RESOURCE_BASE + ".Relationship.";
	private static final String ATTRIBUTE_PREFIX = DM_NLS_BASE + ".Attribute.";
	private static final String INTERFACE_PREFIX = DM_NLS_BASE + ".Interface.";
	private static final String POLICY_PREFIX = DM_NLS_BASE + ".Policy.";

	private static final NlsString STR_NOT_UP_TO_DATE_TOOLTIP = new I18nString("emxRGN.Tooltip.NotUpToDateReport");
	private static final NlsString STR_UP_TO_DATE_TOOLTIP = new I18nString("emxRGN.Tooltip.UpToDateReport");
	private static final NlsString STR_UNEXPECTED_TOOLTIP = new I18nString("emxRGN.Tooltip.UnexpectedError");
	private static final NlsString STR_OWNER = new I18nString("emxRGN.Common.Owner");
	private static final NlsString STR_JOB_CREATED_STATUS = getFrameworkNLS("emxFramework.State.Job.Created");
	private static final NlsString STR_JOB_SUBMITTED_STATUS = getFrameworkNLS("emxFramework.State.Job.Submitted");
	private static final NlsString STR_JOB_RUNNING_STATUS = getFrameworkNLS("emxFramework.State.Job.Running");
	private static final NlsString STR_JOB_SUCCEEDED_STATUS = getFrameworkNLS("emxFramework.State.Job.Completed");
	private static final NlsString STR_OK = new I18nString("emxRGN.Label.OK");
	private static final NlsString STR_NOK = new I18nString("emxRGN.Label.NOK");
	private static final NlsString STR_LOADING_CONFIGURATION = new I18nString("emxRGN.Label.LoadingConfiguration");
	private static final NlsString STR_LOADING_MODEL = new I18nString("emxRGN.Label.LoadingModel");
	private static final NlsString STR_GENERATION_STARTED = new I18nString("emxRGN.Label.GenerationStarted");
	private static final NlsString STR_COMPLETED = new I18nString("emxRGN.Label.Completed");
	private static final NlsString STR_BACKGROUND_GEN_LAUNCHED = new I18nString("emxRGN.Label.BackgroundGenerationLaunched");
	private static final NlsString STR_BACKGROUND_GEN_PENDING = new I18nString("emxRGN.Label.BackgroundGenerationPending");
	private static final NlsString STR_POST_EDITION_TITLE = new I18nString("emxRGN.Label.PostEditionTitle");
	private static final NlsString STR_LABEL_NEED_POST_EDITION = new I18nString("emxRGN.Label.PerformPostEdition");

	public static I18nString getFrameworkTypeNLS(String type) {
		// Spaces become underscores so the name fits a resource key: type "Part Family" yields key
		// "dmNls.Type.Part_Family" in bundle dmNlsResource. Only spaces change, other characters
		// pass through, and a null name throws NullPointerException.
		String typeName = type.replaceAll(" ", "_");
		return new I18nString(TYPE_PREFIX + typeName, DM_NLS_RESOURCE);
	}

	public static I18nString getFrameworkRelationshipNLS(String relationship) {
		// Relationships use the emxFramework stem and the framework bundle instead of dmNls, e.g.
		// "Design Responsibility" gives "emxFramework.Relationship.Design_Responsibility".
		String relName = relationship.replaceAll(" ", "_");
		return new I18nString(RELATIONSHIP_PREFIX + relName, EMX_FRAMEWORK_STRING_RESOURCE);
	}

	public static I18nString getFrameworkAttributeNLS(String attribute) {
		// Same scheme as types with the Attribute segment, e.g. "Unit of Measure" gives
		// "dmNls.Attribute.Unit_of_Measure".
		String attName = attribute.replaceAll(" ", "_");
		return new I18nString(ATTRIBUTE_PREFIX + attName, DM_NLS_RESOURCE);
	}

	public static I18nString getFrameworkInterfaceNLS(String interfaceName) {
		// Interfaces follow the dmNls scheme with the Interface segment.
		String iName = interfaceName.replaceAll(" ", "_");
		return new I18nString(INTERFACE_PREFIX + iName, DM_NLS_RESOURCE);
	}

	public static I18nString getFrameworkPolicyNLS(String policy) {
		// Policies follow the dmNls scheme with the Policy segment.
		String pName = policy.replaceAll(" ", "_");
		return new I18nString(POLICY_PREFIX + pName, DM_NLS_RESOURCE);
	}

	public static I18nString getFrameworkNLS(String str) {
		// No prefix is added: the caller passes the full key, such as the job status keys above,
		// and only spaces are swapped.
		String key = str.replaceAll(" ", "_");
		return new I18nString(key, EMX_FRAMEWORK_STRING_RESOURCE);
	}

	// -------------------------------------------------------------------------
	// Format utility
	// -------------------------------------------------------------------------
	private static String quoteReplacement(String s) {
		// Fast path returns the input unchanged when it has neither a backslash nor a dollar, the
		// two characters that Matcher replacement strings treat specially; a null input throws
		// NullPointerException here.
		if ((s.indexOf('\\') == -1) && (s.indexOf('$') == -1))
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each backslash or dollar gets a leading backslash so replaceAll inserts it
			// literally, e.g. a$b becomes a\$b and is inserted as a$b rather than read as a group
			// reference.
			if (c == '\\' || c == '$') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Pass i replaces every {i} with substitution[i], in argument order: format("{0} of {1}", "3",
	 * "5") gives "3 of 5". Placeholders with no matching argument stay as they are, so format("{0}
	 * {2}", "x") gives "x {2}", and with no arguments the string comes back unchanged. A null
	 * string or null substitution throws NullPointerException.
	 */
	public static String format(String string, String... substitution) {
		String result = string;
		for (int i = 0; i < substitution.length; i++) {
			// Passes run one after another on the growing result, so text inserted for {0} that
			// itself contains {1} is replaced again by the next pass; quoteReplacement keeps
			// backslashes and dollars in values literal.
			result = result.replaceAll(getReplacePattern(i), quoteReplacement(substitution[i]));
		}
		return result;
	}

	/**
	 * Package-private bridge used by NlsFormattedString: every argument is resolved with the same
	 * context before the plain format runs, so nested formatted strings resolve recursively; a
	 * null element in the array throws NullPointerException.
	 */
	static String format(I18nContext ctx, String string, NlsString... substitution) {
		String[] subst = new String[substitution.length];

		for (int i = 0; i < subst.length; i++) {
			subst[i] = substitution[i].get(ctx);
		}
		return format(string, subst);
	}

	/**
	 * Index 2 yields the regex \{2\}, which matches the literal text {2}.
	 */
	private static String getReplacePattern(int index) {
		return START_PATTERN + index + END_PATTERN;
	}

	/**
	 * Every non-word character, meaning anything other than a letter, digit or underscore, becomes
	 * an underscore, and the bundle decides what is rewritten first. A null, empty or
	 * emxRGNStringResource bundle keeps only the key, e.g. "emxRGN.Label.Name" becomes
	 * "emxRGN_Label_Name". A null key throws NullPointerException.
	 */
	public static String getGwtI18nDictionaryKey(String bundle, String bundleKey) {
		String key = bundleKey;
		// The null check must come first because a switch on a null String throws
		// NullPointerException.
		if (bundle != null && !bundle.isEmpty() && !RGN_STRING_RESOURCE.equals(bundle)) {
			switch (bundle) {
			case DM_NLS_RESOURCE:
				// dmNls keys are only sanitized, e.g. "dmNls.Type.Part" becomes "dmNls_Type_Part".
				return key.replaceAll("\\W", "_");
			case EMX_FRAMEWORK_STRING_RESOURCE:
				// A key already carrying the bundle name has the sequence
				// "emxFrameworkStringResource_emxFramework" replaced by dmNls, e.g.
				// "emxFrameworkStringResource_emxFramework.Range.X" gives "dmNls_Range_X"; if that
				// exact sequence is absent the key is only sanitized.
				if (key.startsWith(EMX_FRAMEWORK_STRING_RESOURCE)) {
					key = key.replace(EMX_FRAMEWORK_STRING_RESOURCE + "_" + EMX_FRAMEWORK_STRING_RESOURCE_BASE, DM_NLS_BASE);
					return key.replaceAll("\\W", "_");
				}
				// String.replace swaps every occurrence, not only a leading one:
				// "emxFramework.Relationship.EBOM" becomes "dmNls.Relationship.EBOM" and then
				// "dmNls_Relationship_EBOM".
				key = key.replace(EMX_FRAMEWORK_STRING_RESOURCE_BASE, DM_NLS_BASE);
				return key.replaceAll("\\W", "_");
			case X3DSPACE_NLS_STRING_RESOURCE:
				// Every occurrence of the bundle name in the key becomes dmNls, e.g.
				// "x3DSpaceNlsResources.Label.Y" gives "dmNls_Label_Y".
				key = key.replace(X3DSPACE_NLS_STRING_RESOURCE, DM_NLS_BASE);
				return key.replaceAll("\\W", "_");
			default:
				// Any other bundle is put in front of the key, e.g. bundle
				// emxComponentsStringResource with key "emxComponents.Common.AutoName" gives
				// "emxComponentsStringResource_emxComponents_Common_AutoName".
				key = bundle + "." + key;
				return key.replaceAll("\\W", "_");
			}
		}
		return key.replaceAll("\\W", "_");
	}
}
