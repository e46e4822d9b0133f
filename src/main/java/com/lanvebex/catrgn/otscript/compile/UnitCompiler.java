package com.lanvebex.catrgn.otscript.compile;

import com.lanvebex.catrgn.otscript.ast.OTAttribute;
import com.lanvebex.catrgn.otscript.ast.OTClass;
import com.lanvebex.catrgn.otscript.ast.OTCompilationUnit;
import com.lanvebex.catrgn.otscript.ast.OTExpression;
import com.lanvebex.catrgn.otscript.ast.OTInstruction;
import com.lanvebex.catrgn.otscript.ast.OTLiteral;
import com.lanvebex.catrgn.otscript.ast.OTMethod;
import com.lanvebex.catrgn.otscript.ast.OTOption;
import com.lanvebex.catrgn.otscript.ast.OTPackage;
import com.lanvebex.catrgn.otscript.ast.OTParameter;
import com.lanvebex.catrgn.otscript.ast.OTRule;
import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.ast.OTTopLevelBlock;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.eval.EvalNode;
import com.lanvebex.catrgn.otscript.eval.EvalValueNode;
import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsMethodBasics;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsPendingMethod;
import com.lanvebex.catrgn.otscript.meta.OtsReturnType;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsStaticNlsString;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.otscript.meta.options.OptArgument;
import com.lanvebex.catrgn.otscript.meta.options.OptClass;
import com.lanvebex.catrgn.otscript.meta.options.OptMethod;
import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Compiler for Object Type nodes: packages, classes, methods, etc.
 */
public final class UnitCompiler {
    final ArrayList<EvalCallOts> staticBlocks = new ArrayList<>();

    final OtsContext otContext;
    final OtsRuntime otRt;
    final OtsPackage defaultPkg; // may be not hold in Runtime
    final OtsClass rcvClass; // class for receiver 'value'
    final String location;
    final List<Integer> linePositions;
    final boolean forceCompile;

    OtsPackage curPkg;

    private UnitCompiler(OtsContext context, OtsPackage defaultPkg, OtsClass rcvClass, String location, List<Integer> linePositions, boolean forceCompile) {
        this.defaultPkg = defaultPkg;
        this.curPkg = defaultPkg;
        this.otContext = context;
        this.otRt = context.otRuntime;
        this.rcvClass = rcvClass;
        this.location = location;
        this.linePositions = linePositions;
        this.forceCompile = forceCompile;
    }

    /**
     * Compile compilation unit (.ots file) with instructions in TOP level
     *
     * @param context   the Otscript Context
     * @param defaultPkg the package where we are compiling a unit
     * @param rcvClass  class for receiver "value" to be used in TOP expressions
     * @param ft        compilation unit to compile
     * @return compiled expressions for TOP blocks to compute static values
     * @throws CompileException
     */
    public static List<EvalCallOts> topLevelCompile(OtsContext context, OtsPackage defaultPkg, OtsClass rcvClass, OTCompilationUnit ft, String location, boolean forceCompile) throws CompileException {
        // Null context or default package is rejected up front, since the constructor dereferences
        // the context.
        if (context == null || defaultPkg==null)
            throw new NullPointerException();

        UnitCompiler unitCompiler = new UnitCompiler(context, defaultPkg, rcvClass, location, ft.linePositions, forceCompile);
        // Instructions are compiled in order; package instructions change curPkg for every
        // instruction after them.
        for (OTInstruction instruction : ft.getInstructions())
            instruction.compile(unitCompiler);

        return unitCompiler.staticBlocks;
    }

    /**
     *
     * @param e
     * @param cause root cause of this exception
     * @return
     */
    public CompileException compileException(OTSyntaxElement e, Throwable cause ) {
        return new CompileException(e, linePositions, cause);
    }

    /**
     *
     * @param e
     * @param string root cause message for this exception
     * @return
     */
    public CompileException compileException(OTSyntaxElement e, String string ) {
        return new CompileException(e, linePositions, string);
    }

    /**
     * @param o the option to find value in
     * @param valueType type for values
     * @return list of evaluated TOP values from given option
     * @throws CompileException
     */
    <T> List<T> getStaticValues(OTOption o, OtsClass contextClass, OtsClass valueType) throws CompileException {
        // The expression is compiled with forced compilation and must be a kind of valueType; the
        // message is used if the option has no expression.
        EvalCallOts expr = compileExpressionTypeCheck(contextClass, ExpressionCompiler.EMPTY_PARAMS, o, "Option -" + o.name + " expects " + valueType.name, o.expression, valueType);
        EvalNode en = expr.evalNode;
        // Only an expression that folded to a constant value node is accepted, since option values
        // are needed at compile time without evaluation.
        if (en instanceof EvalValueNode) {
            // this expression is not evaluated, but static constant values can be found as a single constant value :)
            return OtsCast.list(((EvalValueNode) en).values);
        } else
            throw compileException(o, "Option -" + o.name + " expects " + valueType.name + " constant values");
    }

    /**
     * Get single TOP value from given option
     * @param o the option to find value in
     * @param valueType type for values
     * @return option value
     * @throws CompileException if not found single value
     */
    <T> T getStaticValue(OTOption o, OtsClass ctxClass, OtsClass valueType) throws CompileException {
        List<T> list = getStaticValues(o, ctxClass, valueType);
        // Zero or several values are rejected, so a list constant cannot stand for a single option
        // value.
        if (list.size() == 1)
            return list.get(0);
        else
            throw compileException(o, "Option -" + o.name + " expects " + valueType.name + " constant value");
    }

    /**
     * Set meta options 'optargs' and flags for method definition
     *
     * @param meth the method to set options for
     * @param otSyntaxElement  the syntax node for method
     * @param optList the options to apply
     * @return method with applied options
     * @throws CompileException
     */
    public OtsMethodBasics setMethOptions(OtsMethodBasics meth, OTSyntaxElement otSyntaxElement, List<OTParameter> args, List<OTOption> optList) throws CompileException {
        for (OTOption opt : optList) {
            switch (opt.name) {
                // optargs takes a single constant Int counted as the number of optional arguments.
                case OPT_OPTARGS:
                    meth.nbOptArgs = getStaticValue(opt, meth.implCls, otRt.corePkg.clsInt);
                    break;
                default:
                    // Any other option name matching an OptMethod entry sets its flag bit; unknown
                    // names are ignored silently.
                    Arrays.asList(OptMethod.values())//
                            .stream()//
                            .filter(enumOpt -> enumOpt.name.equals(opt.name))//
                            .findAny()//
                            .ifPresent(enumOpt -> meth.methSetOption(enumOpt.bitMask));
                    break;
            }
        }
        
        // argument options
        if(args!=null) {
            for(int i=0; i<args.size(); i++) {
                setArgOptions(meth, i,  args.get(i).options);
            }
        }

        return meth;
    }
    
    /**
     * Set options related to argument of a method
     * @param meth defined method
     * @param argIndex index of argument
     * @param argOptions options to be applied
     */
    public void setArgOptions (OtsMethodBasics meth, int argIndex, List<OTOption> argOptions) {
        // Unknown argument option names are ignored; matching ones set a bit for this argument
        // index.
        for (OTOption opt : argOptions) {
            //get arg options from enum and apply them to current arg
            Arrays.asList(OptArgument.values())//
            .stream()//
            .filter(enumOpt -> enumOpt.name.equals(opt.name))//
            .findAny()//
            .ifPresent(enumOpt -> meth.argSetOption(argIndex, enumOpt.bitMask));
        }
    }

    /**
     * Set meta options for class
     *
     * @param otCls the class to set options for
     * @param optList the options to apply
     */
    public void setClassOptions(OtsClass otCls, List<OTOption> optList) {
        // Unknown class option names are ignored silently.
        for (OTOption opt : optList) {
            //get class options from enum and apply them to current class
            Arrays.asList(OptClass.values())//
            .stream()//
            .filter(enumOpt -> enumOpt.name.equals(opt.name))//
            .findAny()//
            .ifPresent(enumOpt -> otCls.clsSetOption(enumOpt.bitMask));
        }
    }

    /**
     *
     * @param attrName name of attribute
     * @param optList
     */
    public void setAttrOptions(OtsClass acl, String attrName, List<OTOption> optList) {
        for (OTOption opt : optList) {
            if (opt.name.equals(OPT_MULT)) {
                // Only the mult option affects attributes; other option names are ignored here.
                acl.attrSetOption(attrName, 1);
            }
        }
    }


    /**
     * Compile default OTP nodes
     */
    public void compile(OTPackage napk) throws CompileException {
        // A package named exactly DEFAULT selects the unit's default package; any other name is
        // found or created in the runtime.
        if (napk.name.length == 1 && DEFAULT_PKG.equals(napk.name[0]))
            curPkg = defaultPkg;
        else
            try {
                curPkg = otRt.findOrAddFullyNamedPackage(otContext, napk.name);
            } catch (PackageNotFound e) {
                throw compileException(napk, e);
            }
    }

    /**
     * Returns null when no literal is given or it is neither indexed nor i18n, leaving the label
     * or category unset.
     */
    OtsStaticNlsString createStaticNlsString(OTLiteral.OTStringLiteral str_lt_node) throws CompileException {
        if (str_lt_node instanceof OTLiteral.OTStringIndexedLiteral)
            return new OtsStaticNlsString.Hardcoded(otRt.stringLang( ((OTLiteral.OTStringIndexedLiteral)str_lt_node).values ));
        else if (str_lt_node instanceof OTLiteral.OTStringI18NLiteral)
            return new OtsStaticNlsString.I18n( otRt.i18n, ((OTLiteral.OTStringI18NLiteral)str_lt_node).key );

        return null;
    }

    /**
     * Compile OTC nodes
     * @param nclassDef
     * @throws CompileException
     */
    public void compile(OTClass nclassDef) throws CompileException {
        //TODO: reflect/check options
        try {
            // Lookup is only a probe for existence; a found class ends compilation of this node
            // and its options, labels and superclasses are not rechecked.
            @SuppressWarnings("unused")
			OtsClass cls = curPkg.findClassNamed(otRt, nclassDef.name);
            return; // Class does exist already, we assume this is the same
        } catch (PackageNotFound e) {
            throw compileException(nclassDef, e);
        } catch (ClassNotFound e) {
            // class is not defined yet, create it below
        }

        try {
            // Superclasses are resolved against both the default and the current package; any
            // unknown one aborts creation of the class.
            OtsClass scl[] = new OtsClass[nclassDef.superClasses.length];
            for (int i = 0; i < scl.length; i++)
                scl[i] = otRt.findClassNamed(defaultPkg, curPkg, nclassDef.superClasses[i]);
            int fqsn_length = nclassDef.name.length;
            OtsPackage targetPkg = curPkg;
            // For a qualified name such as a.b.C, the class goes into package a.b found from
            // curPkg, and the last element C is the class name.
            if (fqsn_length > 1)
                targetPkg = curPkg.findPackageNamed(otRt, Arrays.copyOf(nclassDef.name, fqsn_length - 1));
            String className = nclassDef.name[fqsn_length - 1];
            OtsClass cls = new OtsClass(otContext, targetPkg, className, scl);

            cls.category = createStaticNlsString( nclassDef.category );
            cls.label = createStaticNlsString( nclassDef.label );
            
            setClassOptions(cls, nclassDef.options);
            
            cls.location = location;
            
            // Classes flagged with the doc option are also registered in the runtime's exposed
            // class list.
            if(cls.clsGetOption(OptClass.Doc.bitMask)) {
            	otRt.exposedClasses.add(cls);
            }
        } catch (PackageNotFound | ClassNotFound ex) {
            throw compileException(nclassDef, ex);
        }
    }

    /**
     * Compile OTA nodes
     * @param otsAttrDef
     * @throws CompileException
     */
    public void compile(OTAttribute otsAttrDef) throws CompileException {
        // A name needs at least two parts: for Cls.attr the class part is Cls and the attribute is
        // attr.
        if (otsAttrDef.name.length < 2)
            throw compileException(otsAttrDef, "Class name was expected for attribute definition");
        String[] fqn_clsnam = Arrays.copyOf(otsAttrDef.name, otsAttrDef.name.length - 1);
        String attName = otsAttrDef.name[otsAttrDef.name.length - 1];

        try {
            OtsClass cls = curPkg.findClassNamed(otRt, fqn_clsnam);
            OtsClass attype = otRt.findClassNamed(defaultPkg, curPkg, otsAttrDef.type);

            OtsClass[] emptyArgsCls = new OtsClass[]{ attype };
            
            // Options are set before the attribute is registered and its accessors created.
            setAttrOptions(cls, attName, otsAttrDef.options);
            
            cls.addOrderedAttribute(attName);
            // method for getting attribute value
            OtsMethod getter = OtsMethod.create(otContext, cls, attName, attype, OtsMethod.EMPTY_ARGS, 0, cls.classMethods.makeGetAttValue(cls, attName, attype));

            getter.location = location;
            
            getter.category = createStaticNlsString( otsAttrDef.category );
            getter.label = createStaticNlsString( otsAttrDef.label );
            setMethOptions(getter, otsAttrDef, Collections.emptyList(), otsAttrDef.options);

            for (OtsMethod md: Arrays.asList(
                    // method for setting attribute value
                OtsMethod.create(otContext, cls, attName + ":", attype, (emptyArgsCls), 0, cls.classMethods.makeSetAttValue(cls, attName, attype)),
                // method for adding attribute value
                OtsMethod.create(otContext, cls, attName + "+", attype, (emptyArgsCls), 0, cls.classMethods.makeAddAttValue(cls, attName, attype)),
                // method for removing attribute value
                OtsMethod.create(otContext, cls, attName + "-", attype, (emptyArgsCls), 0, cls.classMethods.makeRemoveAttValue(cls, attName, attype)) )
                    ) {
                         md.location = location;
            }

        } catch (PackageNotFound | ClassNotFound | CompileException.BasicCompileException ex) {
            throw compileException(otsAttrDef, ex);
        }
    }

    /**
     * Compile expression in TOP context
     * @param scope caller's scope
     * @param ouExpr expression to compile
     * @return evaluable node
     * @throws CompileException
     */
    EvalCallOts compileExpression(OtsPackage scope, OtsClass cls, ExpressionCompiler.Parameter[] parameters, OTExpression ouExpr, boolean computed) throws CompileException {
        return ExpressionCompiler.topLevelCompile(otContext, defaultPkg, scope, cls, parameters, ouExpr, linePositions, computed);
    }

    /**
     * Compile TOP expression, there we check it's type
     * @param msg
     * @param ouExpr expression to compile
     * @param expectedType expected type
     * @return evaluable node
     * @throws CompileException
     */
    EvalCallOts compileExpressionTypeCheck(OtsClass cls, ExpressionCompiler.Parameter[] parameters, OTSyntaxElement e, String msg, OTExpression ouExpr, OtsClass expectedType) throws CompileException {
        // A missing expression is an error with the caller's message; the overload below instead
        // returns null for optional parts.
        if (ouExpr == null)
            throw compileException(e, msg);

        EvalCallOts expr = compileExpression(curPkg, cls, parameters, ouExpr, true);
        if (!expr.evalNode.type.isKindOf(expectedType))
            throw compileException(ouExpr, "Type " + expectedType.name + " was expected");
        return expr;
    }

    /**
     * Compile optional TOP expression and check its type
     * @param ouExpr expression to compile
     * @param expectedType expected type
     * @return evaluable node, or null when there is no expression
     * @throws CompileException
     */
    EvalCallOts compileExpressionTypeCheck(OtsClass cls, ExpressionCompiler.Parameter[] parameters, OTExpression ouExpr, OtsClass expectedType) throws CompileException {
        // Absent optional expressions, such as a rule's explanation or repair, yield null.
        if (ouExpr == null) 
            return null;

        EvalCallOts expr = compileExpression(curPkg, cls, parameters, ouExpr, true);
        if (!expr.evalNode.type.isKindOf(expectedType))
            throw compileException(ouExpr, "Type " + expectedType.name + " was expected");
        return expr;
    }
    
    static final String DEFAULT_PKG = "DEFAULT";
    static final String OPT_OPTARGS = "optargs";
    static final String OPT_KEEPORDER = "keeporder";
    static final String OPT_DOC = "doc";
    static final String OPT_MULT = "mult";

    static final String[] EMPTY_STRING_ARRAY = new String[0];

    static String[] argNames(OTMethod otsMethod) {
        // Returns null rather than an empty array when the method has no parameter list.
        return otsMethod.parameters==null ? null : ListUtil.map(otsMethod.parameters,(p)->p.name).toArray(EMPTY_STRING_ARRAY);
    }

    static OtsMethod getPreviousDefinition(OtsClass cls, String methName) {
        try {
            // An unloaded earlier definition is treated as absent.
            return cls.getMethodNamed(methName, false);
        } catch (UnloadedException e) {
            return null;
        }
    }

    void checkOverloadArgs(OTMethod otsMethod, OtsClass cls, OtsMethod previous, ExpressionCompiler.Parameter[] parameters) throws CompileException {
        if (previous == null)
            return;

        // Argument counts must match exactly; optional arguments give no leeway here.
        if (previous.args.length != parameters.length)
            throw compileException(otsMethod, String.format("Method %s.%s: argument number differs", cls.name, previous.name));

        for (int i = 0; i < parameters.length; i++)
            if (!parameters[i].type.isKindOf(previous.args[i]))
                throw compileException(otsMethod, String.format("Method %s.%s: incompatible argument types %s/%s", cls.name, previous.name, parameters[i].type.name, previous.args[i].name));
    }

    OtsClass getPreviousReturnClass(OTMethod otsMethod, OtsMethod previous) throws CompileException {
        if (previous == null)
            return null;

        OtsReturnType ret;
        try {
            // An unloaded previous return type is treated like no previous definition, so no
            // return-type compatibility check is made against it.
            ret = previous.getRet(false);
        } catch (UnloadedException e) {
            return null;
        }

        if (ret instanceof OtsClass)
            return (OtsClass) ret;

        // A previous method whose return type is known but is not a plain class cannot be
        // overridden.
        throw compileException(otsMethod, String.format("Method %s.%s: cannot be redefined", ((OtsMethodBasics)previous).implCls.name, previous.name));
    }

    void checkReturnType(OTMethod otsMethod, OtsClass cls, String methName, OtsClass prevRet, OtsClass retType) throws CompileException {
        // Any_ is rejected even when it would be compatible with an earlier definition.
        if (retType==otRt.corePkg.clsAny)
            throw compileException(otsMethod, "Return type Any_ is prohibited");

        if (prevRet != null && !retType.isKindOf(prevRet))
            throw compileException(otsMethod, String.format("Method %s.%s: incompatible return types %s/%s", cls.name, methName, retType.name, prevRet.name));
    }

    /**
     * Compile OTMD nodes
     * @param otsMethod
     * @throws CompileException
     */
    public void compile(final OTMethod otsMethod) throws CompileException {
        try {
            if (otsMethod.name.length < 2)
                throw compileException(otsMethod, "Class name was expected for method definition");
            String[] clsName = Arrays.copyOf(otsMethod.name, otsMethod.name.length-1);
            String methName = otsMethod.name[otsMethod.name.length-1];
            OtsClass cls = curPkg.findClassNamed(otRt, clsName);

            final ExpressionCompiler.Parameter[] params = ExpressionCompiler.topLevelParameters(otRt, defaultPkg, curPkg, otsMethod.parameters, linePositions);

            // An earlier definition of the same name on this class constrains the new one:
            // arguments must be kinds of the old ones and the return type a kind of the old return
            // type.
            OtsMethod previous = getPreviousDefinition(cls, methName);
            // Must run before the body is compiled so a redefinition of a method whose return is
            // not a class fails before any new method is created.
            final OtsClass prevRet = getPreviousReturnClass(otsMethod, previous);
            checkOverloadArgs(otsMethod, cls, previous, params);
            
            // Snapshot of the current package so the deferred compiler resolves names in the
            // package active at definition time, not a later one.
            final OtsPackage methCurPkg = curPkg;
            OtsMethodBasics meth = null;
            try {
                // The body is compiled with forceCompile as given; when false, a
                // ProgressiveLoadingException falls through to a pending method compiled later
                // with forced compilation.
                EvalCallOts evalNode = compileExpression(methCurPkg, cls, params, otsMethod.block, forceCompile);
                checkReturnType(otsMethod, cls, methName, prevRet, evalNode.evalNode.type);

                meth = OtsMethod.create(otContext, cls, methName, evalNode.evalNode.type, ExpressionCompiler.argsType(params), 0, evalNode);

                // A body whose node is a constant void is wrapped as a dispatch method, replacing
                // the method created just above under the same name.
                if (evalNode.evalNode.isConstantVoid())
                    meth = OtsMethod.create(otContext, cls, methName, evalNode.evalNode.type, ExpressionCompiler.argsType(params), 0, cls.classMethods.compileAsDispatch((OtsMethod) meth, argNames(otsMethod), evalNode));

            } catch (CompileException.ProgressiveLoadingException e) {
                // In case of forced compilation, rethrow exception
                if (forceCompile)
                    throw e;

                // The pending method is declared with the previous definition's return type, which
                // is null when there is no earlier definition or it was unloaded; the real type is
                // known only once the deferred compiler runs.
                meth = OtsPendingMethod.create(otContext, cls, methName, prevRet, ExpressionCompiler.argsType(params), 0, otsMethod, linePositions, new OtsPendingMethod.Compiler() {
                    @Override
                    public OtsPendingMethod.CompileResult compile(OtsPendingMethod pendingMeth) throws CompileException {
                        // Captured params, methCurPkg and cls are used here because curPkg may
                        // have moved to another package by the time the pending method is
                        // compiled; forced compilation means this run cannot defer again.
                        final EvalCallOts callNode = compileExpression(methCurPkg, cls, params, otsMethod.block, true);
                        checkReturnType(otsMethod, cls, methName, prevRet, callNode.evalNode.type);
                        return new OtsPendingMethod.CompileResult() {
                            @Override
                            public OtsClass getType() {
                                return callNode.evalNode.type;
                            }
                            @Override
                            public EvalCall getCallNode() {
                                return callNode;
                            }
                        };
                    }
                });
            }

            // setMethOptions already applies argument options from the parameters, so the loop
            // below applies each argument's options a second time.
            setMethOptions(meth, otsMethod, otsMethod.parameters, otsMethod.options);
            // Argument names are kept only for methods marked for documentation.
            if(meth.methGetOption(OtsMethod.OPT_DOC)) {
            	meth.argNames = argNames(otsMethod);
            }
            
                    
            if(otsMethod.parameters!=null) {
                for(int i=0; i<otsMethod.parameters.size(); i++) {
                    setArgOptions(meth, i , otsMethod.parameters.get(i).options);
                }
            }
                         
            
            meth.location = location;
            
            meth.category = createStaticNlsString( otsMethod.category );
            meth.label = createStaticNlsString( otsMethod.label );
            meth.description = createStaticNlsString( otsMethod.description );

            // TODO: forceDb, memory ordering, ...
        } catch (PackageNotFound | ClassNotFound | CompileException.BasicCompileException ex) {
            throw compileException(otsMethod, ex);
        }
    }

    /**
     * Compile OTR nodes
     * @param otsRuleDef
     * @throws CompileException
     */
    public void compile(OTRule otsRuleDef) throws CompileException {
        // A rule is compiled as a Bool method named by the last name part on the class named by
        // the rest.
        if (otsRuleDef.name.length < 2)
            throw compileException(otsRuleDef, "Class name was expected for rule definition");
        String[] clsName = Arrays.copyOf(otsRuleDef.name, otsRuleDef.name.length-1);
        String ruleName = otsRuleDef.name[otsRuleDef.name.length-1];
        try {
            OtsClass cls = curPkg.findClassNamed(otRt, clsName);

            // A rule takes zero or one parameter.
            ExpressionCompiler.Parameter[] parameters = ExpressionCompiler.topLevelParameters(otRt, defaultPkg, curPkg, OtsVal.emptyOrSingleVal(otsRuleDef.parameter), linePositions);

            EvalCallOts evalNode = compileExpressionTypeCheck(cls, parameters, otsRuleDef.block, otRt.corePkg.clsBool);
            OtsMethod meth = OtsMethod.create(otContext, cls, ruleName, evalNode.evalNode.type, ExpressionCompiler.argsType(parameters), 0, evalNode);

            setMethOptions(meth, otsRuleDef, null, otsRuleDef.options);
            meth.location = location;
            meth.isRule = true;
            meth.label = createStaticNlsString( otsRuleDef.label );

            meth.explainNode = compileExpressionTypeCheck(cls, parameters, otsRuleDef.explanation, otRt.corePkg.clsString);
            // The repair expression may be of any type, as Any_ accepts every kind.
            meth.repairNode = compileExpressionTypeCheck(cls, parameters, otsRuleDef.reparation, otRt.corePkg.clsAny);
        } catch (PackageNotFound | ClassNotFound ex) {
            throw compileException(otsRuleDef, ex);
        }
    }

    /**
     * Compile OTT block node
     * @param otsTopLevelBlock node to compile
     * @throws CompileException
     */
    public void compile(OTTopLevelBlock otsTopLevelBlock) throws CompileException {
        // Top-level blocks are compiled with forced compilation in the current package and
        // collected in source order for the caller to evaluate.
        staticBlocks.add(ExpressionCompiler.topLevelCompile(otContext, defaultPkg, curPkg, rcvClass, ExpressionCompiler.EMPTY_PARAMS, otsTopLevelBlock.expression, linePositions, true));
    }
}
