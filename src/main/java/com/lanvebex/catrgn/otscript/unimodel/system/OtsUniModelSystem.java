package com.lanvebex.catrgn.otscript.unimodel.system;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsReturnType;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsStaticNlsString;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.otscript.OtsUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OTScript system proxy class for the data model
 */
public class OtsUniModelSystem extends OtsSystem.OtsBasicSystem implements OtsUniModelApi {
	public static final String OTSCRIPT_DM_PREFIX = "OTScript.";

	static final String PKG_NAME = "UniModel";
	static final String[] CLS_RICHTEXT = { "Util", "RichText" };
	static final String[] CLS_FILE_ATTACHEMENT = { "Util", "FileAttachment" };
	static final String[] CLS_IMAGE = { "ot", "Image" };
	static final OtsClass[] EMPTY_OTSCLASS_ARRAY = new OtsClass[0];

	/**
	 * Read once at class load, so changing the environment variable later has no effect on created
	 * method calls.
	 */
	static boolean checkEvalResult = "1".equals(System.getenv("OTSCRIPT_CHECK_UNI_INVOKE_RESULT"));

	final OtsPackage pkgModel;
	final OtsClass clsUni;
	final OtsClass[] clsArrayUni;
	final ConnectorConfigurationItf config;
	final OtsContext otContext;
	final Map<String, Type> declaredTypes = new HashMap<>();
	/**
	 * Insertion-ordered map; every entry is mirrored in declaredTypes by name and in typeMap in
	 * reverse, so all three must be filled through declare.
	 */
	final LinkedHashMap<Type, OtsClass> declared = new LinkedHashMap<>();
	final Map<OtsClass, Type> typeMap = new HashMap<>();

	void declare(Type type, OtsClass otsClass) {
		declared.put(type, otsClass);
		declaredTypes.put(type.getName(), type);
		typeMap.put(otsClass, type);
	}

	/**
	 * Basic UniClass declaration
	 * @param type The type
	 * @param superClss List of super otscript class
	 * @return The proxy class for OTScript
	 */
	OtsClass declareTypeBasic(final Type type, OtsClass[] superClss) {
		OtsPackage pkg;
		// A dotted name such as "a.b.C" puts class C in package a.b, creating it if needed; a name
		// without dots goes into the UniModel package.
		String[] nameArray = OtsUtil.split(type.getName(), '.');
		int nameArrayLength = nameArray.length;
		String name;

		if (nameArrayLength > 1) {
			String[] pkgNameArray = Arrays.copyOf(nameArray, nameArrayLength - 1);
			name = nameArray[nameArrayLength - 1];
			try {
				pkg = otContext.otRuntime.findOrAddFullyNamedPackage(otContext, pkgNameArray, true);
			} catch (PackageNotFound e) {
				throw new RuntimeException("Cannot get or create package " + String.join(".", pkgNameArray));
			}
		} else {
			pkg = pkgModel;
			name = nameArray[0];
		}
		OtsUniClass otsClass = new OtsUniClass(this, type, otContext, pkg, name, superClss);
		otsClass.label = createOtsNlsString(type.labelI18n);
		IRGNConnector connector = null;
		// A missing connector is not an error here; the location falls back to a fixed label.
		try {
			connector = config.getTypeConnector(type.getName());
		} catch (IRGNConnector.ConnectorException e) {
			// No connector defined for this type
		}
		otsClass.location = connector != null ? connector.getLabel() : "Unspecified connector";
		declare(type, otsClass);
		return otsClass;
	}

	/**
	 * UniClass declaration along with all its super classes
	 * @param declared The classes that were already declared
	 * @param type The type
	 * @return The proxy class for OTScript
	 */
	OtsClass declareAllSuperTypes(Map<Type, OtsClass> declared, final Type type) {
		OtsClass declaredCls = declared.get(type);
		// Parents are declared first, recursively, so each class gets its real super classes;
		// types without parents derive from the root UniModel class.
		if (declaredCls == null) {
			List<Type> parents = type.getSupertypes();
			return declareTypeBasic(type,
					parents.isEmpty() ? clsArrayUni
							: ListUtil.map(parents, parent -> declareAllSuperTypes(declared, parent)).toArray(EMPTY_OTSCLASS_ARRAY));
		} else {
			return declaredCls;
		}
	}

	/**
	 * Declares all the methods of a UniClass
	 * @param otsClass The class owning the methods
	 * @param type the UniClass
	 * @throws IRGNConnector.ConnectorException issue with the connector
	 */
	void declareMethods(OtsClass otsClass, final Type type) throws IRGNConnector.ConnectorException {
		// Return and parameter types are declared on demand, so a method may reference a type not
		// yet seen.
		for (Method method : config.getDeclaredMethodsOfType(type)) {
			declareMethod(otsClass, method, declareAllSuperTypes(declared, method.getType()),
					method.getParameters().isEmpty() ? null
							: ListUtil.map(method.getParameters(), parameter -> declareAllSuperTypes(declared, parameter.getType()))
							.toArray(EMPTY_OTSCLASS_ARRAY),
					method.getName());
		}
	}

	/**
	 * Declare the OTScript Method
	 * @param otsClass The OTScript class owning the method
	 * @param method The data model method
	 * @param retCls the method return class
	 * @param paramClss the method parameters class
	 * @param name The method name
	 * @return The OTScript method
	 */
	OtsMethod declareMethod(OtsClass otsClass, final Method method, OtsClass retCls, final OtsClass[] paramClss, String name) {
		// Only parameters with cardinality 1 count as optional arguments.
		int optionalArgsCount = (int) method.getParameters().stream().filter(param -> param.getCardinality() == 1).count();

		OtsMethod meth = OtsMethod.create(otContext, otsClass, name, retCls, paramClss, optionalArgsCount, createEvalCall(method));
		meth.label = createOtsNlsString(method.labelI18n);
		meth.description = createOtsNlsString(method.helpTextI18n);

		IRGNConnector connector = null;
		try {
			connector = config.getConnectorDefiningMethod(method);
		} catch (IRGNConnector.ConnectorException e) {
			// no connector defining this method ?
		}
		meth.location = connector != null ? connector.getLabel() : "Unspecified connector";

		return meth;
	}

	OtsStaticNlsString createOtsNlsString(NlsString i18nString) {
		return i18nString == null ? null : new OtsI18nConnectorString(i18nString);
	}

	/**
	 * Creates the OTScript method implementation for the data model method
	 * @param tweakedMeth The data model method
	 * @return The OTScript method implementation
	 */
	EvalCall createEvalCall(Method tweakedMeth) {
		return checkEvalResult ? new EvalUniObjCallCheck(tweakedMeth) : new EvalUniObjCall(tweakedMeth);
	}

	@Override
	public OtsClass getClassOf(Type type) {
		OtsClass otsClass = declared.get(type);
		if (otsClass == null) {
			// Types made from OTScript classes carry the "OTScript." prefix; the rest of the name
			// is split on dots to find the class, for example "OTScript.ot.Image" looks up
			// ot/Image.
			if (type.getName().startsWith(OTSCRIPT_DM_PREFIX)) {
				try {
					otsClass = otContext.otRuntime.findFullyNamedClass(type.getName().substring(OTSCRIPT_DM_PREFIX.length()).split("\\."));
				} catch (PackageNotFound | ClassNotFound e) {
					throw new RuntimeException("OTScript class not found for type " + type.getName(), e);
				}
			} else {
				throw new RuntimeException("OTScript class not found for type " + type.getName());
			}
		}
		return otsClass;
	}

	OtsClass getClassOf(UniObject obj) {
		OtsClass otsClass = declared.get(obj.getType());
		if (otsClass == null) {
			// If a type of that name was declared but the object's type instance is not the
			// declared one, the message tells a type mismatch apart from an unknown type.
			String lookupType = declaredTypes.containsKey(obj.getType().getName()) ? "Runtime type of %s differs from data model type" : "OTScript class not found at runtime for type %s";
			throw new RuntimeException(String.format(lookupType, obj.getType()));
		}
		return otsClass;
	}

	/**
	 * Constructor
	 * @param otContext The OTScript context
	 * @param config The base class for the connector system proxy
	 * @throws IRGNConnector.ConnectorException issue with the connector
	 */
	public OtsUniModelSystem(OtsContext otContext, ConnectorConfigurationItf config) throws IRGNConnector.ConnectorException {
		this.otContext = otContext;
		this.config = config;
		OtsRuntime otRuntime = otContext.otRuntime;

		pkgModel = new OtsPackage(otContext, null, PKG_NAME);

		// The standard data model types map onto existing core classes, so they are never wrapped
		// by a UniModel proxy.
		declare(Util.STANDARD_STRING, otContext.otRuntime.corePkg.clsString);
		declare(Util.STANDARD_BOOLEAN, otContext.otRuntime.corePkg.clsBool);
		declare(Util.STANDARD_INTEGER, otContext.otRuntime.corePkg.clsInt);
		declare(Util.STANDARD_REAL, otContext.otRuntime.corePkg.clsReal);

		try {
			declare(Util.STANDARD_RICHTEXT, otContext.otRuntime.findFullyNamedClass(CLS_RICHTEXT));
			declare(Util.STANDARD_IMAGE, otContext.otRuntime.findFullyNamedClass(CLS_IMAGE));
			declare(Util.STANDARD_FILE_ATTACHMENT, otContext.otRuntime.findFullyNamedClass(CLS_FILE_ATTACHEMENT));
		} catch (PackageNotFound | ClassNotFound e) {
			// never occurs : raise run time error
			throw new RuntimeException(e);
		}

		// Behaviour shared by all UniModel classes: membership is resolved from the object's data
		// model type, and creation is delegated to the connector.
		OtsClass.KernelObjClassMethods kernels = new OtsClass.KernelObjClassMethods() {
			@Override
			public ListAdd.ListAddFunc<Object> getListAddFunc(OtsClass cls) {
				// to avoid duplicate objects in connector
				return ListAdd.UNIQUE;
			}

			@Override
			public boolean instanceOf(OtsClass cls, Object obj) {
				// Anything that is not a UniObject is never an instance of these classes.
				return obj instanceof UniObject && getClassOf((UniObject) obj).isKindOf(cls);
			}

			@Override
			public Object create(OtsEvaluator otEvaluator, OtsClass cls, String createParam) throws EvalException {
				if (cls instanceof OtsUniClass) {
					try {
						return config.createObject(((OtsUniClass) cls).type);
					} catch (IRGNConnector.ConnectorException e) {
						throw new EvalException(e);
					}
				} else {
					throw new EvalException("UniModel class expected");
				}
			}
		};
		OtsClass.ResolverFactory resolverFactory = otsClass -> obj -> {
			// just call getClassOf that refers to the data model
			return getClassOf((UniObject) obj);
		};

		// Root class of all the UniModel objects
		clsUni = new OtsClass(otContext, pkgModel, "Object", otRuntime.corePkg.clsArray(otRuntime, "O"), kernels, UniObject.class, resolverFactory);

		clsArrayUni = new OtsClass[] { clsUni };

		OtsMethod.create(otContext, clsUni, "id", otRuntime.corePkg.clsString, null, 0, new EvalCall.EvalCallXX<UniObject, String>() {
			@Override
			public String callXX(UniObject obj) throws EvalException {
				return obj.getId();
			}

		});
		// Declared last, after the root class and standard types exist, since type declaration
		// relies on both.
		for (Type type : config.getDataModel().getAllTypes()) {
			declareAllSuperTypes(declared, type);
		}
	}

	@Override
	public OtsPackage getPackage() {
		return pkgModel;
	}

	@Override
	public void addTypeContributions(OtsEvaluator evaluator, DataModel dm) {
		HashSet<OtsClass> allClss = new HashSet<>();
		Map<OtsClass, Type> allTypes = new HashMap<>();
		for (OtsClass exposedCls : evaluator.otRuntime.exposedClasses) {
			// Super classes are walked before their subclasses, so a super type is already in
			// allTypes when a subclass links to it; classes already mapped to data model types are
			// skipped.
			exposedCls.allSuperClassesDo(allClss, cls -> {
				if (!typeMap.containsKey(cls)) {
					Type type = dm.getOrCreateTypeForName(OTSCRIPT_DM_PREFIX + cls.fullName());
					allTypes.put(cls, type);
					for (OtsClass clsSup : cls.superClss) {
						Type typeSuper = allTypes.get(clsSup);
						if (typeSuper != null) {
							type.addSupertype(typeSuper);
						}
					}
				}
			});
		}
	}

	@Override
	public void addMethodContributions(OtsEvaluator evaluator, DataModel dm, Type type) {
		addMethodContributions(evaluator, getClassOf(type), true, typeMap, dm, new HashMap<>(), new ArrayList<>());
	}

	@Deprecated
	@Override
	public void addMethodContributions(OtsEvaluator evaluator, DataModel dm) {
		// Breadth-wise walk from the root: super classes met along the way that were not yet
		// visited become the next round's starting points, until none remain.
		HashSet<OtsClass> allClss = new HashSet<>();
		Collection<OtsClass> parentClss = new HashSet<>();

		Map<OtsClass, Type> allTypes = new HashMap<>();
		List<OtsClass> collectedClasses = new ArrayList<>();
		collectedClasses.add(clsUni);

		while (!collectedClasses.isEmpty()) {
			for (OtsClass parentClss2 : collectedClasses) {
				parentClss2.allSubClassesDo(allClss, cls -> addMethodContributions(evaluator, cls, false, typeMap, dm, allTypes, parentClss));
			}
			parentClss.removeAll(allClss);
			collectedClasses = new ArrayList<>(parentClss);
			parentClss.clear();
		}
	}

	/**
	 * Converts an OtsStaticNlsString into an NlsString
	 * @param string The model string
	 * @return To the converted string
	 */
	NlsString nlsString(OtsStaticNlsString string) {
		return string == null ? null : string.accept(new OtsStaticNlsString.Visitor<NlsString>() {

			@Override
			public NlsString visit(OtsStaticNlsString.I18n i18n) {
				return new I18nString(i18n.key);
			}

			@Override
			public NlsString visit(OtsStaticNlsString.Hardcoded hardcoded) {
				return new HardcodedString(hardcoded.value);
			}
		});
	}

	/**
	 * Collects the methods from OTScript system to the data model
	 * @param evaluator The OTScript evaluator
	 * @param otCls The OTScript class to get the methods from
	 * @param recurse if <code>true</code>, the super classes will be collected
	 * @param rtypes The annotated OTScript classes
	 * @param dm The data model to be filled
	 * @param allTypes Collecting parameter of all the types that exposes methods
	 * @param visited collecting parameter of all the visited OTScript classes
	 */
	void addMethodContributions(OtsEvaluator evaluator, OtsClass otCls, boolean recurse, Map<OtsClass, Type> rtypes,
			DataModel dm, Map<OtsClass, Type> allTypes, Collection<OtsClass> visited) {
		// skip the types whose methods were already contributed to the data model
		Type cls = getType(rtypes, dm, allTypes, otCls);
		// A type already present in the overloading map is not contributed again; the work runs
		// under the context lock.
		if (!dm.getOverloadingMethodsMap().containsKey(cls)) {
			synchronized (otContext) {
				try {
					Collection<OtsMethod> methods = otCls.getLocalMethods(false);
					// Compiling a method may add more local methods, so compilation is repeated on
					// a snapshot until the count stops growing, with at most four passes.
					for (int phase = 1; phase < 5; phase++) {
						List<OtsMethod> snapshot = new ArrayList<>(methods);
						for (OtsMethod otsMeth : snapshot) {
							try {
								otsMeth.getCallNode(true);
							} catch (UnloadedException | CompileException | RuntimeException e) {
								// if this happens, method may be discarded, so we will not collect it to the data model
								Logger.error("[OtsUniModelSystem] Method {}.{} cannot be compiled", otsMeth.implCls.name, otsMeth.name, e);
							}
						}
						if (methods.size() == snapshot.size()) {
							break; // load and compile is finished
						}
						new ArrayList<>(methods);
					}

					for (OtsMethod otsMeth : methods) {
						OtsReturnType retOtsCls = null;
						EvalCall evalCall = null;

						try {
							retOtsCls = otsMeth.getRet(true);
							evalCall = otsMeth.getCallNode(true);
						} catch (UnloadedException | CompileException | RuntimeException e) {
							// if this happens, method will be discarded, so we will not collect it to the data model
							// error already logged in previous try ... catch ...
						}

						// Only documented methods with a resolvable return type are exposed, and
						// connector-backed methods are skipped.
						if (retOtsCls != null && otsMeth.methGetOption(OtsMethod.OPT_DOC) && !(evalCall instanceof EvalUniObjCall)) {
							// OtsMethod is exposed through UniClass, so there's no need to expose it twice.
							if (retOtsCls instanceof OtsClass) {
								OtsClass cManagedCls = (OtsClass) retOtsCls;
								Type retCls = getType(rtypes, dm, allTypes, cManagedCls);
								// A method whose return type has no data model type is skipped
								// entirely.
								if (retCls == null) {
									Logger.warn("[OtsUniModelSystem] Method {}.{} return type {} is not exposed", otsMeth.implCls.name, otsMeth.name,
											cManagedCls.fullName());
									continue;
								}
								NlsString category = nlsString(otsMeth.category);
								NlsString methLabel = nlsString(otsMeth.label);
								if (category == null) {
									if (methLabel instanceof HardcodedString) {
										String methLabel2 = methLabel.get(null);
										// With no category, a hardcoded label such as "Text,Upper"
										// yields category "Text" and label "Upper"; a comma at
										// position 0 does not split.
										int splitEnd = methLabel2.indexOf(',');
										if (splitEnd > 0) {
											// the label may hold the category before its first comma
											category = new HardcodedString(methLabel2.substring(0, splitEnd));
											methLabel = new HardcodedString(methLabel2.substring(splitEnd + 1));
										} else {
											category = I18nUtil.STR_OTSCRIPT_CATEGORY;
										}
									} else {
										// we cannot cut the category into pieces, as the Label is kind of internationalized
										category = I18nUtil.STR_OTSCRIPT_CATEGORY;
									}
								}
								NlsString helpText = nlsString(otsMeth.description);
								Method dMeth = new Method(otsMeth.name, methLabel, helpText, category,
										0, 2, retCls);

								final int nArgs = otsMeth.args.length;
								for (int i = 0; i < nArgs; i++) {
									OtsClass cManagedArgCls = otsMeth.args[i];
									MethodParameter dArg = new MethodParameter();
									Type argCls = getType(rtypes, dm, allTypes, cManagedArgCls);
									// An argument whose type has no data model type is dropped,
									// but the method is still added with its other parameters.
									if (argCls == null) {
										Logger.warn("[OtsUniModelSystem] Method {}.{} argument type {} is not exposed", otsMeth.implCls.name,
												otsMeth.name, cManagedArgCls.fullName());
										continue;
									}
									dArg.setType(argCls);
									dArg.setCardinality(2);
									if (otsMeth.argNames != null) {
										dArg.setName(otsMeth.argNames[i]);
									}
									dMeth.addParameter(dArg);
								}

								dm.addOverloadingMethod(cls, dMeth);
							}
						}
					}
				} catch (UnloadedException ue) {
					Logger.debug("Failed to load methods of {}", otCls, ue);
				}
			}
		}
		// Super classes are processed even when this type was already contributed.
		if (recurse) {
			for (OtsClass superclass : otCls.superClss) {
				addMethodContributions(evaluator, superclass, recurse, rtypes, dm, allTypes, visited);
			}
		}
	}

	/**
	 * Returns the corresponding type in the data model
	 * @param rtypes The declared types
	 * @param dm The data model
	 * @param allTypes collecting parameter of {@link Type}
	 * @param cls The OTScript class
	 * @return The corresponding {@link Type}
	 */
	static Type getType(Map<OtsClass, Type> rtypes, DataModel dm, Map<OtsClass, Type> allTypes, OtsClass cls) {
		Type type = rtypes.get(cls);
		if (type == null) {
			type = allTypes.get(cls);
		}
		if (type == null) {
			// A miss is cached, including a null result, so later lookups for the class return the
			// same answer.
			allTypes.put(cls, type = dm.getTypeForName(OTSCRIPT_DM_PREFIX + cls.fullName()));
		}
		return type;
	}

	/**
	 * Subclass for calling the invoke method on the UniObject and returns the correct result
	 */
	static class EvalUniObjCall extends EvalCall {
		final Method meth;

		EvalUniObjCall(Method meth) {
			this.meth = meth;
		}

		@Override
		protected List<Object> call(OtsEvaluator evaluator, Object obj, List<Object>[] args) throws EvalException {
			// Checking and clearing the interrupt flag lets a cancelled evaluation stop before
			// calling the connector.
			if (Thread.interrupted()) {
				throw new EvalException(new InterruptedException());
			}
			try {
				List<MethodParameter> methodArgs = meth.getParameters();
				// Sized to the smaller count, so an argument list shorter than the declared
				// parameters fails on indexing in the loop.
				Object[] methodArgsArray = new Object[Math.min(args.length, methodArgs.size())];
				for (int i = 0; i < methodArgs.size(); i++) {
					int cardinality = methodArgs.get(i).getCardinality();
					List<Object> arg = args[i];
					// cardinality codes: 0 mandatory, 1 optional, 2 multivalued
					switch (cardinality) {
					case 0:
						try {
							methodArgsArray[i] = arg.get(0);
						} catch (IndexOutOfBoundsException e) {
							throw new EvalException(String.format("Method %s: argument #%d is not optional", meth.getName(), i));
						}
						break;
					case 1:
						methodArgsArray[i] = arg.isEmpty() ? null : arg.get(0);
						break;
					case 2:
						methodArgsArray[i] = arg;
						break;
					default:
						throw new EvalException(String.format("Method %s: argument #%d unexpected cardinality code %d", meth.getName(), i, cardinality));
					}
				}
				Object result = ((UniObject) obj).invoke(meth, methodArgsArray);
				switch (meth.getCardinality()) {
				case 0:
				case 1:
					return OtsVal.singleObjectValOpt(result);
				case 2:
					// Multivalued results must be lists; they are copied before being returned.
					@SuppressWarnings("unchecked") List<Object> result2 = (List<Object>) OtsVal.listCopy((List<?>) result);
					return result2;
				default:
					throw new EvalException(String.format("Method %s.%s has an unexpected cardinality code: %d", ((UniObject) obj).getType().getName(),
							meth.getName(), meth.getCardinality()));
				}
			} catch (UniObject.InvocationException e) {
				Logger.error("Exception in RGN connector method {} on object {} type {} id {}", meth.getName(), obj,
						((UniObject) obj).getType().getName(), ((UniObject) obj).getId());
				throw new EvalException(e);
			} catch (EvalException | RuntimeException | Error e) {
				Logger.error("Exception in RGN connector method {} on object {} type {} id {}", meth.getName(), obj,
						((UniObject) obj).getType().getName(), ((UniObject) obj).getId());
				throw e;
			}
		}

	}

	/**
	 * A subclass of {@link EvalUniObjCall} that also checks the result type is correct
	 */
	class EvalUniObjCallCheck extends EvalUniObjCall {
		final OtsClass retCls;

		EvalUniObjCallCheck(Method meth) {
			super(meth);
			// Resolved when the method call is built, so a return type without an OTScript class
			// fails at declaration time.
			retCls = getClassOf(meth.getType());
		}

		@Override
		protected List<Object> call(OtsEvaluator evaluator, Object obj, List<Object>[] args) throws EvalException {
			List<Object> result = super.call(evaluator, obj, args);
			// Every element must be non-null and of the declared return class or a subclass of it.
			for (Object o : result) {
				if (o == null) {
					throw new EvalException(String.format("Method %s: call result contains null", meth.getName()));
				} else {
					OtsClass cls = evaluator.otRuntime.getClassOf(o);
					if (!cls.isKindOf(retCls)) {
						throw new EvalException(String.format("Method %s: call result contains %s while %s was expected ", meth.getName(), cls, retCls));
					}
				}
			}
			return result;
		}

	}
}
