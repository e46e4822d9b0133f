/*
 * Builds the core "ot" package of the script runtime. It creates the built-in classes as public
 * final fields, covering the scalars, Entity_, Class_, Dictionary, XmlNode, XmlGenerator and the
 * others. It then registers each built-in method on them through OtsMethod.create, backing each
 * with an EvalCall subclass that works on lists of script values. Method signatures are compact
 * letter strings that clsArray turns into cached OtsClass arrays, so a class field must be
 * assigned before any signature letter that maps to it is parsed. The private add...Methods
 * helpers run once, in a fixed order, from addDefinitions at the end of the constructor. Many
 * file, socket, system and XML-parse methods ask the runtime's securityManager for access before
 * touching the outside world.
 */
package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.literals.DateLiterals;
import com.lanvebex.catrgn.otscript.ast.OTCompilationUnit;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalEvaluator;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.eval.EvalNode;
import com.lanvebex.catrgn.otscript.eval.EvalValueNode;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsObject;
import com.lanvebex.catrgn.otscript.meta.OtsOleObj;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsReturnType;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsSystemFeature;
import com.lanvebex.catrgn.otscript.meta.exceptions.CallCompilationException;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.MethodNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.otscript.parser.OTCompiler;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.util.OtsXmlGen;
import com.lanvebex.catrgn.otscript.util.OtsXmlNode;
import com.lanvebex.catrgn.otscript.util.OtsXmlParser;
import com.lanvebex.catrgn.pervasive.otscript.OtsUtil;
import com.lanvebex.catrgn.pervasive.util.DirUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.NetUtil;
import com.lanvebex.catrgn.pervasive.util.ScanUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.pervasive.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Exposes the core classes as public final fields, so other code can compare classes by identity,
 * as isScalar and its siblings do. The WIN and UNIX methods reach this instance's otsIsWin and
 * otsIsUnix through otRuntime.corePkg.
 */
public class OtsCoreSystem extends OtsSystem.OtsBasicSystem {

    /**
     * Package named "ot", created with a null second argument. Every class below is created in it,
     * and the "O{ot.XmlNode}" signatures resolve classes through this name.
     */
    public final OtsPackage pkgOt;
    
    /**
     * Root class, created with an empty class array. Signature letter 'X' maps to it, so it must
     * be the first class field assigned.
     */
    public final OtsClass clsAny;
    /**
     * Entity_, which the bare signature letter 'O' maps to. Most object-like built-in classes are
     * created with "O" as their class array, so this field must be set before the first "O"
     * signature is parsed.
     */
    public final OtsClass clsObj;
    public final OtsClass clsEvaluator;
    public final OtsClass clsInt;
    public final OtsClass clsReal;
    public final OtsClass clsBool;
    public final OtsClass clsString;
    public final OtsClass clsCls;
    public final OtsClass clsPkg;
    public final OtsClass clsMeth;
    public final OtsClass clsOle;
    public final OtsClass clsXmlGen;
    public final OtsClass clsDico;
    public final OtsClass clsXmlNode;
    public final OtsClass clsUidObj;
    
    /**
     * Shared constant nodes: evalTrue and evalFalse wrap the boolean values typed as clsBool, and
     * evalEvaluator is typed as the Evaluator class. They are built once per core system, after
     * the classes they reference exist.
     */
    public final EvalNode evalTrue;
    public final EvalNode evalFalse;
    public final EvalNode evalEvaluator;
    


    /**
     * Single-element lists computed once from OtsRuntime.OS_WINDOWS, so exactly one of them holds
     * true. WIN and UNIX return these same immutable instances instead of building a list on each
     * call.
     */
    public final List<Boolean> otsIsWin = Collections.singletonList(OtsRuntime.OS_WINDOWS);
    public final List<Boolean> otsIsUnix = Collections.singletonList(!OtsRuntime.OS_WINDOWS);
    
    /**
     * Milliseconds per second. File dates, TIMENOW, TIMETOSTR and STRTOTIME divide or multiply by
     * it, so script times are whole seconds held in an int.
     */
    public static final long TIME_SCALE = 1000L;
    
    /**
     * Cache of parsed signature strings, one per core-system instance. A WeakHashMap may drop an
     * entry once its key string is no longer referenced elsewhere; clsArray then simply parses the
     * string again.
     */
    WeakHashMap<String, OtsClass[]> clsArrays = new WeakHashMap<>();
    
    public OtsClass[] clsArray(OtsRuntime otRt, String s) {
        OtsClass[] cls = clsArrays.get(s);
        // On a cache miss the string is parsed from the current field values. A letter parsed
        // before its field is assigned would therefore be cached as a null entry, which is why the
        // constructor assigns fields in a fixed order.
        if (cls == null) {
            List<OtsClass> clsList = new ArrayList<OtsClass>();
            int l = s.length();
            for (int i = 0; i < l; i++) {
                char c = s.charAt(i);
                switch (c) {
                case 'C': clsList.add(clsCls); break;
                case 'R': clsList.add(clsReal); break;
                case 'B': clsList.add(clsBool); break;
                case 'I': clsList.add(clsInt); break;
                case 'S': clsList.add(clsString); break;
                case 'O': {
                    // "O{pkg.Class}" names a specific class, a bare "O" means any entity
                    if (i + 3 < l && s.charAt(i + 1) == '{') {
                        // The class name runs from just after '{' to the next '}'. i then jumps to
                        // that '}', so the loop's increment resumes after it. For "O{ot.XmlNode}"
                        // with i at 0, iend is 12 and the name is "ot.XmlNode".
                        int iend = s.indexOf('}', i + 2); 
                        String clsName = s.substring(i + 2, iend);
                        i = iend;
                        try {
                            // OtsUtil.splitId splits the dotted name into its parts, and the
                            // runtime resolves it as a fully named class. The checked lookup
                            // failures are rethrown unchecked because clsArray is called from the
                            // constructor and the registration helpers, which declare no checked
                            // exceptions.
                            clsList.add(otRt.findFullyNamedClass(OtsUtil.splitId(clsName)));
                        } catch (PackageNotFound e) {
                            throw new RuntimeException(e.getMessage());
                        } catch (ClassNotFound e) {
                            throw new RuntimeException(e.getMessage());
                        }
                    } else {
                        clsList.add(clsObj);
                    }
                    break;
                }
                case 'D': clsList.add(clsDico); break;
                case 'E': clsList.add(clsEvaluator); break;
                case 'X': clsList.add(clsAny); break;
                default:
                    throw new RuntimeException("Unexpected class symbol: " + c);
                }
            }
            // toArray with the shared empty array as template allocates a new array of the right
            // size for a non-empty list. For an empty signature the shared empty array itself is
            // returned and cached.
            cls = clsList.toArray(OtsClass.EMPTY_OTSCLASS_ARRAY);
            clsArrays.put(s, cls);
        }
        return cls;
    }
    
    /**
     * Implements $AT: each index in the argument list picks one receiver element, so the result
     * keeps the order of the indexes and has at most one element per index. Indexes are converted
     * by OtsVal.javaIndex in strict mode, and any giving a negative value is skipped. An empty
     * receiver returns the shared empty value without looking at the indexes. The listFunc creates
     * the result and adds to it, which is how the clsAny and clsObj registrations differ.
     */
    static final class EvalListAt extends EvalCall.EvalCallListXX1<Object, Object, Integer> {
        
        final ListAdd.ListAddFunc<Object> listFunc;
        
        public EvalListAt(ListAdd.ListAddFunc<Object> listFunc) {
            this.listFunc = listFunc;
        }

        @Override        
        public List<Object> callListXX1(List<Object> lRcv, List<Integer> lIdx0) throws EvalException {
            int rl = lRcv.size();
            if (rl == 0) {
                return OtsVal.VAL_EMPTY;
            } else {
                // Sized for one element per index, the most the loop can add.
                List<Object> res = listFunc.makeList(lIdx0.size());
                for (Integer idx0 : lIdx0) {
                    int idx = OtsVal.javaIndex(idx0, rl, true);
                    if (idx >= 0) {
                        listFunc.add(res, lRcv.get(idx));
                    }
                }
                return res;
            }
            
        }
        
    }
    
    /**
     * Implements $ATPUT and returns a new list instead of changing the receiver. With exactly one
     * index and one value, the value replaces that element; otherwise each valid index position is
     * replaced by the whole value list. An empty receiver or an empty index list returns the
     * receiver itself. For example, receiver [a,b,c,d] with positions converting to 1 and 3 and
     * values [x,y] gives [a,x,y,c,x,y]. A single index with no values takes the general path and
     * removes that element.
     */
    static final class EvalListAtPut extends EvalCall.EvalCallListXX2<Object, Object, Integer, Object> {
        
        final ListAdd.ListAddFunc<Object> listFunc;
        
        public EvalListAtPut(ListAdd.ListAddFunc<Object> listFunc) {
            this.listFunc = listFunc;
        }

        @Override        
        public List<Object> callListXX2(List<Object> lRcv
                                ,List<Integer> lIdx0, List<Object> lVal) throws EvalException {
            int rl = lRcv.size();
            int l0 = lIdx0.size();
            int l1 = lVal.size();
            if (rl == 0 || l0 == 0) {
                return lRcv;
            } else {
                if (l0 == 1 && l1 == 1) {
                    // Fast path: copy the receiver and overwrite one slot, so the length stays the
                    // same. An invalid index returns the unchanged copy.
                    List<Object> lRes = listFunc.makeList(lRcv);
                    int idx = OtsVal.javaIndex(lIdx0.get(0), rl, true);
                    if (idx != -1) {
                        listFunc.set(lRes, idx, lVal.get(0));
                    }
                    return lRes;
                } else {
                    List<Object> lRes = listFunc.makeList();
                    // idxs collects the converted positions. ci starts at the index count and
                    // loses one for each invalid position, so it ends as the number of usable
                    // entries at the end of the sorted array.
                    int[] idxs = new int[l0];
                    int ci = l0;
                    for (int i = 0; i < l0; i++) {
                        int idx = OtsVal.javaIndex(lIdx0.get(i), rl, true);
                        if (idx == -1) {
                            ci--;
                        }
                        idxs[i] = idx;
                    }
                    // invalid indexes (-1) sort first and are skipped
                    Arrays.sort(idxs);
                    // oi is the first receiver position not yet copied. Each valid position copies
                    // the untouched run before it, appends the value list, and then moves past the
                    // replaced element. A position repeated after sorting inserts the value list
                    // once per occurrence, because the second pass finds no run left to copy.
                    int oi = 0;
                    for (int i = l0 - ci; i < l0; i++) {
                        int idx0 = idxs[i];
                        if (idx0 > oi) {
                            listFunc.addAll(lRes, lRcv.subList(oi, idx0));
                        }
                        listFunc.addAll(lRes, lVal);
                        oi = idx0 + 1;
                    }
                    // Copies whatever follows the last replaced position. When no position was
                    // valid, this copies the whole receiver.
                    listFunc.addAll(lRes, lRcv.subList(oi, rl));
                    return lRes;
                }
            }
            
        }
        
    }
    
    /**
     * Implements $SUB. For each pair of start and end index, taken with the start in the outer
     * loop, the slice between them with the end included is appended to one result list. With
     * several starts or ends the slices are concatenated, so two starts and one end give two
     * slices in sequence. An empty receiver or an empty index list yields the shared empty value.
     */
    static final class EvalListSub extends EvalCall.EvalCallListXX2<Object, Object, Integer, Integer> {
        
        final ListAdd.ListAddFunc<Object> listFunc;
        
        public EvalListSub(ListAdd.ListAddFunc<Object> listFunc) {
            this.listFunc = listFunc;
        }

        @Override        
        public List<Object> callListXX2(List<Object> lRcv, List<Integer> lIdx0, List<Integer> lIdx1) throws EvalException {
            if (lRcv.isEmpty() || lIdx0.isEmpty() || lIdx1.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            } else {
                int rl = lRcv.size();
                List<Object> res = listFunc.makeList();
                for (int i0 : lIdx0) {
                    for (int i1 : lIdx1) {
                        // The converted indexes are kept in locals, so each script index is
                        // converted exactly once per pair.
                        int j0 = OtsVal.javaIndex(i0, rl, true);
                        // The end index is converted without the strict flag and then made
                        // exclusive by adding one, so the end element is included. The condition
                        // j0 <= j1 allows an empty slice when start equals end + 1.
                        int j1 = OtsVal.javaIndex(i1, rl, false) + 1;
                        // A pair whose start is invalid or lies past its end adds nothing, rather
                        // than reaching subList with bad bounds.
                        if (j0 != -1 && j0 <= j1) {
                            listFunc.addAll(res, lRcv.subList(j0, j1));
                        }
                    }
                }
                return res;
            }
        }
        
    }

    /**
     * Creates the ot package and its classes in dependency order, then the constant nodes, and
     * registers the methods last, since they need every class field set. Evaluator, Entity_,
     * Integer, Real and Boolean get clsAny's array "X"; every other built-in class here gets
     * Entity_'s array "O". Most classes are marked final; Any_, Entity_, QualifiedObject,
     * OleAutomationObject and XmlNode are not.
     */
    public OtsCoreSystem(final OtsContext otContext) {
        this.pkgOt = new OtsPackage(otContext, null, "ot");

        final OtsRuntime otRt = otContext.otRuntime;

        // Integer membership is decided by instanceof Integer, so a Long or Short value is not an
        // Integer here. Lists of this class use the SIMPLE add policy; Real and Boolean below
        // follow the same pattern with Double and Boolean.
        OtsClass.AnyClassMethods CLS_INT_METHODS = new OtsClass.AnyClassMethods() { 
            @Override public boolean instanceOf(OtsClass cls, Object r) { return r instanceof Integer;} 
            @Override public ListAdd.ListAddFunc<Object> getListAddFunc(OtsClass cls) { return ListAdd.SIMPLE; }
        };
        OtsClass.AnyClassMethods CLS_REAL_METHODS = new OtsClass.AnyClassMethods() { 
            @Override public boolean instanceOf(OtsClass cls, Object r) { return r instanceof Double;} 
            @Override public ListAdd.ListAddFunc<Object> getListAddFunc(OtsClass cls) { return ListAdd.SIMPLE;}
        };
        OtsClass.AnyClassMethods CLS_BOOL_METHODS = new OtsClass.AnyClassMethods() { 
            @Override public boolean instanceOf(OtsClass cls, Object r) { return r instanceof Boolean;} 
            @Override public ListAdd.ListAddFunc<Object> getListAddFunc(OtsClass cls) { return ListAdd.SIMPLE; }
        };
        // String behaves differently from the other scalars. create makes an empty string, and
        // both asString and putOnWriter emit the raw text without quoting, whatever the kind
        // argument.
        OtsClass.AnyClassMethods CLS_STR_METHODS = new OtsClass.AnyClassMethods() { 
            @Override public boolean instanceOf(OtsClass cls, Object r) { return r instanceof String;} 
            @Override public ListAdd.ListAddFunc<Object> getListAddFunc(OtsClass cls) { return ListAdd.SIMPLE; }
            @Override public Object create(OtsEvaluator otEvaluator, OtsClass cls, String stmtText) { return ""; }
            @Override public String asString(OtsRuntime otRuntime, OtsClass cls, Object val, int kind) { return (String) val; }
            @Override public void putOnWriter(OtsRuntime otRuntime, OtsClass cls, Object obj, Appendable appendable, int kind) throws IOException {
                appendable.append((String) obj); }
        };
        // clsAny is assigned first because each following "X" signature maps to it. clsObj is
        // assigned before String, whose "O" signature is the first to map to it.
        this.clsAny = new OtsClass(otContext, this.pkgOt, "Any_", OtsClass.EMPTY_OTSCLASS_ARRAY, OtsClass.CLS_ANY_METHODS);
        this.clsEvaluator = new OtsClass(otContext, this.pkgOt, "Evaluator", clsArray(otRt, "X"), OtsClass.CLS_KERNEL_OBJ_METHODS, OtsEvaluator.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsEvaluator.isFinal = true;
        // Entity_ and QualifiedObject share the user-object class methods, the Java class
        // OtsObject.OtsUserObj and the OTS_OBJ resolver. The kernel classes instead name their own
        // Java class with the SELF resolver.
        this.clsObj = new OtsClass(otContext, this.pkgOt, "Entity_", clsArray(otRt, "X"), OtsClass.CLS_USER_OBJ_METHODS, OtsObject.OtsUserObj.class, OtsClass.CLASS_RESOLVER_OTS_OBJ);
        this.clsInt = new OtsClass(otContext, this.pkgOt, "Integer", clsArray(otRt, "X"), CLS_INT_METHODS, Integer.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsInt.isFinal = true;
        this.clsReal = new OtsClass(otContext, this.pkgOt, "Real", clsArray(otRt, "X"), CLS_REAL_METHODS, Double.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsReal.isFinal = true;
        this.clsBool = new OtsClass(otContext, this.pkgOt, "Boolean", clsArray(otRt, "X"), CLS_BOOL_METHODS, Boolean.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsBool.isFinal = true;
        this.clsString = new OtsClass(otContext, this.pkgOt, "String", clsArray(otRt, "O"), CLS_STR_METHODS, String.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsString.isFinal = true;
        this.clsPkg = new OtsClass(otContext, this.pkgOt, "Package_", clsArray(otRt, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, OtsPackage.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsPkg.isFinal = true;
        this.clsCls = new OtsClass(otContext, this.pkgOt, "Class_", clsArray(otRt, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, OtsClass.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsCls.isFinal = true;
        this.clsMeth = new OtsClass(otContext, this.pkgOt, "ClassMember_", clsArray(otRt, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, OtsMethod.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsMeth.isFinal = true;
        this.clsUidObj = new OtsClass(otContext, this.pkgOt, "QualifiedObject", clsArray(otRt, "O"), OtsClass.CLS_USER_OBJ_METHODS, OtsObject.OtsUserObj.class, OtsClass.CLASS_RESOLVER_OTS_OBJ);

        OtsClass.KernelObjClassMethods CLS_OLE_METHODS = new OtsClass.KernelObjClassMethods() { 
            EvalCall dummyOleEvalCall = new EvalCall() { protected List<Object> call(OtsEvaluator otEvaluator, Object rcv, List<Object>[] lArgs) throws EvalException {
                throw EvalException.notImplemented("OleAutomationObject.call");
            } };

            public Object create(OtsEvaluator otEvaluator, OtsClass cls, String stmtText) throws EvalException { throw EvalException.notImplemented("OleAutomationObject.create"); }
            public Object getObject(OtsEvaluator otEvaluator, OtsClass cls, String entName) throws EvalException { throw EvalException.notImplemented("OleAutomationObject.getObject"); }

            @Override public EvalCall makeGetAttValue(OtsClass clsRcv, String attName, OtsClass clsRes) throws CompileException.BasicCompileException { return dummyOleEvalCall; }
            @Override public EvalCall makeSetAttValue(OtsClass clsRcv, String attName, OtsClass clsRes) throws CompileException.BasicCompileException { return dummyOleEvalCall; }
            @Override public EvalCall makeAddAttValue(OtsClass clsRcv, String attName, OtsClass clsRes) throws CompileException.BasicCompileException { return dummyOleEvalCall; }
            @Override public EvalCall makeRemoveAttValue(OtsClass clsRcv, String attName, OtsClass clsRes) throws CompileException.BasicCompileException { return dummyOleEvalCall; }

        };
        this.clsOle = new OtsClass(otContext, this.pkgOt, "OleAutomationObject", clsArray(otRt, "O"), CLS_OLE_METHODS, OtsOleObj.class, OtsClass.CLASS_RESOLVER_OTS_OBJ);

        OtsClass.KernelObjClassMethods CLS_XMLGEN_METHODS = new OtsClass.KernelObjClassMethods() { 
            public Object create(OtsEvaluator otEvaluator, OtsClass cls, String stmtText) throws EvalException { return new OtsXmlGen(); }
        };
        this.clsXmlGen = new OtsClass(otContext, this.pkgOt, "XmlGenerator", clsArray(otRt, "O"), CLS_XMLGEN_METHODS, OtsXmlGen.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsXmlGen.isFinal = true;

        // Dictionary instances are plain HashMaps, so key iteration order is unspecified. The
        // dictionary methods store each value as a List, and nested dictionaries as maps of such
        // lists.
        OtsClass.KernelObjClassMethods CLS_DICO_METHODS = new OtsClass.KernelObjClassMethods() {
            @Override
            public Object create(OtsEvaluator otEvaluator, OtsClass cls, String stmtText) throws EvalException {
                return new HashMap<Object, Object>();
            }
        };
        this.clsDico = new OtsClass(otContext, this.pkgOt, "Dictionary", clsArray(otRt, "O"), CLS_DICO_METHODS, Map.class, OtsClass.CLASS_RESOLVER_SELF);
        this.clsDico.isFinal = true;

        OtsClass.KernelObjClassMethods CLS_XMLNODE_METHODS = new OtsClass.KernelObjClassMethods() { 
            public Object create(OtsEvaluator otEvaluator, OtsClass cls, String stmtText) throws EvalException { return new OtsXmlNode(); }
        };
        this.clsXmlNode = new OtsClass(otContext, this.pkgOt, "XmlNode", clsArray(otRt, "O"), CLS_XMLNODE_METHODS, OtsXmlNode.class, OtsClass.CLASS_RESOLVER_SELF);

        // Built after the classes because they reference clsBool and clsEvaluator. addDefinitions
        // runs only once every class field is assigned.
        this.evalTrue = new EvalValueNode(this.clsBool, OtsVal.VAL_TRUE);
        this.evalFalse = new EvalValueNode(this.clsBool, OtsVal.VAL_FALSE);
        this.evalEvaluator = new EvalEvaluator(this.clsEvaluator);
        addDefinitions(otContext, otRt);

    }

    /**
     * Identity tests on the core class objects, so a subclass never counts. All four classes
     * tested here are marked final in the constructor.
     */
    public final boolean isScalar(OtsClass cls) {
        return cls == clsString
                || cls == clsInt
                || cls == clsReal
                || cls == clsBool;
    }

    /**
     * Same as isScalar without String: only the classes whose values are boxed Java primitives.
     */
    public final boolean isPrimitive(OtsClass cls) {
        return cls == clsInt
                || cls == clsReal
                || cls == clsBool;
    }

    public final boolean isNumber(OtsClass cls) {
        return cls == clsInt
                || cls == clsReal;
    }

    /**
     * Result class of a binary numeric operation: Real if either side is Real, otherwise Integer.
     * Integer with Real gives Real, and Integer with Integer gives Integer. Any pair without a
     * Real gives Integer, whatever the two classes are.
     */
    public final OtsClass binaryNumberType(OtsClass c1, OtsClass c2) {
        return (c1 == clsReal || c2 == clsReal) ? clsReal : clsInt;
    }

    /**
     * Evaluator-level utilities: raising errors, reading the last error and stack trace,
     * requesting a collection, and writing log or debug output. They are registered on
     * clsEvaluator, so in script calls the evaluator itself is the receiver.
     */
    private void addEvaluatorMethods(final OtsContext otContext, final OtsRuntime otRt) {
        
        // With no message the call raises nothing and returns an empty string list. One message
        // becomes the exception text as is. Several are joined with newlines by StringUtil.strsep,
        // so ["a","b"] raises "a\nb".
        OtsMethod.create(otContext, clsEvaluator, "RAISE", clsEvaluator, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<OtsEvaluator, String, String>() {
                    public List<String> callXcXc1(OtsEvaluator rcv, List<String> argMsg) throws EvalException {
                        int argCount = argMsg.size();
                        if (argCount == 0) {
                            return OtsVal.VAL_EMPTY_STR;
                        } else if (argCount == 1) {
                            throw new EvalException(argMsg.get(0));
                        } else {
                            throw new EvalException(StringUtil.strsep(argMsg, Collections.singletonList("\n")));
                        }
                    };
                });
        OtsMethod.create(otContext, clsEvaluator, "LASTERRORSTRING", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, String>() {
                    public List<String> callXcX(OtsEvaluator rcv) throws EvalException {
                        // A missing exception is passed on as null to emptyOrSingleVal. So is an
                        // exception whose message is null.
                        return OtsVal.emptyOrSingleVal(rcv.lastException == null ? null : rcv.lastException.getMessage());
                    };
                });
        OtsMethod.create(otContext, clsEvaluator, "LASTSTACKTRACE", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, String>() {
                    public List<String> callXcX(OtsEvaluator rcv) throws EvalException {
                        return Collections.singletonList(rcv.getLastStackTrace());
                    };
                });
        // Both calls are only hints to the JVM. The evaluator is returned so the call can chain.
        OtsMethod.create(otContext, clsEvaluator, "GC", clsEvaluator, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, OtsEvaluator>() {
                    public OtsEvaluator callXX(OtsEvaluator otEvaluator) throws EvalException {
                        Runtime.getRuntime().gc();
                        Runtime.getRuntime().runFinalization();
                        return otEvaluator;
                    };
                });
        // LOG and DEBUG hand the whole message list to the evaluator in one call and return that
        // same list, so the script value passes through unchanged.
        OtsMethod.create(otContext, clsEvaluator, "LOG", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<OtsEvaluator, String, String>() {
                    public List<String> callXcXc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        rcv.log(l0);
                        return l0;
                    };
                });
        OtsMethod.create(otContext, clsEvaluator, "DEBUG", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<OtsEvaluator, String, String>() {
                    public List<String> callXcXc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        rcv.debug(l0);
                        return l0;
                    };
                });
    }

    private void addIntegerMethods(final OtsContext otContext, final OtsRuntime otRt) {

        // Integer conversions and arithmetic helpers. The $-prefixed ones below take the whole
        // receiver list.
        OtsMethod.create(otContext, clsInt, "STR", clsString, null, 0,
                new EvalCall.EvalCallXX<Integer, String>() {
                    public String callXX(Integer rcv) throws EvalException {
                        return rcv.toString();
                    }
                });
        OtsMethod.create(otContext, clsInt, "REAL", clsReal, null, 0,
                new EvalCall.EvalCallXX<Integer, Double>() {
                    public Double callXX(Integer rcv) throws EvalException {
                        return rcv.doubleValue();
                    }
                });
        // Java remainder, so the sign follows the dividend: -7 REM 3 is -1 and 7 REM -3 is 1. A
        // zero divisor throws ArithmeticException.
        OtsMethod.create(otContext, clsInt, "REM", clsInt, clsArray(otRt, "I"), 0,
                new EvalCall.EvalCallXX1<Integer, Integer, Integer>(ListAdd.simple()) {
                    public Integer callXX1(Integer i0, Integer i1) throws EvalException {
                        return i0 % i1;
                    }
                });
        // The $-methods are marked applyToSet and implement list-level calls that receive the
        // receiver list as a whole, not one element at a time. $SET turns that list into a value
        // set through OtsList.toValueSet.
        OtsMethod.create(otContext, clsInt, "$SET", clsInt, null, 0,
                new EvalCall.EvalCallList() {
                    public List<Object> callList(List<Object> lRcv, List<Object>[] lArgs) throws EvalException {
                        return OtsList.toValueSet(lRcv);
                    }
                }).applyToSet = true;

        // $INTERVAL fills every integer between the smallest and largest receiver value, whatever
        // their order or gaps: [5,2,4] gives [2,3,4,5]. An empty receiver gives the empty integer
        // list.
        OtsMethod.create(otContext, clsInt, "$INTERVAL", clsInt, null, 0,
                new EvalCall.EvalCallListXX<Integer, Integer>() {
                    public List<Integer> callListXX(List<Integer> lRcv) throws EvalException {
                        if (lRcv.isEmpty()) {
                            return OtsVal.VAL_EMPTY_INT;
                        }
                        List<Integer> res;
                        int p0 = Collections.min(lRcv);
                        int p1 = Collections.max(lRcv);
                        // Capacity for p1 - p0 + 1 values, for example 4 for the range 2..5.
                        int l = p1 - p0 + 1;
                        res = new ArrayList<Integer>(l);
                        for (int i = p0; i <= p1; i++) {
                            res.add(i);
                        }
                        return res;
                    }
                }).applyToSet = true;
        OtsMethod.create(otContext, clsInt, "$MAX", clsInt, null, 0,
                new EvalCall.EvalCallListXX<Integer, Integer>() {
                    public List<Integer> callListXX(List<Integer> lRcv) throws EvalException {
                        if (lRcv.isEmpty()) {
                            return OtsVal.VAL_EMPTY_INT;
                        }
                        return Collections.singletonList(Collections.max(lRcv));
                    }
                }).applyToSet = true;
        OtsMethod.create(otContext, clsInt, "$MIN", clsInt, null, 0,
                new EvalCall.EvalCallListXX<Integer, Integer>() {
                    public List<Integer> callListXX(List<Integer> lRcv) throws EvalException {
                        if (lRcv.isEmpty()) {
                            return OtsVal.VAL_EMPTY_INT;
                        }
                        return Collections.singletonList(Collections.min(lRcv));
                    }
                }).applyToSet = true;
        // $SUM of an empty list is [0], whereas $MAX and $MIN return an empty list. The sum uses
        // Java int arithmetic, so it wraps on overflow.
        OtsMethod.create(otContext, clsInt, "$SUM", clsInt, null, 0,
                new EvalCall.EvalCallListXX<Integer, Integer>() {
                    public List<Integer> callListXX(List<Integer> lRcv) throws EvalException {
                        int res = 0; 
                        for (int i : lRcv) {
                            res += i;
                        }
                        return Collections.singletonList(res);
                    }
                }).applyToSet = true;
    }

    private void addRealMethods(final OtsContext otContext, final OtsRuntime otRt) {
        // Double.toString always shows a fractional part, so 3.0 prints as "3.0". Values of 10^7
        // or more print in exponent form, such as "1.0E10".
        OtsMethod.create(otContext, clsReal, "STR", clsString, null, 0,
                new EvalCall.EvalCallXX<Double, String>() {
                    public String callXX(Double rcv) throws EvalException {
                        return rcv.toString();
                    }
                });
        // intValue truncates toward zero, so 2.7 gives 2 and -2.7 gives -2. Under Java narrowing
        // rules, NaN gives 0 and out-of-range values clamp to the int limits.
        OtsMethod.create(otContext, clsReal, "INT", clsInt, null, 0,
                new EvalCall.EvalCallXX<Double, Integer>() {
                    public Integer callXX(Double rcv) throws EvalException {
                        return rcv.intValue();
                    }
                });
        OtsMethod.create(otContext, clsReal, "$MAX", clsReal, null, 0,
                new EvalCall.EvalCallListXX<Double, Double>() {
                    public List<Double> callListXX(List<Double> lRcv) throws EvalException {
                        if (lRcv.isEmpty()) {
                            return OtsVal.VAL_EMPTY_REAL;
                        }
                        return Collections.singletonList(Collections.max(lRcv));
                    }
                }).applyToSet = true;
        OtsMethod.create(otContext, clsReal, "$MIN", clsReal, null, 0,
                new EvalCall.EvalCallListXX<Double, Double>() {
                    public List<Double> callListXX(List<Double> lRcv) throws EvalException {
                        if (lRcv.isEmpty()) {
                            return OtsVal.VAL_EMPTY_REAL;
                        }
                        return Collections.singletonList(Collections.min(lRcv));
                    }
                }).applyToSet = true;
        // An empty receiver sums to [0.0]. Values are added in list order with double rounding.
        OtsMethod.create(otContext, clsReal, "$SUM", clsReal, null, 0,
                new EvalCall.EvalCallListXX<Double, Double>() {
                    public List<Double> callListXX(List<Double> lRcv) throws EvalException {
                        double res = 0.0; 
                        for (double r : lRcv) {
                            res += r;
                        }
                        return Collections.singletonList(res);
                    }
                }).applyToSet = true;
    }

    private void addBooleanMethods(final OtsContext otContext, final OtsRuntime otRt) {
        OtsMethod.create(otContext, clsBool, "STR", clsString, null, 0,
                new EvalCall.EvalCallXX<Boolean, String>() {
                    public String callXX(Boolean rcv) throws EvalException {
                        return OtsVal.stringOf(rcv);
                    }
                });
        // true gives 1 and false gives 0.
        OtsMethod.create(otContext, clsBool, "INT", clsInt, null, 0,
                new EvalCall.EvalCallXX<Boolean, Integer>() {
                    public Integer callXX(Boolean rcv) throws EvalException {
                        return rcv ? 1 : 0;
                    }
                });
        OtsMethod.create(otContext, clsBool, "$SET", clsBool, null, 0,
                new EvalCall.EvalCallList() {
                    public List<Object> callList(List<Object> lRcv, List<Object>[] lArgs) throws EvalException {
                        return OtsList.toValueSet(lRcv);
                    }
                }).applyToSet = true;
    }

    private void addStringMethods(final OtsContext otContext, final OtsRuntime otRt) {
        // STR on a String returns the receiver itself. createSelfReturn registers that without a
        // dedicated EvalCall.
        OtsMethod.createSelfReturn(otContext, clsString, "STR");
        OtsMethod.create(otContext, clsString, "INT", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String rcv) throws EvalException {
                        return OtsVal.intOf(rcv);
                    }
                });
        OtsMethod.create(otContext, clsString, "REAL", clsReal, null, 0,
                new EvalCall.EvalCallXX<String, Double>() {
                    public Double callXX(String rcv) throws EvalException {
                        return OtsVal.realOf(rcv);
                    }
                });
        OtsMethod.create(otContext, clsString, "BOOL", clsBool, null, 0,
                new EvalCall.EvalCallXB<String>() {
                    public Boolean callXB(String rcv) throws EvalException {
                        return OtsVal.boolOf(rcv);
                    }
                });
        OtsMethod.create(otContext, clsString, "$SET", clsString, null, 0,
                new EvalCall.EvalCallList() {
                    public List<Object> callList(List<Object> lRcv, List<Object>[] lArgs) throws EvalException {
                        return OtsList.toValueSet(lRcv);
                    }
                }).applyToSet = true;
        // Joins the whole receiver list with the separator list into one string through
        // StringUtil.strsep. An empty receiver gives VAL_EMPTYCONTENT_STR, not an empty list.
        OtsMethod.create(otContext, clsString, "$STRSEP", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallListXX1<String, String, String>() {
                    public List<String> callListXX1(List<String> lRcv, List<String> l1) throws EvalException {
                        return lRcv.isEmpty() ?
                                    OtsVal.VAL_EMPTYCONTENT_STR
                                    : Collections.singletonList(StringUtil.strsep(lRcv, l1));
                    }
                }).applyToSet = true;
        // With no separators the string comes back as its own single token. Otherwise strtokens
        // splits it into lDest, and emptyOrSingleIfPossible shapes the result.
        OtsMethod.create(otContext, clsString, "STRTOKENS", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<String, String, String>() {
                    public List<String> callXcXc1(String s, List<String> lSep) throws EvalException {
                        if (lSep.isEmpty()) {
                            return Collections.singletonList(s);
                        }
                        OtsList lDest = OtsList.create();
                        StringUtil.strtokens(s, lSep, lDest, true, false);
                        return OtsVal.emptyOrSingleIfPossible(lDest);
                    }
                });
        OtsMethod.create(otContext, clsString, "STRMATCH", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXB1<String, String>() {
                    public Boolean callXB1(String s, String pattern) throws EvalException {
                        return StringUtil.strmatch(s, pattern);
                    }
                });
        // The start is converted strictly and the end non-strictly plus one, so the end character
        // is included, as in $SUB. An invalid start or an empty range gives "". A range covering
        // the whole string returns the receiver instance, so only a real substring is built.
        OtsMethod.create(otContext, clsString, "STRSUB", clsString, clsArray(otRt, "II"), 0,
                new EvalCall.EvalCallXX2<String, String, Integer, Integer>(ListAdd.simple()) {
                    public String callXX2(String s, Integer i, Integer len) throws EvalException {
                        int sl = s.length();
                        int idx = OtsVal.javaIndex(i, sl, true);
                        int idxEnd = OtsVal.javaIndex(len, sl, false) + 1;
                        if (idx == -1 || idx >= idxEnd) {
                            return "";
                        } else if (idx == 0 && idxEnd == sl) {
                            return s;
                        } else {
                            return new String(s.substring(idx, idxEnd));
                        }
                    }
                });
        OtsMethod.create(otContext, clsString, "STRLOWER", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String s) throws EvalException {
                        // Locale.ENGLISH keeps case mapping independent of the default locale. For
                        // example, 'I' lowers to 'i' rather than to a dotless i under a Turkish
                        // default.
                        return s.toLowerCase(Locale.ENGLISH);
                    }
                });
        OtsMethod.create(otContext, clsString, "STRUPPER", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String s) throws EvalException {
                        return s.toUpperCase(Locale.ENGLISH);
                    }
                });
        // Only the first char is upper-cased and the rest is kept, so "hello world" becomes "Hello
        // world". An empty string, or one whose first char is unchanged by upper-casing, returns
        // the same instance.
        OtsMethod.create(otContext, clsString, "STRUPPER1ST", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String s) throws EvalException {
                        int sl = s.length();
                        if (sl == 0) {
                            return s;
                        }
                        char ch0 = s.charAt(0);
                        char chUp0 = Character.toUpperCase(ch0);
                        if (chUp0 == ch0) {
                            return s;
                        }
                        return chUp0 + s.substring(1);
                    }
                });
        OtsMethod.create(otContext, clsString, "STRTOLOCALE", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String s) throws EvalException {
                        // Round-trip through the default charset, unmappable characters become '?'
                        String res;
                        Charset cs = Charset.defaultCharset();
                        try {
                            ByteBuffer bb = cs.newEncoder()
                                    .onMalformedInput(CodingErrorAction.REPLACE)
                                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                                    .replaceWith("?".getBytes(cs))
                                    .encode(CharBuffer.wrap(s));
                            res = cs.newDecoder().decode(bb).toString();
                        } catch (CharacterCodingException e) {
                            throw new EvalException(e);
                        }
                        // Returns the receiver instance when the round trip changed nothing, so
                        // only altered text produces a new string.
                        return res.equals(s) ? s : res;
                    }
                });
        // True exactly when the default charset's encoder accepts every character. With REPORT,
        // any unmappable or malformed input throws CharacterCodingException, which is caught as
        // false, so the answer depends on the platform default charset.
        OtsMethod.create(otContext, clsString, "STRIS8BITS", clsBool, null, 0,
                new EvalCall.EvalCallXB<String>() {
                    public Boolean callXB(String s) throws EvalException {
                        boolean res;
                        try {
                            Charset.defaultCharset().newEncoder()
                                    .onMalformedInput(CodingErrorAction.REPORT)
                                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                                    .encode(CharBuffer.wrap(s));
                            res = true;
                        } catch (CharacterCodingException e) {
                            res = false;
                        }
                        return res;
                    }
                });
        OtsMethod.create(otContext, clsString, "STRINDEX", clsInt, clsArray(otRt, "SI"), 0,
                new EvalCall.EvalCallXX2<String, Integer, String, Integer>(ListAdd.simple()) {
                    public Integer callXX2(String s, String sub, Integer from) throws EvalException {
                        // Script positions are 1-based. from is made 0-based, with values below 1
                        // starting at the beginning, and the Java result is shifted up by one, so
                        // "not found" gives 0. "banana" with "na" from 4 searches from offset 3,
                        // finds offset 4 and returns 5. An empty needle always gives 0.
                        return sub.isEmpty() ?
                                0
                                : s.indexOf(sub, from < 1 ? 0 : from - 1) + 1;
                    }
                });
        OtsMethod.create(otContext, clsString, "STRCNT", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String s) throws EvalException {
                        // Counts UTF-16 code units, so a character outside the Basic Multilingual
                        // Plane counts as 2.
                        return s.length();
                    }
                });
        OtsMethod.create(otContext, clsString, "STRHASH", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String s) throws EvalException {
                        // Uses String.hashCode, whose formula is fixed by the Java platform, so
                        // the same text gives the same value on any JVM.
                        return s.hashCode();
                    }
                });
        OtsMethod.create(otContext, clsString, "STRMATCHRE", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallEXB1<String, String>() {
                    public Boolean callEXB1(OtsEvaluator rcv, String s, String regexp) throws EvalException {
                        try {
                            // Patterns come from the runtime's getOrCreatePattern instead of being
                            // compiled here. find() accepts a match anywhere, so "abc" with "b" is
                            // true without anchors.
                            return rcv.otRuntime.getOrCreatePattern(regexp).matcher(s).find();
                        } catch (PatternSyntaxException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        OtsMethod.create(otContext, clsString, "STRSEARCHRE", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallEXcXc1<String, String, String>() {
                    // All patterns are obtained first. For each match that strregexpdo reports,
                    // the callback keeps every capture group that took part, in group order. A
                    // pattern without groups adds nothing even when it matches, and a bad pattern
                    // surfaces as an EvalException.
                    public List<String> callEXcXc1(OtsEvaluator rcv, final String s, List<String> lRegExp) throws EvalException {
                        try {
                            Pattern[] patterns = new Pattern[lRegExp.size()];
                            for (int pi = 0; pi < patterns.length; pi++) {
                                patterns[pi] = rcv.otRuntime.getOrCreatePattern(lRegExp.get(pi)); 
                            }
                            final List<String> res = new ArrayList<>();
                            StringUtil.strregexpdo(s, patterns, new StringUtil.RegExpDo() {
                                @Override
                                public void func(Matcher matcher, int iStart, int patternIdx) {
                                    for (int i = 1; i <= matcher.groupCount(); i++) {
                                        String v = matcher.group(i);
                                        if (v != null) {
                                            res.add(new String(v));  
                                        }
                                    }
                                }
                            });
                            return OtsVal.emptyOrSingleIfPossible(res);
                        } catch (PatternSyntaxException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // Rebuilds the string. For each match, the text since the previous match is copied, then
        // the substitution at the same position as the matching pattern is expanded. A pattern
        // with no substitution at its index, or an empty substitution, deletes the matched text.
        // Pattern "(\\w+)@(\\w+)" with substitution "\\2 at \\1" turns "me@host" into "host at
        // me".
        OtsMethod.create(otContext, clsString, "STRSUBSTITUTERE", clsString, clsArray(otRt, "SS"), 0,
                new EvalCall.EvalCallEXXc2<String, String, String, String>() {
                    public String callEXXc2(OtsEvaluator rcv, final String v, List<String> lRegExp, final List<String> lSubst) throws EvalException {
                        try {
                            Pattern[] patterns = new Pattern[lRegExp.size()];
                            for (int pi = 0; pi < patterns.length; pi++) {
                                patterns[pi] = rcv.otRuntime.getOrCreatePattern(lRegExp.get(pi)); 
                            }
                            final StringBuilder res = new StringBuilder(v.length());
                            int iAfterAll = StringUtil.strregexpdo(v, patterns, new StringUtil.RegExpDo() {
                                @Override
                                public void func(Matcher matcher, int iStart, int patternIdx) {
                                    res.append(v.substring(iStart, matcher.start()));
                                    if (patternIdx < lSubst.size()) {
                                        String subst = lSubst.get(patternIdx);
                                        if (subst.length() == 0) {
                                            return;
                                        } else {
                                            // '\' escapes: \1..\9 group, \n newline, \t tab, otherwise the char itself
                                            boolean repl = false;
                                            for (int i = 0; i < subst.length(); i++) {
                                                char ch = subst.charAt(i);
                                                if (repl) {
                                                    if (Character.isDigit(ch)) {
                                                        // A digit after the backslash names a group. \0
                                                        // inserts the whole match, and a number above
                                                        // groupCount inserts nothing, as does a group that
                                                        // took no part in the match.
                                                        int digit = Character.getNumericValue(ch);
                                                        if (digit <= matcher.groupCount()) {
                                                            String g = matcher.group(digit);
                                                            if (g != null) {
                                                                res.append(matcher.group(digit));
                                                            }
                                                        }
                                                    } else if (ch == 'n') {
                                                        res.append('\n');
                                                    } else if (ch == 't') {
                                                        res.append('\t');
                                                    } else {
                                                        res.append(ch);
                                                    }
                                                    repl = false;
                                                } else if (ch == '\\') {
                                                    repl = true;
                                                } else {
                                                    res.append(ch);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            final String resStr;
                            // When strregexpdo returns 0 and nothing was written, the receiver is
                            // returned unchanged. Otherwise the text from iAfterAll onward is
                            // appended as the tail.
                            if (iAfterAll == 0 && res.length() == 0) {
                                resStr = v;
                            } else {
                                if (iAfterAll < v.length()) {
                                    res.append(v.substring(iAfterAll));
                                }
                                resStr = res.toString();
                            }
                            return resStr;
                        } catch (PatternSyntaxException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // Splits at each match. Each piece runs from the previous match end to the next match
        // start, so adjacent matches give empty tokens. When iAfterAll is 0 the whole string is
        // the single token, and a match that ends the string adds no trailing empty token.
        OtsMethod.create(otContext, clsString, "STRTOKENSRE", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallEXcXc1<String, String, String>() {
                    public List<String> callEXcXc1(OtsEvaluator rcv, final String v, List<String> l1) throws EvalException {
                        if (l1.isEmpty()) {
                            return Collections.singletonList(v);
                        } else {
                            try {
                                Pattern[] patterns = new Pattern[l1.size()];
                                for (int pi = 0; pi < patterns.length; pi++) {
                                    patterns[pi] = rcv.otRuntime.getOrCreatePattern(l1.get(pi)); 
                                }
                                final List<String> res = new ArrayList<>();
                                int iAfterAll = StringUtil.strregexpdo(v, patterns, new StringUtil.RegExpDo() {
                                    @Override
                                    public void func(Matcher matcher, int iStart, int patternIdx) {
                                        res.add(new String(v.substring(iStart, matcher.start())));
                                    }
                                });
                                if (iAfterAll == 0) {
                                    return Collections.singletonList(v);
                                }
                                if (iAfterAll < v.length()) {
                                    res.add(new String(v.substring(iAfterAll)));
                                }
                                return OtsVal.emptyOrSingleIfPossible(res);
                            } catch (PatternSyntaxException e) {
                                throw new EvalException(e);
                            }
                        }
                    }
                });
        // The receiver is the format string, and the four optional arguments are the lists that
        // the digit ops '1' to '4' select. formatObjectsDo does the rendering, and the result is
        // one string value.
        OtsMethod.create(otContext, clsString, "STRF", clsString, clsArray(otRt, "XXXX"), 4, new EvalCall() {
            protected List<Object> call(OtsEvaluator rcv, Object rcvObj, List<Object>[] lArgs) throws EvalException {
                return OtsVal.singleObjectVal(StringUtil.strformat((String)rcvObj, formatObjectsDo(rcv.otRuntime, Arrays.asList(lArgs))));
            }
        });
    }

    /**
     * Writes the elements of one argument list separated by commas. A format starting with '%' is
     * applied to each element by java.util.Formatter under Locale.ROOT, so "%.2f" on [1.5, 2.25]
     * writes "1.50,2.25". Otherwise the element's own class writes it through putOnWriter with
     * kind 2.
     */
    static void printObjects(OtsRuntime otRuntime, final Appendable appendable, String format, List<Object> l) throws IOException {
        boolean first = true;
        for (Object a : l) {
            if (first) {
                first = false;
            } else {
                appendable.append(',');
            }
            OtsClass cls = otRuntime.getClassOf(a);
            if (format.startsWith("%")) {
                // The Formatter writes straight into the Appendable. flush pushes the output when
                // the target is Flushable. The Formatter is not closed, because closing it would
                // close a Closeable appendable.
                Formatter formatter = new Formatter(appendable);
                formatter.format(Locale.ROOT, format, a);
                formatter.flush();
            } else {
                cls.classMethods.putOnWriter(otRuntime, cls, a, appendable, 2);
            }
        }
    }        
    
    /**
     * Callback for StringUtil.strformat and putformat. Ops '1' to '9' print argument list op minus
     * 49 (49 is the code of '1'), so '1' selects lArgs.get(0) and '3' selects lArgs.get(2). A
     * digit beyond the supplied lists throws IndexOutOfBoundsException from get. 'n', 't' and '/'
     * emit a newline, a tab and the platform file separator; other ops emit nothing.
     */
    static StringUtil.FormatDo formatObjectsDo(final OtsRuntime otRt, final List<List<Object>> lArgs) {
        return new StringUtil.FormatDo() {
            public void func(Appendable appendable, char op, String format) throws IOException {
                if (op >= '1' && op <= '9') {
                    printObjects(otRt, appendable, format, lArgs.get(((int) op) - 49));
                } else {
                    switch (op) {
                    case 'n': appendable.append('\n'); break;
                    case 't': appendable.append('\t'); break;
                    case '/': appendable.append(File.separatorChar); break;
                    }
                }
            }
        };
    }

    /**
     * Exposes the OtsXmlNode tree API to scripts. Getters wrap nullable results with
     * emptyOrSingleVal, so a missing parent, tag, entity or sibling gives an empty list. Setters
     * return whatever the matching OtsXmlNode setter returns and use the UNIQUE add policy.
     */
    private void addXmlNodeMethods(final OtsContext otContext, final OtsRuntime otRt) {
        OtsMethod.create(otContext, clsXmlNode, "parent", clsXmlNode, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, OtsXmlNode>() {
                    public List<OtsXmlNode> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getParent());
                    }
                });
        // The "O{ot.XmlNode}" signature restricts the argument to XmlNode at compile time. The
        // result is what rcv.setParent returns.
        OtsMethod.create(otContext, clsXmlNode, "parent:", clsXmlNode, clsArray(otRt, "O{ot.XmlNode}"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, OtsXmlNode>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, OtsXmlNode a) throws EvalException {
                        return rcv.setParent(a);
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "tagName", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, String>() {
                    public List<String> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getTagName());
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "tagName:", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, String a) throws EvalException {
                        return rcv.setTagName(a);
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "entity", clsObj, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, Object>() {
                    public List<Object> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getData());
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "entity:", clsXmlNode, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, Object>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, Object a) throws EvalException {
                        return rcv.setData(a);
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "attributeNames", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, String>() {
                    public List<String> callXcX(OtsXmlNode rcv) throws EvalException {
                        return rcv.getAttributeNames();
                    }
                });
        // A missing attribute adds nothing, so the result is empty rather than holding null.
        OtsMethod.create(otContext, clsXmlNode, "getAttribute", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsXmlNode, String, String>(ListAdd.simple()) {
                    public void callXcX1(OtsXmlNode rcv, String attrName, List<String> res) throws EvalException {
                        ListUtil.addIfNotNull(res, rcv.getAttribute(attrName));
                    }
                });
        // The raw attribute text, including null when the attribute is absent, is converted by
        // OtsXmlNode.xmlValueAsBool. setBooleanAttribute writes through the matching
        // xmlValueOfBool.
        OtsMethod.create(otContext, clsXmlNode, "getBooleanAttribute", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXB1<OtsXmlNode, String>() {
                    public Boolean callXB1(OtsXmlNode rcv, String attrName) throws EvalException {
                        return OtsXmlNode.xmlValueAsBool(rcv.getAttribute(attrName));
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "setAttribute", clsXmlNode, clsArray(otRt, "SS"), 0,
                new EvalCall.EvalCallXX2<OtsXmlNode, OtsXmlNode, String, String>(ListAdd.unique()) {
                    public OtsXmlNode callXX2(OtsXmlNode rcv, String attrName, String attrValue) throws EvalException {
                        return rcv.setAttribute(attrName, attrValue);
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "setBooleanAttribute", clsXmlNode, clsArray(otRt, "SB"), 0,
                new EvalCall.EvalCallXX2<OtsXmlNode, OtsXmlNode, String, Boolean>(ListAdd.unique()) {
                    @Override public OtsXmlNode callXX2(OtsXmlNode rcv, String attrName, Boolean b) throws EvalException {
                        return rcv.setAttribute(attrName, OtsXmlNode.xmlValueOfBool(b));
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "removeAttribute", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, String attrName) throws EvalException {
                        return rcv.removeAttribute(attrName);
                    }
                });
        // childNodes is typed as Entity_ and returns a copy of the node's children. elementNodes
        // is typed as XmlNode and returns the node's list as given.
        OtsMethod.create(otContext, clsXmlNode, "childNodes", clsObj, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, Object>() {
                    public List<Object> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.listCopy(rcv.getChildNodes());
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "elementNodes", clsXmlNode, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, OtsXmlNode>() {
                    public List<OtsXmlNode> callXcX(OtsXmlNode rcv) throws EvalException {
                        return rcv.getElementNodes();
                    }
                });
        // Deletes the node and answers an empty value, so the removed node does not flow on as the
        // call's result.
        OtsMethod.create(otContext, clsXmlNode, "delete", clsXmlNode, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, Object>() {
                    public List<Object> callXcX(OtsXmlNode rcv) throws EvalException {
                        rcv.delete();
                        return OtsVal.VAL_EMPTY;
                    }
                });
        // findNodeMatching returns one accepted node, or null, which yields no result. The
        // predicate compares with id.equals, so nodes without an id attribute never match.
        OtsMethod.create(otContext, clsXmlNode, "getElementById", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.unique()) {
                    public void callXcX1(OtsXmlNode rcv, final String id, List<OtsXmlNode> res) throws EvalException {
                        OtsXmlNode node = rcv.findNodeMatching(otXmlNode -> id.equals(otXmlNode.getAttribute("id")));
                        if (node != null) {
                            listFunc.add(res, node);
                        }
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "getElementByName", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.unique()) {
                    public void callXcX1(OtsXmlNode rcv, final String name, List<OtsXmlNode> res) throws EvalException {
                        OtsXmlNode node = rcv.findNodeMatching(otXmlNode -> name.equals(otXmlNode.getTagName()));
                        if (node != null) {
                            listFunc.add(res, node);
                        }
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "getElementByNameAndAttribute", clsXmlNode, clsArray(otRt, "SSS"), 0,
                new EvalCall.EvalCallXcX3<OtsXmlNode, OtsXmlNode, String, String, String>(ListAdd.unique()) {
                    public void callXcX3(OtsXmlNode rcv, final String name, final String attrName, final String attrval, List<OtsXmlNode> res) throws EvalException {
                        OtsXmlNode node = rcv.findNodeMatching(otXmlNode -> name.equals(otXmlNode.getTagName())
                                && attrval.equals(otXmlNode.getAttribute(attrName)));
                        if (node != null) {
                            listFunc.add(res, node);
                        }
                    }
                });
        // The plural searches let findNodesMatching add each accepted node straight into res.
        OtsMethod.create(otContext, clsXmlNode, "getElementsByName", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.unique()) {
                    public void callXcX1(OtsXmlNode rcv, final String name, final List<OtsXmlNode> res) throws EvalException {
                        rcv.findNodesMatching(res, otXmlNode -> name.equals(otXmlNode.getTagName()));
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "getElementsByNameAndAttribute", clsXmlNode, clsArray(otRt, "SSS"), 0,
                new EvalCall.EvalCallXcX3<OtsXmlNode, OtsXmlNode, String, String, String>(ListAdd.unique()) {
                    public void callXcX3(OtsXmlNode rcv, final String name, final String attrName, final String attrval, List<OtsXmlNode> res) throws EvalException {
                        rcv.findNodesMatching(res, otXmlNode -> name.equals(otXmlNode.getTagName())
                                && attrval.equals(otXmlNode.getAttribute(attrName)));
                    }
                });
        // Creates a child with the given tag through rcv.newChild and returns the new child, not
        // the receiver.
        OtsMethod.create(otContext, clsXmlNode, "newChild", clsXmlNode, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, String>(ListAdd.simple()) {

                    public OtsXmlNode callXX1(OtsXmlNode rcv, String tagName) throws EvalException {
                        return rcv.newChild(tagName);
                    }
                    
                });
        OtsMethod.create(otContext, clsXmlNode, "appendChild", clsXmlNode, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, Object>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, Object childToMove) throws EvalException {
                        return rcv.appendChild(childToMove);
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "removeChild", clsXmlNode, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXX1<OtsXmlNode, OtsXmlNode, Object>(ListAdd.unique()) {
                    public OtsXmlNode callXX1(OtsXmlNode rcv, Object childToDelete) throws EvalException {
                        return rcv.removeChild(childToDelete);
                    }
                });
        // Both arguments must be XmlNodes: the node to insert, then the existing child it goes in
        // front of.
        OtsMethod.create(otContext, clsXmlNode, "insertBefore", clsXmlNode, clsArray(otRt, "O{ot.XmlNode}O{ot.XmlNode}"), 0,
                new EvalCall.EvalCallXX2<OtsXmlNode, OtsXmlNode, OtsXmlNode, OtsXmlNode>(ListAdd.unique()) {
                    public OtsXmlNode callXX2(OtsXmlNode rcv, OtsXmlNode childToInsert, OtsXmlNode nextChild) throws EvalException {
                        return rcv.insertBefore(childToInsert, nextChild);
                    }
                    
                });
        OtsMethod.create(otContext, clsXmlNode, "nextSibling", clsXmlNode, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, OtsXmlNode>() {
                    public List<OtsXmlNode> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getNextSibling());
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "previousSibling", clsXmlNode, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, OtsXmlNode>() {
                    public List<OtsXmlNode> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getPreviousSibling());
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "xml", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsXmlNode, String>() {
                    public String callXX(OtsXmlNode rcv) throws EvalException {
                        return rcv.xml();
                    }
                });
        OtsMethod.create(otContext, clsXmlNode, "text", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsXmlNode, String>() {
                    public List<String> callXcX(OtsXmlNode rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.getText());
                    }
                });
        // Registered on the evaluator with one optional options list, which must be empty. A null
        // parse result adds nothing, and IO and SAX failures become EvalExceptions.
        OtsMethod.create(otContext, clsEvaluator, "XMLPARSE", clsXmlNode, clsArray(otRt, "SS"), 1,
                new EvalCall.EvalCallXcX1c1<OtsEvaluator, OtsXmlNode, String, String>(ListAdd.simple()) {
                    public void callXcX1c1(OtsEvaluator rcv, String source, List<String> options, List<OtsXmlNode> res) throws EvalException {
                        if (!options.isEmpty()) {
                            throw new EvalException("XMLPARSE options currently not supported");
                        }
                        // the source is either the path of an existing file or the XML text itself
                        File f = new File(source);
                        try {
                            // The read-access check is made only in the file branch. The file
                            // stream is closed by try-with-resources even when parsing fails.
                            if (f.isFile()) {
                                otRt.securityManager.checkReadAccess(OtsSystemFeature.XmlParse, f);
                                try (InputStream fin = new BufferedInputStream(new FileInputStream(f))) {
                                    listFunc.addIfNotNull(res, OtsXmlParser.parse(new InputSource(fin)));
                                }
                            } else {
                                // Any source that is not an existing file, including a mistyped
                                // path, reaches the parser as XML text.
                                listFunc.addIfNotNull(res, OtsXmlParser.parse(new InputSource(new StringReader(source))));
                            }
                        } catch (IOException | SAXException e) {
                            throw new EvalException(e);
                        }
                    }
                });

    }

    /**
     * Dictionary values are stored as lists, so each key maps to a list of script values. The atAt
     * family treats the dictionary as two-level, and atAtPut and atAtAdd create inner HashMaps on
     * demand. Reads add the stored elements to a new result list rather than returning the stored
     * list.
     */
    private void addDictionaryMethods(final OtsContext otContext, final OtsRuntime otRt) {
        OtsMethod.create(otContext, clsDico, "isEmpty", clsBool, null, 0,
                new EvalCall.EvalCallXB<Map<Object, ?>>() {
                    public Boolean callXB(Map<Object, ?> rcv) throws EvalException {
                        return rcv.isEmpty();
                    }
                });
        // A missing key gives an empty result; otherwise the stored elements are added through the
        // UNIQUE policy.
        OtsMethod.create(otContext, clsDico, "at", clsObj, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXcX1<Map<Object, List<Object>>, Object, Object>(ListAdd.unique()) {
                    public void callXcX1(Map<Object, List<Object>> rcv, Object key, List<Object> res) throws EvalException {
                        listFunc.addAllIfNotNull(res, rcv.get(key));
                    }
                });
        // Keeps only the String elements of the stored list and drops the others.
        OtsMethod.create(otContext, clsDico, "stringAt", clsString, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXcX1<Map<Object, List<Object>>, String, Object>(ListAdd.simple()) {
                    public void callXcX1(Map<Object, List<Object>> rcv, Object key, List<String> res) throws EvalException {
                        List<Object> value = rcv.get(key);
                        if (value != null) {
                            ListUtil.addAllIfIsa(res, String.class, value);
                        }
                    }
                });
        // Replaces the key's value with a list that listFunc builds from the given values, and
        // answers that stored content. An empty value list stores an empty list and leaves the key
        // present.
        OtsMethod.create(otContext, clsDico, "atPut", clsObj, clsArray(otRt, "OO"), 0,
                new EvalCall.EvalCallXcX1c1<Map<Object, List<Object>>, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX1c1(Map<Object, List<Object>> rcv, Object key, List<Object> val, List<Object> res) throws EvalException {
                        List<Object> val2 = listFunc.makeList(val);
                        rcv.put(key, val2);
                        listFunc.addAll(res, val2);
                    }
                });
        // Appends to the existing list, or starts one when the key is absent, through
        // mutableListAddAll, and stores whichever list it returns. Only the newly given values are
        // answered. A key holding [a] with atAdd [b,c] stores [a,b,c] and answers [b,c].
        OtsMethod.create(otContext, clsDico, "atAdd", clsObj, clsArray(otRt, "OO"), 0,
                new EvalCall.EvalCallXcX1c1<Map<Object, List<Object>>, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX1c1(Map<Object, List<Object>> rcv, Object key, List<Object> val, List<Object> res) throws EvalException {
                        List<Object> prevVal = rcv.get(key);
                        List<Object> val2 = ListAdd.mutableListAddAll(listFunc, prevVal, val);
                        rcv.put(key, val2);
                        listFunc.addAll(res, val);
                    }
                });
        // Answers the values that were stored under the removed key; an absent key gives an empty
        // result.
        OtsMethod.create(otContext, clsDico, "removeKey", clsObj, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXcX1<Map<Object, List<Object>>, Object, Object>(ListAdd.unique()) {
                    public void callXcX1(Map<Object, List<Object>> rcv, Object key, List<Object> res) throws EvalException {
                        listFunc.addAllIfNotNull(res, rcv.remove(key));
                    }
                });
        OtsMethod.create(otContext, clsDico, "keys", clsObj, null, 0,
                new EvalCall.EvalCallXcX<Map<Object, List<Object>>, Object>() {
                    public List<Object> callXcX(Map<Object, List<Object>> rcv) throws EvalException {
                        return OtsVal.listCopy(rcv.keySet());
                    }
                });
        OtsMethod.create(otContext, clsDico, "stringKeys", clsString, null, 0,
                new EvalCall.EvalCallXcX<Map<Object, List<Object>>, String>() {
                    public List<String> callXcX(Map<Object, List<Object>> rcv) throws EvalException {
                        return OtsVal.emptyOrSingleIfPossible(ListUtil.filterIsa(String.class, rcv.keySet()));
                    }
                });
        // Concatenates all stored lists in HashMap iteration order, which is unspecified.
        OtsMethod.create(otContext, clsDico, "values", clsObj, null, 0,
                new EvalCall.EvalCallXcX<Map<Object, List<Object>>, Object>() {
                    public List<Object> callXcX(Map<Object, List<Object>> rcv) throws EvalException {
                        OtsList res = OtsList.create();
                        for (List<Object> value : rcv.values()) {
                            res.addAll(value);
                        }
                        return res;
                    }
                });
        // Returns the first key found whose stored list OtsVal.listObjSameAs accepts as matching
        // the argument. With several such keys, which one is found depends on HashMap order; no
        // match gives an empty result.
        OtsMethod.create(otContext, clsDico, "keyAtValue", clsObj, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallXcXc1<Map<Object, List<Object>>, Object, Object>() {
                    public List<Object> callXcXc1(Map<Object, List<Object>> rcv, List<Object> val) throws EvalException {
                        for (Map.Entry<Object, List<Object>> e : rcv.entrySet()) {
                            List<Object> val2 = e.getValue();
                            if (OtsVal.listObjSameAs(val, val2)) {
                                return Collections.singletonList(e.getKey());
                            }
                        }
                        return OtsVal.VAL_EMPTY;
                    }
                });
        // Two-level lookup: the value under key1 is read as an inner map, then key2 is looked up
        // in it, and a missing level gives an empty result. key1 must have been written by atAtPut
        // or atAtAdd, because a list stored by atPut would fail the implicit cast to Map.
        OtsMethod.create(otContext, clsDico, "atAt", clsObj, clsArray(otRt, "OO"), 0,
                new EvalCall.EvalCallXcX2<Map<Object, Map<Object, List<Object>>>, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX2(Map<Object, Map<Object, List<Object>>> rcv, Object key1, Object key2, List<Object> res) throws EvalException {
                        Map<Object, List<Object>> dict = rcv.get(key1);
                        if (dict != null) {
                            List<Object> value2 = dict.get(key2);
                            if (value2 != null) {
                                listFunc.addAll(res, value2);
                            }
                        }
                    }
                });
        OtsMethod.create(otContext, clsDico, "stringAtAt", clsString, clsArray(otRt, "OO"), 0,
                new EvalCall.EvalCallXcX2<Map<Object, Map<Object, List<Object>>>, String, Object, Object>(ListAdd.simple()) {
                    public void callXcX2(Map<Object, Map<Object, List<Object>>> rcv, Object key1, Object key2, List<String> res) throws EvalException {
                        Map<Object, List<Object>> dict = rcv.get(key1);
                        if (dict != null) {
                            List<Object> value2 = dict.get(key2);
                            if (value2 != null) {
                                ListUtil.addAllIfIsa(res, String.class, value2);
                            }
                        }
                    }
                });
        // Creates the inner map for key1 when it is absent, then replaces the value under key2
        // with a listFunc-built copy and answers it.
        OtsMethod.create(otContext, clsDico, "atAtPut", clsObj, clsArray(otRt, "OOO"), 0,
                new EvalCall.EvalCallXcX2c1<Map<Object, Map<Object, List<Object>>>, Object, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX2c1(Map<Object, Map<Object, List<Object>>> rcv, Object key1, Object key2, List<Object> value, List<Object> res) throws EvalException {
                        Map<Object, List<Object>> dict = rcv.get(key1);
                        if (dict == null) {
                            rcv.put(key1, dict = new HashMap<Object, List<Object>>());
                        }
                        List<Object> value2 = listFunc.makeList(value);
                        dict.put(key2, value2);
                        listFunc.addAll(res, value2);
                    }
                });
        // value2 stays null when the inner map is new, and mutableListAddAll then starts a list
        // from the given values. The answer is the given values, not the merged list.
        OtsMethod.create(otContext, clsDico, "atAtAdd", clsObj, clsArray(otRt, "OOO"), 0,
                new EvalCall.EvalCallXcX2c1<Map<Object, Map<Object, List<Object>>>, Object, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX2c1(Map<Object, Map<Object, List<Object>>> rcv, Object key1, Object key2, List<Object> value, List<Object> res) throws EvalException {
                        Map<Object, List<Object>> dict = rcv.get(key1);
                        List<Object> value2 = null;
                        if (dict == null) {
                            dict = new HashMap<Object, List<Object>>();
                            rcv.put(key1, dict);
                        } else {
                            value2 = dict.get(key2);
                        }
                        value2 = ListAdd.mutableListAddAll(listFunc, value2, value);
                        dict.put(key2, value2);
                        listFunc.addAll(res, value);
                    }
                });
        // Removes the given values from the list under key1 through mutableListRemoveAll. The map
        // is written again only when a different list object comes back. The answer is always the
        // requested values, whether or not any was present, and an absent key changes nothing.
        OtsMethod.create(otContext, clsDico, "atRemove", clsObj, clsArray(otRt, "OO"), 0,
                new EvalCall.EvalCallXcX1c1<Map<Object, List<Object>>, Object, Object, Object>(ListAdd.unique()) {
                    public void callXcX1c1(Map<Object, List<Object>> rcv, Object key1, List<Object> value, List<Object> res) throws EvalException {
                        List<Object> prevValue1 = rcv.get(key1);
                        if (prevValue1 != null) {
                            final List<Object> value2 = ListAdd.mutableListRemoveAll(listFunc, prevValue1, value);
                            if (value2 != prevValue1) {
                                rcv.put(key1, value2);
                            }
                        }
                        listFunc.addAll(res, value);
                    }
                });
        // Treats the receiver as two-level and concatenates every inner map's keys. valuesValues
        // goes one level deeper and concatenates all inner lists.
        OtsMethod.create(otContext, clsDico, "valuesKeys", clsObj, null, 0,
                new EvalCall.EvalCallXcX<Map<Object, Map<Object, List<Object>>>, Object>() {
                    public List<Object> callXcX(Map<Object, Map<Object, List<Object>>> rcv) throws EvalException {
                        final OtsList res = OtsList.create();
                        for (Map<Object, List<Object>> d : rcv.values()) {
                            res.addAll(d.keySet());
                        }
                        return res;
                    }
                });
        OtsMethod.create(otContext, clsDico, "valuesValues", clsObj, null, 0,
                new EvalCall.EvalCallXcX<Map<Object, Map<Object, List<Object>>>, Object>() {
                    public List<Object> callXcX(Map<Object, Map<Object, List<Object>>> rcv) throws EvalException {
                        final OtsList res = OtsList.create();
                        for (Map<Object, List<Object>> d : rcv.values()) {
                            for (List<Object> l : d.values()) {
                                res.addAll(l);
                            }
                        }
                        return res;
                    }
                });
    }

    private void addGuiMethods(final OtsContext otContext, final OtsRuntime otRt) {
        // Dialog and clipboard calls are delegated to the evaluator's info, okCancel and clipboard
        // methods. The message list is passed whole.
        OtsMethod.create(otContext, clsEvaluator, "INFO", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<OtsEvaluator, String, String>() {
                    public List<String> callXcXc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        rcv.info(l0);
                        return l0;
                    }
                });

        OtsMethod.create(otContext, clsEvaluator, "OK", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXBc1<OtsEvaluator, String>() {
                    public Boolean callXBc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        return rcv.okCancel(l0);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "CLIPBOARD", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, String>() {
                    public List<String> callXcX(OtsEvaluator rcv) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcv.clipboard());
                    }
                });
        // Passes each string to rcv.clipboard in list order and returns the list unchanged. An
        // empty list makes no call.
        OtsMethod.create(otContext, clsEvaluator, "CLIPBOARD:", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcXc1<OtsEvaluator, String, String>() {
                    public List<String> callXcXc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        for (String s : l0) {
                            rcv.clipboard(s);
                        }
                        return l0;
                    }
                });
    }

    /**
     * I/O goes through the evaluator's current stream. The FOPEN calls, OPENBUFF and the filter
     * calls act on it and return the evaluator so they chain. The PUT calls write to
     * rcv.getWriter(), and CLOSE returns the string that rcv.close gives.
     */
    private void addStreamMethods(OtsContext otContext, final OtsRuntime otRt) {
        // FOPENW passes append=false and FOPENA passes append=true to the same rcv.fopenw.
        OtsMethod.create(otContext, clsEvaluator, "FOPENW", clsEvaluator, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, OtsEvaluator, String>(ListAdd.unique()) {
                    public OtsEvaluator callXX1(OtsEvaluator rcv, String filename) throws EvalException {
                        return rcv.fopenw(new File(filename), false);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FOPENA", clsEvaluator, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, OtsEvaluator, String>(ListAdd.unique()) {
                    public OtsEvaluator callXX1(OtsEvaluator rcv, String filename) throws EvalException {
                        return rcv.fopenw(new File(filename), true);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FOPENR", clsEvaluator, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, OtsEvaluator, String>(ListAdd.unique()) {
                    public OtsEvaluator callXX1(OtsEvaluator rcv, String filename) throws EvalException {
                        return rcv.fopenr(new File(filename));
                    }
                });
        // Hands the number to rcv.feol and returns it unchanged.
        OtsMethod.create(otContext, clsEvaluator, "FEOL", clsInt, clsArray(otRt, "I"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, Integer, Integer>(ListAdd.simple()) {
                    public Integer callXX1(OtsEvaluator rcv, Integer i) throws EvalException {
                        rcv.feol(i);
                        return i;
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FUTF8", clsEvaluator, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, OtsEvaluator>() {
                    public OtsEvaluator callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.futf8();
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FUCS2", clsEvaluator, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, OtsEvaluator>() {
                    public OtsEvaluator callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.fucs2();
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FBASE64", clsEvaluator, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, OtsEvaluator>() {
                    public OtsEvaluator callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.filterStream(StreamUtil.FILTER_BASE64);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "FHEXA", clsEvaluator, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, OtsEvaluator>() {
                    public OtsEvaluator callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.filterStream(StreamUtil.FILTER_HEXASCII);
                    }
                });
        // Type 0, which is also the default when no argument is given, selects FILTER_COMPRESS.
        // Any other value selects FILTER_GZIP.
        OtsMethod.create(otContext, clsEvaluator, "FCOMPRESS", clsEvaluator, clsArray(otRt, "I"), 1,
                new EvalCall.EvalCallXXc1<OtsEvaluator, OtsEvaluator, Integer>() {
                    public OtsEvaluator callXXc1(OtsEvaluator rcv, List<Integer> l0) throws EvalException {
                        int compressionType = l0.isEmpty() ? 0 : l0.get(0); 
                        switch (compressionType) {
                        case 0: return rcv.filterStream(StreamUtil.FILTER_COMPRESS);
                        case 1: return rcv.filterStream(StreamUtil.FILTER_GZIP);
                        default: return rcv.filterStream(StreamUtil.FILTER_GZIP);
                        }
                    }
                });
        // With no argument the buffer is opened through rcv.openbuff(); otherwise the first string
        // is passed to it.
        OtsMethod.create(otContext, clsEvaluator, "OPENBUFF", clsEvaluator, clsArray(otRt, "S"), 1,
                new EvalCall.EvalCallXXc1<OtsEvaluator, OtsEvaluator, String>() {
                    public OtsEvaluator callXXc1(OtsEvaluator rcv, List<String> l0) throws EvalException {
                        return l0.isEmpty() ?
                                rcv.openbuff()
                                : rcv.openbuff(l0.get(0));
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "CLOSE", clsString, null, 1,
                new EvalCall.EvalCallXX<OtsEvaluator, String>() {
                    public String callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.close();
                    }
                });
        // Writes one value with its class's putOnWriter at kind 2, the same kind printObjects uses
        // for non-% formats, so both render alike. IOExceptions become EvalExceptions.
        OtsMethod.create(otContext, clsEvaluator, "PUT", clsEvaluator, clsArray(otRt, "X"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, OtsEvaluator, Object>(ListAdd.unique()) {
                    public OtsEvaluator callXX1(OtsEvaluator rcv, Object key1) throws EvalException {
                        try {
                            OtsClass cls = rcv.otRuntime.getClassOf(key1);
                            cls.classMethods.putOnWriter(rcv.otRuntime, cls, key1, rcv.getWriter().writer, 2);
                            return rcv;
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // Like PUT, then appends a literal '\n', whatever the platform line separator.
        OtsMethod.create(otContext, clsEvaluator, "PUTN", clsEvaluator, clsArray(otRt, "X"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, OtsEvaluator, Object>(ListAdd.unique()) {
                    public OtsEvaluator callXX1(OtsEvaluator rcv, Object key1) throws EvalException {
                        try {
                            OtsClass cls = rcv.otRuntime.getClassOf(key1);
                            cls.classMethods.putOnWriter(rcv.otRuntime, cls, key1, rcv.getWriter().writer, 2);
                            rcv.getWriter().writer.append('\n');
                            return rcv;
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // The format string comes first, and up to four argument lists are collected into lrest.
        // putformat writes directly to the current writer, with the same op handling as STRF.
        OtsMethod.create(otContext, clsEvaluator, "PUTF", clsEvaluator, clsArray(otRt, "SXXXX"), 4, new EvalCall.EvalCallXX1cN<OtsEvaluator, OtsEvaluator, String>(ListAdd.unique()) {
            @Override public OtsEvaluator callXX1cN(OtsEvaluator rcv, String l0, List<List<Object>> lrest) throws EvalException {
                try {
                    StringUtil.putformat(rcv.getWriter().writer, l0, formatObjectsDo(rcv.otRuntime, lrest));
                    return rcv;
                } catch (IOException e) {
                    throw new EvalException(e);
                }
            }
        });
        // Copies a file into the current output after a read-access check. With the "binary"
        // option the bytes go to the raw stream getWriter().out. Otherwise the file is decoded
        // through matchBomAndReadStream with "ISO-8859-1" as its charset argument, and the
        // characters go to getWriter().writer.
        OtsMethod.create(otContext, clsEvaluator, "PUTFILECONTENTS", clsEvaluator, clsArray(otRt, "SS"), 1,
                new EvalCall.EvalCallXX1c1<OtsEvaluator, OtsEvaluator, String, String>(ListAdd.unique()) {
                    public OtsEvaluator callXX1c1(OtsEvaluator rcv, String arg, List<String> l1) throws EvalException {
                        try {
                            otRt.securityManager.checkReadAccess(OtsSystemFeature.ReadFile, arg);
                            if (l1.contains("binary")) {
                                BufferedInputStream reader = new BufferedInputStream(new FileInputStream(arg));
                                try {
                                    StreamUtil.writeAllFromStream(reader, rcv.getWriter().out);
                                } finally {
                                    reader.close();
                                }
                            } else {
                                Reader reader = StreamUtil.matchBomAndReadStream(
                                        new BufferedInputStream(new FileInputStream(arg))
                                        ,"ISO-8859-1");
                                try {
                                    StreamUtil.writeAllFromReader(reader, rcv.getWriter().writer);
                                } finally {
                                    reader.close();
                                }
                            }
                            return rcv;
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    };
                });
        
        // Writes s to the current writer, replacing each character equal to the first char of an
        // escape string by the replacement at the same position. Only the first min(escapes,
        // replacements) pairs are used, an empty escape string stands for '\0', and the first
        // matching pair wins. With escapes ["<","&"] and replacements ["&lt;","&amp;"], "a<b&c" is
        // written as "a&lt;b&amp;c".
        OtsMethod.create(otContext, clsEvaluator, "PUTESCAPE", clsEvaluator, clsArray(otRt, "SSS"), 0,
                new EvalCall.EvalCallXX1c2<OtsEvaluator, OtsEvaluator, String, String, String>(ListAdd.unique()) {
                    public OtsEvaluator callXX1c2(OtsEvaluator rcv, String s, List<String> lEscape, List<String> lReplace) throws EvalException {
                        char[] lEsc = new char[lEscape.size()];
                        int lEscp = Math.min(lEsc.length, lReplace.size());
                        for (int i = 0; i < lEsc.length; i++) {
                            String chs = lEscape.get(i);
                            lEsc[i] = chs.isEmpty() ?
                                    '\0'
                                    : chs.charAt(0);
                        }
                        try {
                            Writer w = rcv.getWriter().writer;
                            int sl = s.length();
                            for (int i = 0; i < sl; i++) {
                                char ch = s.charAt(i);
                                int found;
                                // Linear search; found equals lEscp when no escape char matched.
                                for (found = 0; found < lEscp; found++) {
                                    if (ch == lEsc[found]) {
                                        break;
                                    }
                                }
                                if (found == lEscp) {
                                    w.append(ch);
                                } else {
                                    w.append(lReplace.get(found));
                                }
                            }
                            return rcv;
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        
        // Passes maxSize and the first stop string, or null when none is given, to rcv.get. A null
        // read adds nothing.
        OtsMethod.create(otContext, clsEvaluator, "GET", clsString, clsArray(otRt, "IS"), 0,
                new EvalCall.EvalCallXcX1c1<OtsEvaluator, String, Integer, String>(ListAdd.simple()) {
                    public void callXcX1c1(OtsEvaluator rcv, Integer maxSize, List<String> lStop, List<String> res) throws EvalException {
                        listFunc.addIfNotNull(res, rcv.get(maxSize, lStop.isEmpty() ? null : lStop.get(0)));
                    }
                });
    }
    

    /**
     * File-system calls take the receiver string as a path. Several ask the runtime
     * securityManager for read or write access on a named feature before acting. java.io.File
     * calls that report failure as false or 0 pass that result straight to the script.
     */
    private void addFileMethods(OtsContext otContext, final OtsRuntime otRt) {

        // Decodes through matchBomAndReadStream with "ISO-8859-1" as its charset argument, and
        // appendAllFromReaderCrLfAware collects the text into one string.
        OtsMethod.create(otContext, clsString, "FILECONTENTS", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String filename) throws EvalException {
                        try {
                            otRt.securityManager.checkReadAccess(OtsSystemFeature.ReadFile, filename);
                            Reader reader = StreamUtil.matchBomAndReadStream(new BufferedInputStream(new FileInputStream(filename)), "ISO-8859-1");
                            StringBuilder res = new StringBuilder();
                            StreamUtil.appendAllFromReaderCrLfAware(reader, res);
                            reader.close();
                            return res.toString();
                        } catch (IOException ioe) {
                            throw new EvalException(ioe);
                        }
                    }
                });
        OtsMethod.create(otContext, clsString, "DIRLIST", clsString, clsArray(otRt, "S"), 1,
                new EvalCall.EvalCallEXcXc1<String, String, String>() {
                    public List<String> callEXcXc1(OtsEvaluator rcv, String filename, List<String> l0) throws EvalException {
                        otRt.securityManager.checkReadAccess(OtsSystemFeature.ListDirectory, filename);
                        // the last "XXX:" keyword seen selects which pattern set receives the following values
                        String arg0 = "";
                        // RECURSIVE walks subdirectories, ABSOLUTE returns full paths instead of
                        // names relative to the listed directory, and ONLY_DIRECTORIES returns
                        // directories instead of files.
                        boolean recursive = false;
                        boolean wholeFilename = false;
                        boolean onlyDirectories = false;
                        DirUtil.FilePatterns includeDir = new DirUtil.FilePatterns();
                        DirUtil.FilePatterns excludeDir = new DirUtil.FilePatterns();
                        for (String a : l0) {
                            switch (a) {
                            case "RECURSIVE": recursive = true; break;
                            case "ABSOLUTE": wholeFilename = true; break;
                            case "ONLY_DIRECTORIES": onlyDirectories = true; break;
                            case "MATCH:":
                            case "DONT_MATCH:":
                            case "INCLUDE_DIR:":
                            case "EXCLUDE_DIR:": arg0 = a; break;
                            default:
                                switch (arg0) {
                                // MATCH: and DONT_MATCH: values go to excludeDir, which is used as
                                // the name filter for the listing. INCLUDE_DIR: and EXCLUDE_DIR:
                                // values go to includeDir, which is passed as recurseFiles' first
                                // pattern set. ["MATCH:", "x", "y"] adds two match patterns,
                                // because the selector stays set.
                                case "MATCH:": excludeDir.addMatch(a); break;
                                case "DONT_MATCH:": excludeDir.addDontMatch(a); break;
                                case "INCLUDE_DIR:": includeDir.addMatch(a); break;
                                case "EXCLUDE_DIR:": includeDir.addDontMatch(a); break;
                                default:
                                    // Any unrecognised word becomes the current selector
                                    // while no keyword is selected. A pattern given before any
                                    // keyword is therefore used as a selector, not as a pattern.
                                    arg0 = a;
                                }
                            }
                        }
                        File f = new File(filename);
                        if (f.isDirectory()) {
                            // !(isDir ^ onlyDirs) is true exactly when isDir equals onlyDirs. The
                            // walk therefore keeps only directories when ONLY_DIRECTORIES is set,
                            // and only plain files otherwise.
                            if (recursive) {
                                final boolean onlyDirs = onlyDirectories;
                                final OtsList res = OtsList.create();
                                // prefixLen is the length of the directory name with a separator
                                // added. Stripping it turns "/data/sub/a.txt" under "/data" into
                                // "sub/a.txt".
                                final int prefixLen = DirUtil.filenameAddDirSep(filename).length();
                                final DirUtil.FileDo fileDo = wholeFilename ?
                                                new DirUtil.FileDo() {
                                                    @Override public void preFunc(File file, boolean isDir) {
                                                        if (! (isDir ^ onlyDirs)) {
                                                            res.add(file.getAbsolutePath());
                                                        }
                                                    }
                                                }
                                            : new DirUtil.FileDo() {
                                                    @Override public void preFunc(File file, boolean isDir) {
                                                        if (! (isDir ^ onlyDirs)) {
                                                            res.add(new String(file.getPath().substring(prefixLen)));
                                                        }
                                                    }
                                                }; 
                                // An IOException during the walk is ignored, and the names
                                // collected so far are returned.
                                try {
                                    DirUtil.recurseFiles(f, includeDir.nullIfEmpty(), excludeDir.nullIfEmpty(), null, fileDo);
                                } catch (IOException e) {
                                }
                                return res;
                            } else {
                                if (wholeFilename) {
                                    // kinds is set on the name filter before listing: 2 when only
                                    // directories are wanted, 0 otherwise. DirUtil.FilePatterns
                                    // interprets the value.
                                    excludeDir.kinds = onlyDirectories ? 2 : 0;
                                    final String dirname = DirUtil.filenameAddDirSep(filename);
                                    return OtsVal.emptyOrSingleIfPossible( 
                                            ListUtil.map(
                                                    Arrays.asList(f.list(excludeDir.nullIfEmpty())),
                                                    t -> dirname + t));
                                } else {
                                    excludeDir.kinds = onlyDirectories ? 2 : 0;
                                    return OtsVal.emptyOrSingleIfPossible( 
                                            Arrays.asList(new File(filename).list(excludeDir.nullIfEmpty())) );
                                }
                            }
                        } else {
                            // A path that is not a directory, including a missing one, lists as
                            // empty.
                            return OtsVal.VAL_EMPTY_STR;
                        }
                    }
                });
        OtsMethod.create(otContext, clsString, "FILEEXISTS", clsBool, null, 0,
                new EvalCall.EvalCallXB<String>() {
                    public Boolean callXB(String filename) throws EvalException {
                        return new File(filename).exists();
                    }
                });
        // Without an argument, this answers whether the file is not writable. With a boolean it
        // sets writability to the opposite, so FILEREADONLY(true) makes the file read-only, and it
        // answers whether setWritable succeeded.
        OtsMethod.create(otContext, clsString, "FILEREADONLY", clsBool, clsArray(otRt, "B"), 1,
                new EvalCall.EvalCallXBc1<String, Boolean>() {
                    public Boolean callXBc1(String filename, List<Boolean> l0) throws EvalException {
                        if (l0.isEmpty()) {
                            return ! new File(filename).canWrite();
                        } else {
                            return new File(filename).setWritable(! l0.get(0));
                        }
                    }
                });
        // mkdirs also creates missing parents. It returns false when it created nothing, including
        // when the directory already exists.
        OtsMethod.create(otContext, clsString, "MKDIR", clsBool, null, 0,
                new EvalCall.EvalCallXX<String, Boolean>() {
                    public Boolean callXX(String filename) throws EvalException {
                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.CreateDirectory, filename);
                        return new File(filename).mkdirs();
                    }
                });
        // Both the source and the target need write access. File.renameTo reports failure as
        // false, and whether it can move across file systems depends on the platform.
        OtsMethod.create(otContext, clsString, "FILEMOVE", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXB1<String, String>() {
                    public Boolean callXB1(String arg0, String arg1) throws EvalException {
                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.MoveFile, arg0);
                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.MoveFile, arg1);
                        return new File(arg0).renameTo(new File(arg1));
                    }
                });
        OtsMethod.create(otContext, clsString, "FILEISDIRECTORY", clsBool, null, 0,
                new EvalCall.EvalCallXB<String>() {
                    public Boolean callXB(String filename) throws EvalException {
                        return new File(filename).isDirectory();
                    }
                });
        // Returns the parent path with a trailing separator, or "" for a bare name. "a/b.txt"
        // gives "a" plus the separator, and "b.txt" gives "".
        OtsMethod.create(otContext, clsString, "FILEDIRECTORY", clsString, null, 0,
                new EvalCall.EvalCallXX<String, String>() {
                    public String callXX(String filename) throws EvalException {
                        String parent = new File(filename).getParent();
                        return parent == null ? "" : parent + File.separator;
                    }
                });
        // The optional second argument is a parent directory for the receiver name. Ops: '/'
        // separator, 'd' parent plus separator, 'b' name without its last extension, 's' last
        // extension with its dot, 'e' the same without the dot, 'a' absolute path. For
        // "report.tar.gz", b gives "report.tar", s gives ".gz" and e gives "gz". Unlisted op
        // characters are written as they are.
        OtsMethod.create(otContext, clsString, "FILEFORMATNAME", clsString, clsArray(otRt, "SS"), 1,
                new EvalCall.EvalCallXX1c1<String, String, String, String>(ListAdd.simple()) {
                    public String callXX1c1(String filename, String formatString, List<String> l1) throws EvalException {
                        final File file = l1.isEmpty() ?
                                new File(filename)
                                : new File(l1.get(0), filename);
                        StringUtil.FormatDo formatDo = new StringUtil.FormatDo() {
                            public void func(Appendable appendable, char op, String format) throws IOException {
                                if (op == '/') {
                                    appendable.append(File.separator);
                                } else if (op == 'd') {
                                    appendable.append(file.getParent());
                                    appendable.append(File.separator);
                                } else if (op == 'b') {
                                    String name = file.getName();
                                    // For a name whose only dot comes first, such as ".profile",
                                    // idxDot is 0. 'b' then writes nothing, while 's' writes
                                    // ".profile".
                                    int idxDot = name.lastIndexOf('.');
                                    if (idxDot == -1) {
                                        appendable.append(name);
                                    } else if (idxDot > 0) {
                                        appendable.append(name.substring(0, idxDot));
                                    }
                                } else if (op == 's') {
                                    String name = file.getName();
                                    int idxDot = name.lastIndexOf('.');
                                    if (idxDot != -1) {
                                        appendable.append(name.substring(idxDot));
                                    }
                                } else if (op == 'e') {
                                    String name = file.getName();
                                    // idxDot points one past the last dot, so it is 0 when there
                                    // is no dot and equals the length when the name ends with a
                                    // dot. Neither case writes anything, so "file." has no
                                    // extension.
                                    int idxDot = name.lastIndexOf('.') + 1;
                                    if (idxDot > 0 && idxDot < name.length()) {
                                        appendable.append(name.substring(idxDot));
                                    }
                                } else if (op == 'a') {
                                    appendable.append(file.getAbsolutePath());
                                } else if (op == 'p') {
                                    throw new RuntimeException("FILEFORMATNAME: Flag 'p' not implemeted");
                                } else {
                                    appendable.append(op);
                                }
                            }
                        };
                        // RuntimeExceptions raised while formatting surface as EvalExceptions.
                        try {
                            return StringUtil.strformat(formatString, formatDo);
                        } catch (RuntimeException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // The optional boolean defaults to true. The last recurseFileDelete argument is false only
        // when the script passes false.
        OtsMethod.create(otContext, clsString, "FILEDELETE", clsBool, clsArray(otRt, "B"), 1,
                new EvalCall.EvalCallXXc1<String, Boolean, Boolean>() {
                    public Boolean callXXc1(String arg1, List<Boolean> l0) throws EvalException {
                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.DeleteFile, arg1);
                        return DirUtil.recurseFileDelete(new File(arg1), null, null, ! l0.contains(false));
                    }
                });
        OtsMethod.create(otContext, clsString, "FILECOPY", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXB1<String, String>() {
                    public Boolean callXB1(String arg0, String arg1) throws EvalException {
                        otRt.securityManager.checkReadAccess(OtsSystemFeature.CopyFile, arg0);
                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.CopyFile, arg1);
                        return DirUtil.recurseFileCopy(new File(arg0), new File(arg1), null, null);
                    }
                });
        // lastModified milliseconds divided by TIME_SCALE give seconds since the epoch, the same
        // unit as TIMENOW. A missing file has lastModified 0 and so gives 0.
        OtsMethod.create(otContext, clsString, "FILEDATE", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String filename) throws EvalException {
                        return (int) (new File(filename).lastModified() / TIME_SCALE);
                    }
                });
        // Asks the runtime's tempDir for a temporary file name and returns its absolute path; an
        // IOException becomes an EvalException.
        OtsMethod.create(otContext, clsEvaluator, "FILETEMP", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, String>() {
                    public String callXX(OtsEvaluator rcv) throws EvalException {
                        try {
                            return rcv.otRuntime.tempDir.getTempFilename(rcv.otRuntime).getAbsolutePath();
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // The second argument selects the mode. "list" adds each entry name. "get" extracts all
        // entries into the zip's parent directory, or into each listed directory in turn. "add"
        // builds the archive from the listed files. Any other mode does nothing and gives an empty
        // result. Each file is opened only after the matching access check.
        OtsMethod.create(otContext, clsString, "FILEZIP", clsString, clsArray(otRt, "SS"), 1,
                new EvalCall.EvalCallXcX1c1<String, String, String, String>(ListAdd.simple()) {
                    public void callXcX1c1(String zipFileName, String arg0, List<String> l1, List<String> res) throws EvalException {
                        try {
                            File zipFile = new File(zipFileName);
                            if ("list".equals(arg0)) {
                                otRt.securityManager.checkReadAccess(OtsSystemFeature.ZipFile, zipFile);
                                try (ZipFile Zip = new ZipFile(zipFile)) {
                                    for (ZipEntry e : Collections.list(Zip.entries())) {
                                        res.add(e.getName());
                                    }
                                }
                            } else if ("get".equals(arg0)) {
                                otRt.securityManager.checkReadAccess(OtsSystemFeature.ZipFile, zipFile);
                                try (ZipFile Zip = new ZipFile(zipFile)) {
                                    if (l1.isEmpty()) {
                                        File dir = zipFile.getParentFile();
                                        otRt.securityManager.checkWriteAccess(OtsSystemFeature.ZipFile, dir);
                                        ZipUtil.unzipAllFiles(Zip, dir);
                                    } else {
                                        for (String dir : l1) {
                                            otRt.securityManager.checkWriteAccess(OtsSystemFeature.ZipFile, dir);
                                            ZipUtil.unzipAllFiles(Zip, new File(dir));
                                        }
                                    }
                                }
                            } else if ("add".equals(arg0)) {
                                otRt.securityManager.checkWriteAccess(OtsSystemFeature.ZipFile, zipFileName);
                                // FileOutputStream truncates an existing archive, so "add" writes
                                // a zip holding just the listed files rather than appending to it.
                                ZipOutputStream ZipS = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
                                for (String file : l1) {
                                    otRt.securityManager.checkReadAccess(OtsSystemFeature.ZipFile, file);
                                    ZipUtil.zipAllFiles(ZipS, new File(file));
                                }
                                ZipS.close();
                            }
                        } catch (IOException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // File.length is 0 for a missing file, and the long value is narrowed to int.
        OtsMethod.create(otContext, clsString, "FILESIZE", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String filename) throws EvalException {
                        return (int) (new File(filename).length());
                    }
                });
        // Streams the file through CRC32 in 1 KB blocks and keeps the low 31 bits, so the value is
        // a non-negative int: 0xFFFFFFFF becomes 0x7FFFFFFF. Any IOException, such as a missing
        // file, yields 0, a value a real file can also produce.
        OtsMethod.create(otContext, clsString, "FILECRC", clsInt, null, 0,
                new EvalCall.EvalCallXX<String, Integer>() {
                    public Integer callXX(String filename) throws EvalException {
                        otRt.securityManager.checkReadAccess(OtsSystemFeature.ReadFile, filename);
                        try {
                            FileInputStream stream = new FileInputStream(filename);
                            try {
                                byte[] byteArray = new byte[1024];
                                int length;
                                CRC32 crc = new CRC32();
                                while ((length = stream.read(byteArray)) != -1) {
                                    crc.update(byteArray, 0, length);
                                }
                                return (int) (crc.getValue() & 0x7FFFFFFFL);
                            } finally {
                                stream.close();
                            }
                        } catch (IOException e) {
                            return 0;
                        }
                    }
                });
    }

    /**
     * Stream-style XML output on OtsXmlGen. open binds a file, beginTag, emptyTag, text and endTag
     * emit content, and close finishes. Each call returns the generator result, so scripts can
     * chain.
     */
    private void addXmlGenMethods(OtsContext otContext, final OtsRuntime otRt) {
        // All three arguments are optional lists. Without a filename nothing happens. A DTD is
        // declared only when both the second and third are given, and declareDTD receives the
        // third first and the second after it.
        OtsMethod.create(otContext, clsXmlGen, "open", clsXmlGen, clsArray(otRt, "SSS"), 2,
                new EvalCall.EvalCallXXc3<OtsXmlGen, OtsXmlGen, String, String, String>() {
                    public OtsXmlGen callXXc3(OtsXmlGen xmlGen, List<String> l0, List<String> l1, List<String> l2) throws EvalException {
                        if (! l0.isEmpty()) {
                            String filename = l0.get(0);
                            otRt.securityManager.checkWriteAccess(OtsSystemFeature.XmlGenerator, filename);
                            xmlGen.open(filename);
                            if (! l1.isEmpty()) {
                                if (! l2.isEmpty()) {
                                    xmlGen.declareDTD(l2.get(0), l1.get(0));
                                }
                            }
                        }
                        return xmlGen;
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "close", clsXmlGen, null, 0,
                new EvalCall.EvalCallXX<OtsXmlGen, OtsXmlGen>() {
                    public OtsXmlGen callXX(OtsXmlGen xmlGen) throws EvalException {
                        return xmlGen.close();
                    }
                });
        // The optional lists are forwarded as one or two extra arguments to beginTag, depending on
        // whether the second one is empty.
        OtsMethod.create(otContext, clsXmlGen, "beginTag", clsXmlGen, clsArray(otRt, "SSS"), 2,
                new EvalCall.EvalCallXX1c2<OtsXmlGen, OtsXmlGen, String, String, String>(ListAdd.unique()) {
                    public OtsXmlGen callXX1c2(OtsXmlGen xmlGen, String tagName, List<String> l0, List<String> l1) throws EvalException {
                        return l1.isEmpty() ?
                                    xmlGen.beginTag(tagName, l0)
                                    : xmlGen.beginTag(tagName, l0, l1);
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "emptyTag", clsXmlGen, clsArray(otRt, "SS"), 0,
                new EvalCall.EvalCallXX1c1<OtsXmlGen, OtsXmlGen, String, String>(ListAdd.unique()) {
                    public OtsXmlGen callXX1c1(OtsXmlGen xmlGen, String tagName, List<String> l0) throws EvalException {
                        return xmlGen.emptyTag(tagName,l0);
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "endTag", clsXmlGen, null, 0,
                new EvalCall.EvalCallXX<OtsXmlGen, OtsXmlGen>() {
                    public OtsXmlGen callXX(OtsXmlGen xmlGen) throws EvalException {
                        return xmlGen.endTag();
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "text", clsXmlGen, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsXmlGen, OtsXmlGen, String>(ListAdd.unique()) {
                    public OtsXmlGen callXX1(OtsXmlGen xmlGen, String text) throws EvalException {
                        return xmlGen.text(text);
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "crBecomeLf", clsXmlGen, null, 0,
                new EvalCall.EvalCallXX<OtsXmlGen, OtsXmlGen>() {
                    public OtsXmlGen callXX(OtsXmlGen xmlGen) throws EvalException {
                        return xmlGen.setCrBecomeLf();
                    }
                });
        OtsMethod.create(otContext, clsXmlGen, "formatOption:", clsXmlGen, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsXmlGen, OtsXmlGen, String>(ListAdd.unique()) {
                    public OtsXmlGen callXX1(OtsXmlGen xmlGen, String arg) throws EvalException {
                        throw EvalException.notImplemented("formatOption");
                    }
                });
    }

    private void addOleMethods(final OtsContext otContext, final OtsRuntime otRt) {

        // The return class of GETOLEAUTOMATIONOBJECT is the class given as its first argument, so
        // each call is typed by that class. Compilation fails unless that argument is a class
        // value, carried with kind 2, that inherits from OleAutomationObject.
        OtsReturnType OLE_CLASS_RET_TYPE = new OtsReturnType() {
            public OtsClass deduceReturnType(OtsClass clsRcv, OtsReturnType.ArgInfo[] args) throws CallCompilationException {
                // the first argument must be a class literal inheriting from OleAutomationObject
                if (args[0].kind == 2) {
                    OtsClass cls = (OtsClass) args[0].value;
                    if (cls.isKindOf(clsOle)) {
                        return (OtsClass) args[0].value;
                    } else {
                        throw new CallCompilationException(String.format("Class '%s' should inherit from '%s'", cls.fullName(), clsOle.fullName()));
                    }
                } else {
                    throw new CallCompilationException("CLASS was expected");
                }
            }
        };

        // The object is made by the target class's own classMethods.create with the id string. A
        // null result adds nothing.
        OtsMethod.create(otContext, clsEvaluator, "GETOLEAUTOMATIONOBJECT", OLE_CLASS_RET_TYPE, clsArray(otRt, "CS"), 0,
                new EvalCall.EvalCallXcX2<OtsEvaluator, Object, OtsClass, String>(ListAdd.unique()) {
                    public void callXcX2(OtsEvaluator rcv, OtsClass cls, String otScriptEvalId, List<Object> res) throws EvalException {
                        Object obj = cls.classMethods.create(rcv, cls, otScriptEvalId);
                        if (obj != null) {
                            listFunc.add(res, obj);
                        }
                    }
                });
        OtsMethod.create(otContext, clsOle, "dontRelease", clsOle, null, 0,
                new EvalCall.EvalCallXX<OtsOleObj, OtsOleObj>() {
                    public OtsOleObj callXX(OtsOleObj obj) throws EvalException {
                        return obj.dontRelease();
                    }
                });
        OtsMethod.create(otContext, clsOle, "release", clsOle, null, 0,
                new EvalCall.EvalCallXcX<OtsOleObj, Object>() {
                    public List<Object> callXcX(OtsOleObj obj) throws EvalException {
                        obj.release();
                        return OtsVal.VAL_EMPTY;
                    }
                });
        // Overwrites the object's cls field and returns the new class.
        OtsMethod.create(otContext, clsOle, "class_:", clsCls, clsArray(otRt, "C"), 0,
                new EvalCall.EvalCallXX1<OtsOleObj, OtsClass, OtsClass>(ListAdd.unique()) {
                    public OtsClass callXX1(OtsOleObj obj, OtsClass cls) throws EvalException {
                        obj.cls = cls;
                        return cls;
                    }
                });
    }
    
    private void addListMethods(final OtsContext otContext, final OtsRuntime otRt) {

        // The declared return class is the receiver's static class, so list operations keep the
        // element type. An unknown or Any_ receiver is a compile error.
        OtsReturnType LIST_RET_TYPE = new OtsReturnType() {
            public OtsClass deduceReturnType(OtsClass rcvCls, OtsReturnType.ArgInfo[] args) throws CallCompilationException {
                if (rcvCls == null || rcvCls == clsAny) {
                    throw new CallCompilationException("Unexpected receiver type " + rcvCls);
                } else {
                    return rcvCls;
                }
            }
        };
        // For $ATPUT, the ArgInfo at position 1 must also be a kind of the receiver class. This
        // keeps stored values from changing the declared element type.
        OtsReturnType LIST_RET_AT_TYPE = new OtsReturnType() {
            public OtsClass deduceReturnType(OtsClass rcvCls, OtsReturnType.ArgInfo[] args) throws CallCompilationException {
                if (rcvCls == null || rcvCls == clsAny || ! args[1].node.type.isKindOf(rcvCls)) {
                    throw new CallCompilationException("Unexpected receiver type " + rcvCls);
                } else {
                    return rcvCls;
                }
            }
        };
        
        // [a,b,c] gives [b,c]; lists with fewer than two elements give the empty value.
        OtsMethod.create(otContext, clsAny, "$TAIL", LIST_RET_TYPE, null, 0, new EvalCall.EvalCallListXX<Object, Object>() {
            public List<Object> callListXX(List<Object> lrcv) throws EvalException {
                int rlen = lrcv.size();
                return rlen < 2 ? 
                            OtsVal.VAL_EMPTY 
                            : OtsList.create(lrcv.subList(1, rlen));
            }
        }).applyToSet = true;
        // A list of zero or one element is already its own first element and is returned as is; a
        // longer one gives its first element. $LAST mirrors this with the last element.
        OtsMethod.create(otContext, clsAny, "$FIRST", LIST_RET_TYPE, null, 0, new EvalCall.EvalCallListXX<Object, Object>() {
            public List<Object> callListXX(List<Object> lrcv) throws EvalException {
                int rlen = lrcv.size();
                return rlen < 2 ? 
                            lrcv 
                            : Collections.singletonList(lrcv.get(0));
            }
        }).applyToSet = true;

        OtsMethod.create(otContext, clsAny, "$LAST", LIST_RET_TYPE, null, 0, new EvalCall.EvalCallListXX<Object, Object>() {
            public List<Object> callListXX(List<Object> lrcv) throws EvalException {
                int rlen = lrcv.size();
                return rlen < 2 ?
                            lrcv 
                            : Collections.singletonList(lrcv.get(rlen - 1));
            }
        }).applyToSet = true;

        // Reverses a copy, so the receiver list is untouched: [1,2,3] gives [3,2,1].
        // OtsList.optimListIfNecessary may then convert the copy.
        OtsMethod.create(otContext, clsAny, "$REV", LIST_RET_TYPE, null, 0, new EvalCall.EvalCallListXX<Object, Object>() {
            public List<Object> callListXX(List<Object> lrcv) throws EvalException {
                int rlen = lrcv.size();
                if (rlen < 2) {
                    return lrcv;
                } else {
                    List<Object> lres = new ArrayList<Object>(lrcv);
                    Collections.reverse(lres);
                    return OtsList.optimListIfNecessary(lres);
                }
            }
        }).applyToSet = true;

        // Each $-name here is registered twice: on clsAny with the SIMPLE policy, and on clsObj
        // with the UNIQUE one. $ATPUT on clsObj also requires entity values ("IO") instead of any
        // ("IX").
        OtsMethod.create(otContext, clsAny, "$AT", LIST_RET_TYPE, clsArray(otRt, "I"), 0, new EvalListAt(ListAdd.SIMPLE)).applyToSet = true;
        OtsMethod.create(otContext, clsObj, "$AT", LIST_RET_TYPE, clsArray(otRt, "I"), 0, new EvalListAt(ListAdd.UNIQUE)).applyToSet = true;

        OtsMethod.create(otContext, clsAny, "$ATPUT", LIST_RET_AT_TYPE, clsArray(otRt, "IX"), 0, new EvalListAtPut(ListAdd.SIMPLE)).applyToSet = true;
        OtsMethod.create(otContext, clsObj, "$ATPUT", LIST_RET_AT_TYPE, clsArray(otRt, "IO"), 0, new EvalListAtPut(ListAdd.UNIQUE)).applyToSet = true;

        OtsMethod.create(otContext, clsAny, "$SUB", LIST_RET_TYPE, clsArray(otRt, "II"), 0, new EvalListSub(ListAdd.SIMPLE)).applyToSet = true;
        OtsMethod.create(otContext, clsObj, "$SUB", LIST_RET_TYPE, clsArray(otRt, "II"), 0, new EvalListSub(ListAdd.UNIQUE)).applyToSet = true;

        // For each searched element this gives its 1-based position, or 0 when absent. With
        // [a,b,c] searched for [c,x] the result is [3,0]. An empty receiver or search list gives
        // the empty integer list.
        OtsMethod.create(otContext, clsObj, "$INDEX", clsInt, clsArray(otRt, "O"), 0,
                new EvalCall.EvalCallListXX1<Object, Integer, Object>() {
                    public List<Integer> callListXX1(List<Object> ldata, List<Object> subdata) throws EvalException {
                        if (ldata.size() == 0 || subdata.isEmpty()) {
                            return OtsVal.VAL_EMPTY_INT;
                        }
                        List<Integer> res = new ArrayList<Integer>(subdata.size());
                        for (Object o : subdata) {
                            res.add(ldata.indexOf(o) + 1);
                        }
                        return OtsVal.emptyOrSingleIfPossible(res);
                    }
                }).applyToSet = true;
        // $SOME, $NO and $CNT look only at the list size, so they work for any element class; $CNT
        // of an empty list is [0].
        OtsMethod.create(otContext, clsAny, "$SOME", clsBool, null, 0,
                new EvalCall.EvalCallListXX<Object, Boolean>() {
                    public List<Boolean> callListXX(List<Object> lrcv) throws EvalException {
                        return OtsVal.singleBoolVal(! lrcv.isEmpty());
                    }
                }).applyToSet = true;
        OtsMethod.create(otContext, clsAny, "$NO", clsBool, null, 0,
                new EvalCall.EvalCallListXX<Object, Boolean>() {
                    public List<Boolean> callListXX(List<Object> lrcv) throws EvalException {
                        return OtsVal.singleBoolVal(lrcv.isEmpty());
                    }
                }).applyToSet = true;
        OtsMethod.create(otContext, clsAny, "$CNT", clsInt, null, 0,
                new EvalCall.EvalCallListXX<Object, Integer>() {
                    public List<Integer> callListXX(List<Object> lrcv) throws EvalException {
                        return Collections.singletonList(lrcv.size());
                    }
                }).applyToSet = true;


    }
    /**
     * Reflection for scripts: classes, methods (ClassMember_) and packages expose names, labels,
     * locations, hierarchy and members. The name-based package and class lookups turn not-found
     * into an empty result, while featureNamed raises.
     */
    private void addMetaMethods(final OtsContext otContext, final OtsRuntime otRt) {

        OtsMethod.create(otContext, clsObj, "class_", clsCls, null, 0,
                new EvalCall.EvalCallEXX<Object, OtsClass>() {
                    public OtsClass callEXX(OtsEvaluator rcv, Object obj) throws EvalException {
                        return rcv.otRuntime.getClassOf(obj);
                    }
                });
        // Creates an instance through the class's own classMethods.create, passing the id string.
        // That is how the Dictionary, XmlNode and XmlGenerator create methods above are reached
        // from scripts.
        OtsMethod.create(otContext, clsCls, "new", clsCls, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallEXX1<OtsClass, Object, String>(ListAdd.UNIQUE) {
                    public Object callEXX1(OtsEvaluator rcv, OtsClass cls, String otScriptEvalId) throws EvalException {
                        return cls.classMethods.create(rcv, cls, otScriptEvalId);
                    }
                });
        OtsMethod.create(otContext, clsCls, "name", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsClass, String>() {
                    public String callXX(OtsClass cls) throws EvalException {
                        return cls.name;
                    }
                });
        OtsMethod.create(otContext, clsCls, "fullName", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsClass, String>() {
                    public String callXX(OtsClass cls) throws EvalException {
                        return cls.fullName();
                    }
                });
        OtsMethod.create(otContext, clsCls, "package", clsPkg, null, 0,
                new EvalCall.EvalCallXX<OtsClass, OtsPackage>() {
                    public OtsPackage callXX(OtsClass cls) throws EvalException {
                        return cls.packageOwner;
                    }
                });
        // A label is evaluated against the current evaluator through getValue. A class without a
        // label gives an empty result.
        OtsMethod.create(otContext, clsCls, "label", clsString, null, 0,
                new EvalCall.EvalCallEXcX<OtsClass, String>() {
                    public List<String> callEXcX(OtsEvaluator rcv, OtsClass cls) throws EvalException {
                        return OtsVal.emptyOrSingleVal(cls.label == null ? null : cls.label.getValue(rcv));
                    }
                });
        OtsMethod.create(otContext, clsCls, "location", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsClass, String>() {
                    public List<String> callXcX(OtsClass cls) throws EvalException {
                        return OtsVal.emptyOrSingleVal( cls.location );
                    }
                });
        OtsMethod.create(otContext, clsCls, "superclasses", clsCls, null, 0,
                new EvalCall.EvalCallXcX<OtsClass, OtsClass>() {
                    public List<OtsClass> callXcX(OtsClass cls) throws EvalException {
                        return OtsVal.emptyOrSingleIfPossible(cls.superClss);
                    }
                });
        // For classes only the option name "doc" is recognised; any other name answers false.
        OtsMethod.create(otContext, clsCls, "includesOption", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsClass, Boolean, String>(ListAdd.simple()) {
                    public Boolean callXX1(OtsClass rcv, String optName) throws EvalException {
                        if ("doc".equals(optName)) {
                            return rcv.clsGetOption(OtsMethod.OPT_DOC);
                        } else {
                            return false;
                        }
                    }
                });
        OtsMethod.create(otContext, clsCls, "subclasses", clsCls, null, 0,
                new EvalCall.EvalCallXcX<OtsClass, OtsClass>() {
                    public List<OtsClass> callXcX(OtsClass cls) throws EvalException {
                        return OtsVal.listCopy(cls.subClss);
                    }
                });
        OtsMethod.create(otContext, clsCls, "inheritsFrom", clsBool, clsArray(otRt, "C"), 0,
                new EvalCall.EvalCallXB1<OtsClass, OtsClass>(){
                    public Boolean callXB1(OtsClass rcv, OtsClass cls) throws EvalException {
                        return rcv.isKindOf(cls);
                    }
                });
        // getAllMethods fills a LinkedHashMap keyed by method name, so each name appears once and
        // insertion order is kept. An unloaded class raises an EvalException.
        OtsMethod.create(otContext, clsCls, "features", clsMeth, null, 0,
                new EvalCall.EvalCallXcX<OtsClass, OtsMethod>() {
                    public List<OtsMethod> callXcX(OtsClass rcv) throws EvalException {
                        try {
                            return OtsVal.listCopy(rcv.getAllMethods(new LinkedHashMap<String, OtsMethod>()).values());
                        } catch (UnloadedException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        OtsMethod.create(otContext, clsCls, "localFeatures", clsMeth, null, 0,
                new EvalCall.EvalCallXcX<OtsClass, OtsMethod>() {
                    public List<OtsMethod> callXcX(OtsClass rcv) throws EvalException {
                        try {
                            return OtsVal.listCopy(rcv.getLocalMethods());
                        } catch (UnloadedException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // Unlike the package and class lookups, a missing method raises an EvalException instead
        // of giving an empty result.
        OtsMethod.create(otContext, clsCls, "featureNamed", clsMeth, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsClass, OtsMethod, String>(ListAdd.unique()) {
                    public OtsMethod callXX1(OtsClass rcv, String methName) throws EvalException {
                        try {
                            return rcv.findMethodNamed(methName, true);
                        } catch (MethodNotFound | UnloadedException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        OtsMethod.create(otContext, clsMeth, "receiverClass", clsCls, null, 0,
                new EvalCall.EvalCallXX<OtsMethod, OtsClass>() {
                    public OtsClass callXX(OtsMethod rcv) throws EvalException {
                        return rcv.implCls;
                    }
                });
        // Return types that are OtsReturnType objects, such as LIST_RET_TYPE above, are not
        // classes, so for them the result is empty.
        OtsMethod.create(otContext, clsMeth, "returnClass", clsCls, null, 0,
                new EvalCall.EvalCallXcX<OtsMethod, OtsClass>() {
                    public List<OtsClass> callXcX(OtsMethod rcv) throws EvalException {
                        try {
                            OtsReturnType ret = rcv.getRet(true);
                            return ret instanceof OtsClass ?
                                        Collections.singletonList((OtsClass) ret)
                                        : Collections.emptyList();
                        } catch (CompileException|UnloadedException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        OtsMethod.create(otContext, clsMeth, "argumentClasses", clsCls, null, 0,
                new EvalCall.EvalCallXcX<OtsMethod, OtsClass>() {
                    public List<OtsClass> callXcX(OtsMethod rcv) throws EvalException {
                        return Arrays.asList(rcv.args);
                    }
                });
        OtsMethod.create(otContext, clsMeth, "name", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsMethod, String>() {
                    public String callXX(OtsMethod rcv) throws EvalException {
                        return rcv.name;
                    }
                });
        OtsMethod.create(otContext, clsMeth, "label", clsString, null, 0,
                new EvalCall.EvalCallEXcX<OtsMethod, String>() {
                    public List<String> callEXcX(OtsEvaluator rcv, OtsMethod rcvObj) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcvObj.label == null ? null : rcvObj.label.getValue(rcv));
                    }
                });
        OtsMethod.create(otContext, clsMeth, "location", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsMethod, String>() {
                    public List<String> callXcX(OtsMethod rcvObj) throws EvalException {
                        return OtsVal.emptyOrSingleVal(rcvObj.location);
                    }
                });
        OtsMethod.create(otContext, clsMeth, "isRule", clsBool, null, 0,
                new EvalCall.EvalCallXB<OtsMethod>() {
                    public Boolean callXB(OtsMethod rcv) throws EvalException {
                        return rcv.isRule;
                    }
                });
        OtsMethod.create(otContext, clsMeth, "numberOfOptionalArguments", clsInt, null, 0,
                new EvalCall.EvalCallXX<OtsMethod, Integer>() {
                    public Integer callXX(OtsMethod rcv) throws EvalException {
                        return rcv.nbOptArgs;
                    }
                });
        // For methods, "doc" and "mult" map to OPT_DOC and OPT_MULT; any other name answers false.
        OtsMethod.create(otContext, clsMeth, "includesOption", clsBool, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<OtsMethod, Boolean, String>(ListAdd.simple()) {
                    public Boolean callXX1(OtsMethod rcv, String optName) throws EvalException {
                        if ("doc".equals(optName)) {
                            return rcv.methGetOption(OtsMethod.OPT_DOC);
                        }
                        if ("mult".equals(optName)) {
                            return rcv.methGetOption(OtsMethod.OPT_MULT);
                        }
                        return false;
                    }
                });
        OtsMethod.create(otContext, clsPkg, "name", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsPackage, String>() {
                    public String callXX(OtsPackage pkg) throws EvalException {
                        return pkg.name;
                    }
                });
        OtsMethod.create(otContext, clsPkg, "fullName", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsPackage, String>() {
                    public String callXX(OtsPackage pkg) throws EvalException {
                        return pkg.fullName();
                    }
                });
        OtsMethod.create(otContext, clsPkg, "classes", clsCls, null, 0,
                new EvalCall.EvalCallXcX<OtsPackage, OtsClass>() {
                    public List<OtsClass> callXcX(OtsPackage rcv) throws EvalException {
                        return OtsVal.listCopy(rcv.classes);
                    }
                });
        // The evaluator variant searches from the runtime, and packageNamed searches below the
        // receiver package. Not found gives an empty result in both.
        OtsMethod.create(otContext, clsEvaluator, "packageNamed_", clsPkg, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsEvaluator, OtsPackage, String>(ListAdd.unique()) {
                    public void callXcX1(OtsEvaluator rcv, String pkgName, List<OtsPackage> res) throws EvalException {
                        try {
                            listFunc.add(res, rcv.otRuntime.findChildPackageNamed(pkgName));
                        } catch (PackageNotFound e) {
                        }
                    }
                });
        OtsMethod.create(otContext, clsPkg, "packageNamed", clsPkg, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsPackage, OtsPackage, String>(ListAdd.unique()) {
                    public void callXcX1(OtsPackage rcv, String pkgName, List<OtsPackage> res) throws EvalException {
                        try {
                            res.add(rcv.findChildPackageNamed(pkgName));
                        } catch (PackageNotFound e) {
                        }
                    }
                });
        // The dotted class name is split and resolved from the evaluator's default package;
        // classNamed resolves it from the receiver package instead.
        OtsMethod.create(otContext, clsEvaluator, "classNamed_", clsCls, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsEvaluator, OtsClass, String>(ListAdd.unique()) {
                    public void callXcX1(OtsEvaluator rcv, String clsName, List<OtsClass> res) throws EvalException {
                        try {
                            res.add(rcv.defPkg.findClassNamed(rcv.otRuntime, OtsUtil.splitId(clsName)));
                        } catch (PackageNotFound | ClassNotFound e) {
                        }
                    }
                });
        OtsMethod.create(otContext, clsPkg, "classNamed", clsCls, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallEXcX1<OtsPackage, OtsClass, String>(ListAdd.unique()) {
                    public void callEXcX1(OtsEvaluator rcv, OtsPackage pkg, String clsName, List<OtsClass> res) throws EvalException {
                        try {
                            res.add(pkg.findClassNamed(rcv.otRuntime, OtsUtil.splitId(clsName)));
                        } catch (PackageNotFound | ClassNotFound e) {
                        }
                    }
                });

    }
    
    private void addSysMethods(final OtsContext otContext, final OtsRuntime otRt) {
        // Returns the shared singleton list held on corePkg, so no list is built on each call.
        OtsMethod.create(otContext, clsEvaluator, "WIN", clsBool, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, Boolean>() {
                    public List<Boolean> callXcX(OtsEvaluator rcv) throws EvalException {
                        return rcv.otRuntime.corePkg.otsIsWin;
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "UNIX", clsBool, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, Boolean>() {
                    public List<Boolean> callXcX(OtsEvaluator rcv) throws EvalException {
                        return rcv.otRuntime.corePkg.otsIsUnix;
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "DIRSEP", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, String>() {
                    public List<String> callXcX(OtsEvaluator rcv) throws EvalException {
                        return OtsVal.VAL_DIRSEP_STR;
                    }
                });
        // Returns the evaluator's sysArgs as a fixed-size list view, after the SysArgs access
        // check.
        OtsMethod.create(otContext, clsEvaluator, "SYSARGS", clsString, null, 0,
                new EvalCall.EvalCallXcX<OtsEvaluator, String>() {
                    public List<String> callXcX(OtsEvaluator rcv) throws EvalException {
                        otRt.securityManager.checkAccess(OtsSystemFeature.SysArgs);
                        return Arrays.asList(rcv.sysArgs);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "SYSGETLOGIN", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, String>() {
                    public String callXX(OtsEvaluator rcv) throws EvalException {
                        otRt.securityManager.checkAccess(OtsSystemFeature.SysGetLogin);
                        // Reads the JVM system property "user.name" after the SysGetLogin access
                        // check.
                        return System.getProperty("user.name");
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "NEWGUID", clsString, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, String>() {
                    public String callXX(OtsEvaluator rcv) throws EvalException {
                        // UUID.randomUUID gives a random UUID in its 36-character text form.
                        return UUID.randomUUID().toString();
                    }
                });
        // Runs the command through rcv.sys and adds nothing to res, so the script value is always
        // empty. SYSW below waits unless false is passed, and returns sysw's string.
        OtsMethod.create(otContext, clsEvaluator, "SYS", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsEvaluator, String, String>(ListAdd.simple()) {
                    public void callXcX1(OtsEvaluator rcv, String cmd, List<String> res) throws EvalException {
                        rcv.sys(cmd);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "SYSW", clsString, clsArray(otRt, "SB"), 1,
                new EvalCall.EvalCallXX1c1<OtsEvaluator, String, String, Boolean>(ListAdd.simple()) {
                    public String callXX1c1(OtsEvaluator rcv, String cmd, List<Boolean> l1) throws EvalException {
                        return rcv.sysw(cmd, ! l1.contains(false));
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "TIMENOW", clsInt, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, Integer>() {
                    public Integer callXX(OtsEvaluator rcv) throws EvalException {
                        // Seconds since the epoch narrowed to int, the same unit as FILEDATE and
                        // STRTOTIME.
                        return (int) (System.currentTimeMillis() / TIME_SCALE);
                    }
                });
        // Formats a time in seconds using letter ops handled by the callback below. The calendar
        // is in the default time zone and locale.
        OtsMethod.create(otContext, clsInt, "TIMETOSTR", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXX1<Integer, String, String>(ListAdd.simple()) {
                    public String callXX1(final Integer arg0, String format) throws EvalException {
                        final Calendar cal = Calendar.getInstance();
                        // The cast to long comes before the multiplication. 1,700,000,000 seconds
                        // times 1000 would exceed the int range, while in long it gives the
                        // correct millisecond value.
                        cal.setTimeInMillis(((long) arg0.intValue()) * TIME_SCALE);
                        return StringUtil.strformat(format, new StringUtil.FormatDo() {
                            // Calendar.HOUR runs 0..11, so 0 is shown as 12, and midnight and noon
                            // both print as 12.
                            int twelveHourClock(int h) {
                                return h == 0 ? 12 : h;
                            }
                            void format2D(Appendable out, int n) {
                                new Formatter(out).format("%02d", n).flush();
                            }
                            @Override public void func(Appendable out, char op, String format) throws IOException {
                                // Ops: Y year, y two-digit year, N/n month padded or plain, M/m
                                // month names, D/d day, J/j/K weekday names, H/I 24-hour, h/i
                                // 12-hour, U/u minutes, S/s seconds, A/a AM/PM; unknown ops print
                                // nothing. Calendar months count from 0 and weekdays from 1, hence
                                // the +1 and -1 adjustments before the DateLiterals lookups.
                                switch (op) {
                                case 'Y': out.append(Integer.toString(cal.get(Calendar.YEAR))); break;
                                case 'y': format2D(out, cal.get(Calendar.YEAR) % 100); break;
                                case 'N': format2D(out, cal.get(Calendar.MONTH) + 1); break;
                                case 'n': out.append(Integer.toString(cal.get(Calendar.MONTH) + 1)); break;
                                case 'M': out.append( DateLiterals.monthLong(cal.get(Calendar.MONTH))); break;
                                case 'm': out.append( DateLiterals.monthShort(cal.get(Calendar.MONTH))); break;
                                case 'D': format2D(out, cal.get(Calendar.DAY_OF_MONTH)); break;
                                case 'd': out.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH))); break;
                                case 'J': out.append( DateLiterals.dayLong(cal.get(Calendar.DAY_OF_WEEK) - 1)); break;
                                case 'j': out.append( DateLiterals.dayShort(cal.get(Calendar.DAY_OF_WEEK) - 1)); break;
                                case 'K': out.append( DateLiterals.dayVeryShort(cal.get(Calendar.DAY_OF_WEEK) - 1)); break;
                                case 'H': out.append(Integer.toString(cal.get(Calendar.HOUR_OF_DAY))); break;
                                case 'I': format2D(out, cal.get(Calendar.HOUR_OF_DAY)); break;
                                case 'h': out.append(Integer.toString(twelveHourClock(cal.get(Calendar.HOUR)))); break;
                                case 'i': format2D(out, twelveHourClock(cal.get(Calendar.HOUR))); break;
                                case 'U': format2D(out, cal.get(Calendar.MINUTE)); break;
                                case 'u': out.append(Integer.toString(cal.get(Calendar.MINUTE))); break;
                                case 'S': format2D(out, cal.get(Calendar.SECOND)); break;
                                case 's': out.append(Integer.toString(cal.get(Calendar.SECOND))); break;
                                case 'A': out.append(cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"); break;
                                case 'a': out.append(cal.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm"); break;
                                case 'Z':
                                case 'z':
                                    // GMT offset
                                    int mnOffs = cal.getTimeZone().getOffset(System.currentTimeMillis()) / 1000 / 60; 
                                    out.append(String.format(Locale.ROOT, op == 'Z' ? "%c%02d%02d" : "GMT%c%02d:%02d", (mnOffs < 0 ? '-' : '+'), Math.abs(mnOffs) / 60, Math.abs(mnOffs) % 60));
                                    break;
                                }
                            }
                        });
                    }
                });
        // Parses s with the same op letters as TIMETOSTR, starting from the current time. Fields
        // absent from the format keep today's values, milliseconds included. Calendar is lenient
        // by default, so out-of-range numbers roll into the next field. A read failure adds
        // nothing.
        OtsMethod.create(otContext, clsString, "STRTOTIME", clsInt, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<String, Integer, String>(ListAdd.simple()) {
                    public void callXcX1(String s, String format, final List<Integer> res) throws EvalException {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        StringUtil.UnFormatDo unFormatDo = new StringUtil.UnFormatDo() {
                            // Inverse of the TIMETOSTR mapping: 12 becomes 0 for Calendar.HOUR, so
                            // "12" with PM gives noon.
                            int twelveHourClock(int h) {
                                return h == 12 ? 0 : h;
                            }
                            @Override public void func(Reader reader, char op) throws IOException {
                                switch (op) {
                                case 'Y': cal.set(Calendar.YEAR, ScanUtil.readInt(reader, 4, 0)); break;
                                // Two-digit years pivot at 70: "05" becomes 2005 and "85" becomes
                                // 1985.
                                case 'y': int yr = ScanUtil.readInt(reader, 2, 0); cal.set(Calendar.YEAR, yr < 70 ? yr + 2000 : yr + 1900); break;
                                case 'N':
                                case 'n': cal.set(Calendar.MONTH, ScanUtil.readInt(reader, 2, 1) - 1); break;
                                case 'M': cal.set(Calendar.MONTH, ScanUtil.readMatchSymbol(reader, DateLiterals.MONTHS_LONG, true, 0)); break;
                                case 'm': cal.set(Calendar.MONTH, ScanUtil.readMatchSymbol(reader, DateLiterals.MONTHS_SHORT, true, 0)); break;
                                case 'D':
                                case 'd': cal.set(Calendar.DAY_OF_MONTH, ScanUtil.readInt(reader, 2, 1)); break;
                                case 'J': cal.set(Calendar.DAY_OF_WEEK, ScanUtil.readMatchSymbol(reader, DateLiterals.DAYS_LONG, true, 0) + 1); break;
                                case 'j': cal.set(Calendar.DAY_OF_WEEK, ScanUtil.readMatchSymbol(reader, DateLiterals.DAYS_SHORT, true, 0) + 1); break;
                                case 'K': cal.set(Calendar.DAY_OF_WEEK, ScanUtil.readMatchSymbol(reader, DateLiterals.DAYS_VERYSHORT, true, 0) + 1); break;
                                case 'H':
                                case 'I': cal.set(Calendar.HOUR_OF_DAY, ScanUtil.readInt(reader, 2, 0)); break;
                                case 'h':
                                case 'i': cal.set(Calendar.HOUR, twelveHourClock(ScanUtil.readInt(reader, 2, 0))); break;
                                case 'U':
                                case 'u': cal.set(Calendar.MINUTE, ScanUtil.readInt(reader, 2, 0)); break;
                                case 'S':
                                case 's': cal.set(Calendar.SECOND, ScanUtil.readInt(reader, 2, 0)); break;
                                case 'A':
                                case 'a': cal.set(Calendar.AM_PM, ScanUtil.readMatchSymbol( reader, new String[] { "AM", "PM" }, true, 0)); break;
                                }
                            } 
                        };
                        try {
                            StringUtil.strunformat(s, format, unFormatDo);
                            res.add((int) (cal.getTimeInMillis() / TIME_SCALE));
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "CLOCKDIFF", clsInt, null, 0,
                new EvalCall.EvalCallXX<OtsEvaluator, Integer>() {
                    public Integer callXX(OtsEvaluator rcv) throws EvalException {
                        return rcv.clockdiff();
                    }
                });
        // Sleeps for the receiver's number of milliseconds and returns it. A negative value throws
        // IllegalArgumentException from Thread.sleep, and an interruption becomes an
        // EvalException.
        OtsMethod.create(otContext, clsInt, "SLEEP", clsInt, null, 0,
                new EvalCall.EvalCallXX<Integer, Integer>() {
                    public Integer callXX(Integer i) throws EvalException {
                        try {
                            Thread.sleep(i);
                            return i;
                        } catch (InterruptedException e) {
                            throw new EvalException(e);
                        }
                    }
                });
        // The last given value wins. With no value, null is passed to setEnv and the result is
        // empty.
        OtsMethod.create(otContext, clsEvaluator, "SETENV", clsString, clsArray(otRt, "SS"), 0,
                new EvalCall.EvalCallXcX1c1<OtsEvaluator, String, String, String>(ListAdd.simple()) {
                    public void callXcX1c1(OtsEvaluator rcv, String varname, List<String> l1, List<String> res) throws EvalException {
                        String value = l1.isEmpty() ?
                                null
                                : l1.get(l1.size() - 1);
                        rcv.otRuntime.setEnv(varname, value);
                        ListUtil.addIfNotNull(res, value);
                    }
                });
        OtsMethod.create(otContext, clsEvaluator, "GETENV", clsString, clsArray(otRt, "S"), 0,
                new EvalCall.EvalCallXcX1<OtsEvaluator, String, String>(ListAdd.simple()) {
                    public void callXcX1(OtsEvaluator rcv, String varname, List<String> res) throws EvalException {
                        ListUtil.addIfNotNull(res, rcv.otRuntime.getEnv(varname));
                    }
                });
    }

    private void addSocketMethods(final OtsContext otContext, final OtsRuntime otRt) {

        // Probes ports upward from begPort by binding and immediately closing a ServerSocket, and
        // returns the first port that binds. The loop ends only on success, or once the port
        // leaves the valid range, where ServerSocket throws IllegalArgumentException, which this
        // catch does not handle.
        OtsMethod.create(otContext, clsEvaluator, "SOCKETFREEPORT", clsInt, clsArray(otRt, "I"), 0,
                new EvalCall.EvalCallXX1<OtsEvaluator, Integer, Integer>(ListAdd.simple()) {
                    public Integer callXX1(OtsEvaluator rcv, Integer begPort) throws EvalException {
                        otRt.securityManager.checkAccess(OtsSystemFeature.Socket);
                        while (true) {
                            try {
                                ServerSocket socket = new ServerSocket(begPort);
                                socket.close();
                                return begPort;
                            } catch (IOException e) {
                                begPort++;
                            }
                        }
                    }
                });
        // Blocks until one client connects to the port, closes the listening socket through
        // try-with-resources, and answers true. A bind or accept failure answers false.
        OtsMethod.create(otContext, clsEvaluator, "SOCKETWAIT", clsBool, clsArray(otRt, "I"), 0,
                new EvalCall.EvalCallXB1<OtsEvaluator, Integer>() {
                    public Boolean callXB1(OtsEvaluator rcv, Integer port) throws EvalException {
                        otRt.securityManager.checkAccess(OtsSystemFeature.Socket);
                        try {
                            try (ServerSocket socket = new ServerSocket(port);) {
                                socket.accept();
                                return true;
                            }
                        } catch (IOException e) {
                            return false;
                        }
                    }
                });
        // Sends the text encoded as ISO-8859-1, then reads the reply with appendAllFromReader
        // through an InputStreamReader in the platform default charset. The reply is returned as
        // one string. Any IOException, including a refused connection, leaves the result empty.
        OtsMethod.create(otContext, clsEvaluator, "SOCKETREQUEST", clsString, clsArray(otRt, "SIS"), 0,
                new EvalCall.EvalCallXcX3<OtsEvaluator, String, String, Integer, String>(ListAdd.simple()) {
                    public void callXcX3(OtsEvaluator rcv, String hostName, Integer port, String text, List<String> res) throws EvalException {
                        try {
                                otRt.securityManager.checkAccess(OtsSystemFeature.Socket);
                                InetAddress addr = NetUtil.getInetAddress(hostName);
                                Socket socket = new Socket(addr, port);
                                OutputStream out = socket.getOutputStream();
                                out.write(text.getBytes("ISO-8859-1"));
                                out.flush();
                                StringBuilder sb = new StringBuilder();
                                StreamUtil.appendAllFromReader(new InputStreamReader(socket.getInputStream()), sb);
                                socket.close();
                                res.add(sb.toString());
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                });
        // Same sending steps as SOCKETREQUEST without reading a reply. It answers true when the
        // write and close succeed, and false on any IOException.
        OtsMethod.create(otContext, clsEvaluator, "SOCKETSEND", clsBool, clsArray(otRt, "SIS"), 0,
                new EvalCall.EvalCallXB3<OtsEvaluator, String, Integer, String>() {
                    public Boolean callXB3(OtsEvaluator rcv, String hostName, Integer port, String text) throws EvalException {
                        try {
                                otRt.securityManager.checkAccess(OtsSystemFeature.Socket);
                                InetAddress addr = NetUtil.getInetAddress(hostName);
                                Socket socket = new Socket(addr, port);
                                OutputStream out = socket.getOutputStream();
                                out.write(text.getBytes("ISO-8859-1"));
                                out.flush();
                                socket.close();
                                return true;
                        } catch (IOException e) {
                            return false;
                        }
                    }
                });
    }

    /**
     * Runs once, after every class field exists. Each helper calls clsArray, whose "O{...}"
     * signatures need the named class to be resolvable by then.
     */
    private void addDefinitions(final OtsContext otContext, final OtsRuntime otRt) {

        addObjectMethods(otContext, otRt);
        addMetaMethods(otContext, otRt);

        addListMethods(otContext, otRt);

        addIntegerMethods(otContext, otRt);
        addRealMethods(otContext, otRt);
        addBooleanMethods(otContext, otRt);
        addStringMethods(otContext, otRt);

        addEvaluatorMethods(otContext, otRt);
        addSysMethods(otContext, otRt);
        addStreamMethods(otContext, otRt);
        addFileMethods(otContext, otRt);

        addXmlGenMethods(otContext, otRt);

        addOleMethods(otContext, otRt);

        addSocketMethods(otContext, otRt);

        addDictionaryMethods( otContext, otRt);

        addXmlNodeMethods( otContext, otRt);

        addGuiMethods( otContext, otRt);
    }
    
    private void addObjectMethods(final OtsContext otContext, final OtsRuntime otRt) {
        
        // Typed as the receiver's static class, so DESTROY and clone keep the caller's class; an
        // unknown or Any_ receiver is a compile error.
        OtsReturnType OBJ_RET_TYPE = new OtsReturnType() {
            public OtsClass deduceReturnType(OtsClass rcv, OtsReturnType.ArgInfo[] args) throws CallCompilationException {
                if (rcv == null || rcv == clsAny) {
                    throw new CallCompilationException("Unexpected receiver type " + rcv);
                } else {
                    return rcv;
                }
            }
        };

        // Dynamic dispatch by name on the receiver's runtime class. Each looked-up method is
        // called with exactly as many of the remaining seven argument lists as it declares, so a
        // two-argument method receives lArgs[1] and lArgs[2]. One that needs more than are
        // available raises an EvalException. The results of all calls are merged with
        // listAddAllUnique.
        OtsMethod.create(otContext, clsObj, "call", clsObj, clsArray(otRt, "OOOOOOOO"), 7, new EvalCall() {
            protected List<Object> call(OtsEvaluator rcv, Object rcvObj, List<Object>[] lArgs) throws EvalException {
                final OtsRuntime otRt = rcv.otRuntime;
                final List<Object> res = new ArrayList<Object>();
                // first argument: method name(s), the remaining ones are passed to each method
                for (String mn : OtsCast.stringList(lArgs[0])) {
                    final OtsClass realCls = otRt.getClassOf(rcvObj);
                    final OtsMethod realMeth = realCls.getMethodNamed(mn);
                    // lArgs.length - 1 is the number of argument lists available after the name
                    // list.
                    if (lArgs.length - 1 < realMeth.args.length) {
                        throw new EvalException(String.format("Method %s.%s has more than %d arguments", realCls.name, realMeth.name, lArgs.length - 1));
                    } else {
                        ListAdd.listAddAllUnique(res, realMeth.getCallNode().callStack(realMeth, rcv, rcvObj, Arrays.copyOfRange(lArgs, 1, 1 + realMeth.args.length)));
                    }
                }
                return OtsVal.emptyOrSingleIfPossible(res);
            }
        });
        
        // Parses the source under the name "<otscriptEval>", then compiles its top-level code
        // against the receiver's class using the caller's context and default package. Each
        // compiled call runs on a new evaluator from rcv.newEvaluator(), with the receiver object
        // and no arguments, and all results are collected. Parse and compile errors become
        // EvalExceptions.
        OtsMethod.create(otContext, clsObj, "otscriptEval", clsObj, clsArray(otRt, "S"), 0, new EvalCall.EvalCallEXcX1<Object, Object, String>(ListAdd.UNIQUE) {
            @Override public void callEXcX1(OtsEvaluator rcv, Object rcvObj, String otScriptSrc, List<Object> res) throws EvalException {
                try {
                    final OtsEvaluator rcv2 = rcv.newEvaluator();
                    OTCompilationUnit cu = OTCompiler.parseString(otScriptSrc, "<otscriptEval>", System.currentTimeMillis());
                    List<? extends EvalCall> methods = UnitCompiler.topLevelCompile(
                            rcv.otContext, rcv.defPkg, rcv.otRuntime.getClassOf(rcvObj), cu, "<otscriptEval>", true);
                    for (EvalCall m : methods) {
                        res.addAll(m.callStack(null, rcv2, rcvObj, EvalCall.EMPTY_ARGS));
                    }
                } catch (OtsParseException e) {
                    throw new EvalException(e);
                } catch (CompileException e) {
                    throw new EvalException(e);
                }
            }
        });

        // Same steps as otscriptEval, reading the script from a file and naming the unit after its
        // path. A path that does not exist gives an empty result without an error.
        OtsMethod.create(otContext, clsObj, "otscriptEvalFile", clsObj, clsArray(otRt, "S"), 0, new EvalCall.EvalCallEXcX1<Object, Object, String>(ListAdd.UNIQUE) {
            @Override public void callEXcX1(OtsEvaluator rcv, Object rcvObj, String pathName, List<Object> res) throws EvalException {
                final File otScriptFile = new File(pathName);
                if (otScriptFile.exists()) {
                    try {
                        final OtsEvaluator rcv2 = rcv.newEvaluator();
                        OTCompilationUnit cu = OTCompiler.parseFile(otScriptFile);
                        List<? extends EvalCall> methods = UnitCompiler.topLevelCompile(
                                rcv.otContext, rcv.defPkg, rcv.otRuntime.getClassOf(rcvObj), cu, "<otscriptEvalFile:" + pathName + ">", true);
                        for (EvalCall m : methods) {
                            res.addAll(m.callStack(null, rcv2, rcvObj, EvalCall.EMPTY_ARGS));
                        }
                    } catch (OtsParseException e) {
                        throw new EvalException(e);
                    } catch (CompileException e) {
                        throw new EvalException(e);
                    }
                }
            };
        });
        // Shared by STR and print. The class's asString is called with kind 1, whereas PUT and
        // printObjects write with kind 2.
        final EvalCall.EvalCallEXX STR_ENT = new EvalCall.EvalCallEXX<Object, String>() {
            public String callEXX(OtsEvaluator rcv, Object rcvObj) throws EvalException {
                OtsRuntime otRt = rcv.otRuntime;
                OtsClass cls = otRt.getClassOf(rcvObj);
                return cls.classMethods.asString(otRt, cls, rcvObj, 1);
            }
        };
        OtsMethod.create(otContext, clsObj, "STR", clsString, null, 0, STR_ENT);
        OtsMethod.create(otContext, clsObj, "print", clsString, null, 0, STR_ENT);
        // Lets the object's class destroy it, then returns the same object as the single result.
        OtsMethod.create(otContext, clsObj, "DESTROY", OBJ_RET_TYPE, null, 0, new EvalCall() {
            protected List<Object> call(OtsEvaluator rcv, Object rcvObj, List<Object>[] lArgs) throws EvalException {
                OtsClass cls = rcv.otRuntime.getClassOf(rcvObj);
                cls.classMethods.destroy(rcv, cls, rcvObj);
                return OtsVal.singleObjectVal(rcvObj);
            }
        });
        // Delegates to the class's clone and returns the copy as the single result.
        OtsMethod.create(otContext, clsObj, "clone", OBJ_RET_TYPE, null, 0, new EvalCall() {
            protected List<Object> call(OtsEvaluator rcv, Object rcvObj, List<Object>[] lArgs) throws EvalException {
                OtsClass cls = rcv.otRuntime.getClassOf(rcvObj);
                return OtsVal.singleObjectVal(cls.classMethods.clone(rcv, cls, rcvObj));
            }
        });
        // Only user objects have variables; any other receiver gives an empty list.
        OtsMethod.create(otContext, clsObj, "getVariableNames", clsString, null, 0, new EvalCall.EvalCallXcX<Object, String>() {
            public List<String> callXcX(Object rcvObj) throws EvalException {
                if (rcvObj instanceof OtsObject.OtsUserObj) {
                    return ((OtsObject.OtsUserObj) rcvObj).getVariableNames();
                } else {
                    return OtsVal.VAL_EMPTY_STR;
                }
            }
        });
        // For user objects, values are looked up with the UNIQUE policy; any other receiver raises
        // an EvalException. setVariableValue follows the same rule.
        OtsMethod.create(otContext, clsObj, "getVariableValue", clsString, clsArray(otRt, "S"), 0, new EvalCall.EvalCallXcXc1<Object, String, String>() {
            public List<String> callXcXc1(Object rcv, List<String> lVarName) throws EvalException {
                if (rcv instanceof OtsObject.OtsUserObj) {
                    return OtsCast.list(((OtsObject.OtsUserObj) rcv).getVariableValue(lVarName, ListAdd.UNIQUE));
                } else {
                    throw new EvalException("VariableValue not supported");
                }
            }
        });

        OtsMethod.create(otContext, clsObj, "setVariableValue", clsString, clsArray(otRt, "SO"), 0, new EvalCall.EvalCallXcXc2<Object, String, String, Object>() {
            public List<String> callXcXc2(Object rcv, List<String> lVarName, List<Object> lVarValue) throws EvalException {
                if (rcv instanceof OtsObject.OtsUserObj) {
                    return OtsCast.list(((OtsObject.OtsUserObj) rcv).setVariableValue(lVarName, lVarValue));
                } else {
                    throw new EvalException("VariableValue not supported");
                }
            }
        });

        // Replaces the user object's class and returns the new class. Because the receiver type is
        // OtsObject.OtsUserObj, this covers entity objects of that Java class.
        OtsMethod.create(otContext, clsObj, "class_:", clsCls, clsArray(otRt, "C"), 0, new EvalCall.EvalCallXX1<OtsObject.OtsUserObj, OtsClass, OtsClass>(ListAdd.unique()) {
            public OtsClass callXX1(OtsObject.OtsUserObj obj, OtsClass cls) throws EvalException {
                obj.cls = cls;
                return cls;
            }
        });

    }

}
