/*
 * Registers four script classes with the OtScript runtime: DocGenerator, ReportContext and
 * FileAttachment in the Util package, and Image in the core ot package. It then binds script
 * methods on them to Java objects. The constructor looks up the Util package, builds the class
 * descriptors, and only then calls addDefinitions, which attaches methods in three groups that all
 * refer to those descriptors. Most DocGenerator methods forward to the Java generator, rethrow
 * DocGenException as EvalException, and return the receiver so script calls can chain.
 * ReportContext methods read and write that object's public fields. The misc group builds image
 * and attachment objects from files, data URIs or Base64 text.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.otscript.core.OtsCoreSystem;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsSystemFeature;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtsReportGenSystem extends OtsSystem.OtsBasicSystem {
	/**
	 * Set once in the constructor. The method groups use them as receiver, return and argument
	 * types, so they must all exist before addDefinitions runs.
	 */
	final OtsClass clsDocGen;
	final OtsClass clsReportContext;
	final OtsClass clsImg;
	final OtsClass clsFileAttachment;
	
	/**
	 * Delegates to the core package to turn a compact signature string into an array of argument
	 * classes. Strings such as "SS" or "O{ot.Image}" below are resolved there, not in this class.
	 */
	public OtsClass[] clsArray(OtsRuntime otRuntime, String s) { return otRuntime.corePkg.clsArray(otRuntime, s); }

	/**
	 * Path of the package that receives the Util classes. If findPackageNamed cannot find it, it
	 * throws PackageNotFound and construction stops before any class is registered.
	 */
	static final String[] PKG_UTIL = new String[] { "Util" };

	public OtsReportGenSystem(OtsContext ctx) throws PackageNotFound {
		final OtsRuntime otRuntime = ctx.otRuntime;
		final OtsPackage pkgUtil = otRuntime.findPackageNamed(PKG_UTIL);
		// DocGenerator gets its own create hook, so instantiating it from a script builds a
		// DocGeneratorImpl bound to the calling evaluator. The other three classes use the default
		// kernel-object methods.
		this.clsDocGen = new OtsClass(ctx, pkgUtil, "DocGenerator", clsArray(otRuntime, "O"), new OtsClass.KernelObjClassMethods() {
			@Override public Object create(OtsEvaluator eval, OtsClass cls, String pszArgs) throws EvalException {
				return new DocGeneratorImpl(eval);
			}
		}, DocGenerator.class, OtsClass.CLASS_RESOLVER_SELF);
		this.clsReportContext = new OtsClass(ctx, pkgUtil, "ReportContext", clsArray(otRuntime, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, ReportContext.class, OtsClass.CLASS_RESOLVER_SELF);
		// Image is placed in the core ot package rather than Util, which is why argument
		// signatures elsewhere name it ot.Image.
		this.clsImg = new OtsClass(ctx, otRuntime.corePkg.pkgOt, "Image", clsArray(otRuntime, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, ImageObject.class, OtsClass.CLASS_RESOLVER_SELF);
		this.clsFileAttachment = new OtsClass(ctx, pkgUtil, "FileAttachment", clsArray(otRuntime, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, FileAttachment.class, OtsClass.CLASS_RESOLVER_SELF);
		// Runs last because every method group references the class fields assigned above.
		this.addDefinitions(ctx, otRuntime);
	}

	private void addDocGenMethods(OtsContext ctx, final OtsRuntime otRuntime) {
		// The c1 call variant delivers the last parameter as a list of strings. attrPairs is
		// passed unchanged to startTag, and the receiver is returned for chaining.
		OtsMethod.create(ctx, clsDocGen, "beginTag", clsDocGen, clsArray(otRuntime, "SS"), 1, new EvalCall.EvalCallXX1c1<DocGenerator, DocGenerator, String, String>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1c1(DocGenerator thiz, String tagName, List<String> attrPairs) throws EvalException {
				try {
					thiz.startTag(tagName, attrPairs);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "endTag", clsDocGen, clsArray(otRuntime, "S"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, String>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, String tagName) throws EvalException {
				try {
					thiz.endTag(tagName);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// Unlike its neighbours, this returns whatever the generator's createAnnotation returns
		// rather than the receiver, and it catches no DocGenException.
		OtsMethod.create(ctx, clsDocGen, "createAnnotation", clsDocGen, clsArray(otRuntime, "I"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, Integer>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, Integer iIndent) throws EvalException {
				return thiz.createAnnotation(iIndent);
			}
		});
		OtsMethod.create(ctx, clsDocGen, "singleMark", clsDocGen, clsArray(otRuntime, "I"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, Integer>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, Integer iSections) throws EvalException {
				try {
					thiz.singleMark(iSections);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "beginMark", clsDocGen, clsArray(otRuntime, "I"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, Integer>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, Integer iSections) throws EvalException {
				try {
					thiz.beginMark(iSections);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "endMark", clsDocGen, clsArray(otRuntime, "I"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, Integer>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, Integer iSections) throws EvalException {
				try {
					thiz.endMark(iSections);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "text", clsDocGen, clsArray(otRuntime, "S"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, String>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, String s) throws EvalException {
				try {
					thiz.putText(s);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// The checks run in a fixed order: character sequences first, then Printable, then Boolean
		// converted through OtsVal.stringOf, then MediaObject. Any other value goes through
		// toString, so an object implementing several of these types takes the first matching
		// branch.
		OtsMethod.create(ctx, clsDocGen, "anyText", clsDocGen, clsArray(otRuntime, "X"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, Object>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, Object xobj) throws EvalException {
				try {
					if (xobj instanceof CharSequence)
						thiz.putText((CharSequence)xobj);
					else if (xobj instanceof SimpleDocBookInterface.Printable)
						thiz.putPrintable((SimpleDocBookInterface.Printable)xobj);
					else if (xobj instanceof Boolean)
						thiz.putText(OtsVal.stringOf((Boolean)xobj));
					else if (xobj instanceof MediaObject)
						thiz.putMediaData((MediaObject)xobj);
					else	// FIXME: not sure this is correct 
						thiz.putText(xobj.toString());
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// The signature restricts the argument to the ot.Image class, so the callback always
		// receives an ImageObject that is handed to putMediaData.
		OtsMethod.create(ctx, clsDocGen, "image", clsDocGen, clsArray(otRuntime, "O{ot.Image}"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, ImageObject>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, ImageObject imo) throws EvalException {
				try {
					thiz.putMediaData(imo);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// A null argument array declares that the method takes no parameters.
		OtsMethod.create(ctx, clsDocGen, "close", clsDocGen, null, 0, new EvalCall.EvalCallXX<DocGenerator, DocGenerator>() {
			@Override
			public DocGenerator callXX(DocGenerator thiz) throws EvalException {
				try {
					thiz.close();
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "open", clsDocGen, clsArray(otRuntime, "SSD"), 1, new EvalCall.EvalCallXX2c1<DocGenerator, DocGenerator, String, String, Map<?, ?>>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX2c1(DocGenerator thiz, String outputFilename, String docType, List<Map<?, ?>> docParams) throws EvalException {
				// Write permission for the output file is checked before any parameters are
				// converted or the generator is touched. If the check fails, nothing is opened.
				otRuntime.securityManager.checkWriteAccess(OtsSystemFeature.DocGenerator, outputFilename);
				final Map<String, String> dpxs;
				// docParams holds the optional dictionary argument. When it is absent or empty, an
				// immutable empty map is passed to open.
				if (docParams.isEmpty() || docParams.get(0).isEmpty())
					dpxs = Collections.emptyMap();
				else {
					dpxs = new HashMap<>();
					// Only entries with a String key and a List value are kept. Each list is
					// filtered down to its String elements and reduced to one string by
					// StringUtil.strsep with ", " as separator. Other keys and values are dropped.
					for (Map.Entry<?, ?> e : docParams.get(0).entrySet()) {
						final Object key = e.getKey();
						if (key instanceof String) {
							Object val = e.getValue();
							if (val instanceof List<?>)
								dpxs.put((String)key, StringUtil.strsep(ListUtil.filterIsa(String.class, ((List<?>)val)), Arrays.asList(new String[] { ", " })));
						}
					}
				}
				try {
					thiz.open(outputFilename, docType, dpxs);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// Returns a new DeferredDocGenerator wrapping the receiver instead of the receiver itself,
		// so the script must keep using the returned object.
		OtsMethod.create(ctx, clsDocGen, "newDeferred", clsDocGen, null, 0, new EvalCall.EvalCallXX<DocGenerator, DocGenerator>() {
			@Override
			public DocGenerator callXX(DocGenerator thiz) throws EvalException {
				return new DeferredDocGenerator(thiz);
			}
		});
		OtsMethod.create(ctx, clsDocGen, "closeDeferred", clsDocGen, clsArray(otRuntime, "B"), 1, new EvalCall.EvalCallXXc1<DocGenerator, DocGenerator, Boolean>() {
			@Override
			public DocGenerator callXXc1(DocGenerator thiz, List<Boolean> keep) throws EvalException {
				try {
					// keep becomes true unless some supplied value is false. For example,
					// closeDeferred() and closeDeferred(true) both pass true, while
					// closeDeferred(false) passes false.
					return thiz.closeDeferred(!keep.contains(Boolean.FALSE));
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "neutralizeDeferred", clsDocGen, null, 0, new EvalCall.EvalCallXX<DocGenerator, DocGenerator>() {
			@Override
			public DocGenerator callXX(DocGenerator thiz) throws EvalException {
				try {
					// Returns the generator's own result rather than the receiver, as
					// closeDeferred does.
					return thiz.neutralizeDeferred();
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "isDeferred", otRuntime.corePkg.clsBool, null, 0, new EvalCall.EvalCallXB<DocGenerator>() {
			@Override
			public Boolean callXB(DocGenerator thiz) throws EvalException {
				return thiz.isDeferred();
			}
		});
		// Takes four string parameters, each arriving as a list. Only the first element of the
		// input, transform and output lists is used, while the fourth list carries keyword/value
		// pairs.
		OtsMethod.create(ctx, clsDocGen, "transform", clsDocGen, clsArray(otRuntime, "SSSS"), 1, new EvalCall() {
			@Override
			protected List<Object> call(OtsEvaluator eval, Object objDocGen, List<Object>[] args) throws EvalException {
				try {
					final DocGenerator docGen = (DocGenerator)objDocGen;
					final List<String> Fin = OtsCast.list(args[0]);
					final List<String> Ftransform = OtsCast.list(args[1]);
					final List<String> Fout = OtsCast.list(args[2]);
					final List<String> transformParams = OtsCast.list(args[3]);
					final Map<String, Object> dpxs = new HashMap<>();
					// parameters come as keyword/value pairs
					String currentKeyword = null;
					// A string taken while no keyword is pending becomes the keyword, and the next
					// string is its value. For example, ["FILEREF_DIR:", "img"] stores "img" under
					// rgn.docbook.xml.reader.fileref.base.dir and clears the keyword for the next
					// pair.
					for (String s : transformParams)
						if (currentKeyword == null)
							currentKeyword = s;
						else
							switch (currentKeyword) {
							case "FILEREF_DIR:":
								dpxs.put("rgn.docbook.xml.reader.fileref.base.dir", s);
								currentKeyword = null;
								break;
							default:
								break;
							}
					// The first path is the document that the generator writes (see DocGeneratorImpl.transform).
					otRuntime.securityManager.checkWriteAccess(OtsSystemFeature.DocGenerator, Fin.get(0));
					docGen.transform(Fin.get(0), Ftransform.get(0), Fout.get(0), dpxs);
					// The raw EvalCall form returns a value list, so the generator is wrapped as
					// that list's single element.
					return Collections.singletonList((Object)docGen);
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
	}

	/**
	 * Each property has a getter and a colon-suffixed setter operating directly on ReportContext's
	 * public fields.
	 */
	private void addReportContextMethods(OtsContext ctx, final OtsRuntime otRuntime) {
		final OtsCoreSystem pkgCore = otRuntime.corePkg;
		final OtsClass clsObject = pkgCore.clsObj;
		final OtsClass clsString = pkgCore.clsString;
		OtsMethod.create(ctx, clsReportContext, "outputFilename", clsString, null, 0, new EvalCall.EvalCallXX<ReportContext, String>() {
			@Override
			public String callXX(ReportContext thiz) throws EvalException {
				return thiz.outputFilename;
			}
		});
		// This setter returns the new value, whereas generatedObjects: returns the receiver.
		OtsMethod.create(ctx, clsReportContext, "outputFilename:", clsString, clsArray(otRuntime, "S"), 0, new EvalCall.EvalCallXX1<ReportContext, String, String>(ListAdd.unique()) {
			@Override
			public String callXX1(ReportContext thiz, String newValue) throws EvalException {
				thiz.outputFilename = newValue;
				return newValue;
			}
		});
		OtsMethod.create(ctx, clsReportContext, "templateFilename", clsString, null, 0, new EvalCall.EvalCallXX<ReportContext, String>() {
			@Override
			public String callXX(ReportContext thiz) throws EvalException {
				return thiz.templateFilename;
			}
		});
		OtsMethod.create(ctx, clsReportContext, "templateFilename:", clsString, clsArray(otRuntime, "S"), 0, new EvalCall.EvalCallXX1<ReportContext, String, String>(ListAdd.unique()) {
			@Override
			public String callXX1(ReportContext thiz, String newValue) throws EvalException {
				thiz.templateFilename = newValue;
				return newValue;
			}
		});
		// The offset is 1-based, and the stored argument list is appended to the received values.
		// An offset outside the stored range adds the empty value.
		OtsMethod.create(ctx, clsReportContext, "getParam", clsObject, clsArray(otRuntime, "I"), 0, new EvalCall.EvalCallXcX1<ReportContext, Object, Integer>(ListAdd.unique()) {
			@Override
			public void callXcX1(ReportContext thiz, Integer paramOffset, List<Object> received) throws EvalException {
				received.addAll(thiz.getParam(paramOffset));
			}
		});
		// The entire argument value list is stored as a single parameter slot. After two addParam
		// calls, getParam(2) returns the second call's list.
		OtsMethod.create(ctx, clsReportContext, "addParam", clsReportContext, clsArray(otRuntime, "O"), 0, new EvalCall.EvalCallXXc1<ReportContext, ReportContext, Object>() {
			@Override
			public ReportContext callXXc1(ReportContext thiz, List<Object> args) throws EvalException { return thiz.addParam(args); }
		});
		OtsMethod.create(ctx, clsReportContext, "generatedObjects", clsObject, null, 0, new EvalCall.EvalCallXcX<ReportContext, Object>() {
			@Override
			public List<Object> callXcX(ReportContext thiz) throws EvalException { return thiz.generatedObjects == null ? OtsVal.VAL_EMPTY : thiz.generatedObjects; }
		});
		OtsMethod.create(ctx, clsReportContext, "generatedObjects:", clsReportContext, clsArray(otRuntime, "O"), 0, new EvalCall.EvalCallXXc1<ReportContext, ReportContext, Object>() {
			@Override
			public ReportContext callXXc1(ReportContext thiz, List<Object> generatedObjects) throws EvalException {
				// Stores the given list object directly as the context's generated objects.
				thiz.generatedObjects = generatedObjects;
				return thiz;
			}
		});
		OtsMethod.create(ctx, clsReportContext, "getEditableTexts", otRuntime.corePkg.clsDico, null, 0, new EvalCall.EvalCallXcX<ReportContext, Map<Object, List<Object>>>() {
			@Override
			public List<Map<Object, List<Object>>> callXcX(ReportContext thiz) throws EvalException {
				// An empty map yields no value at all rather than an empty dictionary.
				if (thiz.editableTexts.isEmpty())
					return Collections.emptyList();
				Map<Object, List<Object>> editableTexts = new HashMap<>();
				// Entries are copied into a new map, skipping null keys and wrapping each value
				// with OtsVal.singleObjectValOpt. The map is then returned as the single result.
				for (Map.Entry<String, String> e : thiz.editableTexts.entrySet())
					if (e.getKey() != null)
						editableTexts.put(e.getKey(), OtsVal.singleObjectValOpt(e.getValue()));
				return Collections.singletonList(editableTexts);
			}
		});
		OtsMethod.create(ctx, clsReportContext, "getPredefinedFields", otRuntime.corePkg.clsDico, null, 0, new EvalCall.EvalCallXcX<ReportContext, Map<Object, List<Object>>>() {
			@Override
			public List<Map<Object, List<Object>>> callXcX(ReportContext thiz) throws EvalException {
				// Same conversion as getEditableTexts: no value when empty, otherwise a copied map
				// without null keys and with wrapped values.
				if (thiz.predefinedFields.isEmpty())
					return Collections.emptyList();
				Map<Object, List<Object>> predefinedFields = new HashMap<>();
				for (Map.Entry<String, String> e : thiz.predefinedFields.entrySet())
					if (e.getKey() != null)
						predefinedFields.put(e.getKey(), OtsVal.singleObjectValOpt(e.getValue()));
				return Collections.singletonList(predefinedFields);
			}
		});
	}

	private void addMiscMethods(OtsContext ctx, final OtsRuntime otRuntime) {
		// Adds a further method to clsDocGen. The signature restricts the argument to
		// Util.FileAttachment, which is emitted through the same putMediaData path as images.
		OtsMethod.create(ctx, clsDocGen, "fileAttachment", clsDocGen, clsArray(otRuntime, "O{Util.FileAttachment}"), 0, new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, FileAttachment>(ListAdd.unique()) {
			@Override
			public DocGenerator callXX1(DocGenerator thiz, FileAttachment fattm) throws EvalException {
				try {
					thiz.putMediaData(fattm);
					return thiz;
				}
				catch (DocGenException x) {
					throw new EvalException(x);
				}
			}
		});
		// The receiver is not used. The type string must match an ImageType constant name exactly,
		// otherwise valueOf throws IllegalArgumentException, which is rethrown as EvalException.
		OtsMethod.create(ctx, clsDocGen, "getFileImageObject", clsImg, clsArray(otRuntime, "SS"), 0, new EvalCall.EvalCallXX2<DocGenerator, ImageObject, String, String>(ListAdd.simple()) {
			@Override
			public ImageObject callXX2(DocGenerator thiz, String imageFilename, String imageTypeInput) throws EvalException {
				try {
					return new ImageObject(MediaData.fromFile(new File(imageFilename)), ImageType.valueOf(imageTypeInput));
				}
				catch (IllegalArgumentException x) {
					throw new EvalException(x);
				}
			}
		});
		OtsMethod.create(ctx, clsDocGen, "loadDataURIImageObject", clsImg, clsArray(otRuntime, "S"), 0, new EvalCall.EvalCallXX1<DocGenerator, ImageObject, String>(ListAdd.simple()) {
			@Override
			public ImageObject callXX1(DocGenerator thiz, String dataURI) throws EvalException {
				try {
					// The one-element array is an out-parameter read after decoding. If it is
					// still null afterwards, the image is built with a null ImageType.
					String[] result = { null };
					byte[] bin = ImageUtil.decodeURIScheme(dataURI, result);
					ImageType imageType = result[0] == null ? null : ImageType.fromMime(result[0]);
					return new ImageObject(MediaData.fromBytes(bin), imageType);
				}
				catch (IOException x) {
					throw new EvalException(x);
				}
			}
		});
		// Takes three required strings followed by two optional parameters, an image and a label.
		// An absent or empty optional argument becomes null. Malformed Base64 makes the standard
		// decoder throw IllegalArgumentException.
		OtsMethod.create(ctx, clsDocGen, "loadFileAttachmentBase64", clsFileAttachment, clsArray(otRuntime, "SSSO{ot.Image}S"), 2, new EvalCall() {
			@Override
			protected List<Object> call(OtsEvaluator eval, Object Fthiz, List<Object>[] args) throws EvalException {
				String Ffilename = (String) args[0].get(0);
				String FpathInODX = (String) args[1].get(0);
				String Fbase64 = (String) args[2].get(0);
				MediaData data = MediaData.fromBytes(Base64.getDecoder().decode(Fbase64));
				ImageObject image = args.length > 3 && !args[3].isEmpty() ? (ImageObject) args[3].get(0) : null;
				String label = args.length > 4 && !args[4].isEmpty() ? (String) args[4].get(0) : null;
				return Collections.singletonList(new FileAttachment(Ffilename, FpathInODX, data, image, label));
			}
		});
	}

	/**
	 * DocGenerator methods, ReportContext methods and misc methods are registered in that order,
	 * and the misc group adds more methods to clsDocGen.
	 */
	private void addDefinitions(OtsContext ctx, OtsRuntime otRuntime) {
		this.addDocGenMethods(ctx, otRuntime);
		this.addReportContextMethods(ctx, otRuntime);
		this.addMiscMethods(ctx, otRuntime);
	}
}
