/*
 * Checks report expressions by compiling them with OTScript and, when an expected type is named,
 * checking that the result type fits it. Each snippet is wrapped in a block that declares its
 * parameters and loop variables as typed TMP variables. Each loop variable also opens a nested
 * "name.{" block around the code. The check returns null when it passes and an error message when
 * it fails.
 */
package com.lanvebex.catrgn.reportUIModeller;

import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.otscript.OtsUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.TemplateSourceCode;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;

import java.util.List;
import java.util.stream.Collectors;

public class ReportOTScriptChecker {
    /**
     * The i18n key of the message used when the compiled result does not match the expected type.
     */
    static final String EXPECTED_RESULT_TYPE = "OTScriptChecker.ExpectedResultType";

    final Generation.OTScriptContext otscript;
    final ReportDataModel rm;
    final String lang;

    public ReportOTScriptChecker(final Generation.OTScriptContext otscript, final ReportDataModel rm, final String lang) {
        this.otscript = otscript;
        this.rm = rm;
        this.lang = lang;
    }

    /**
     * Returns one entry per source, in the same order; a null entry means that source passed.
     */
    public List<String> checkSyntax(final List<SourceCode> l) {
        return l.stream().map(c -> checkSyntax(c)).collect(Collectors.toList());
    }

    public String checkSyntax(final SourceCode c) {
        // Template sources are not compiled; their getErrorMessage result is returned as is.
        if ((Object) c instanceof TemplateSourceCode) {
            return ((TemplateSourceCode) (Object) c).getErrorMessage();
        }
        final StringBuilder b = new StringBuilder(); // final code to compile
        final int nLoop = c.loopVariables.size();
        b.append("{\n"); // one loop frame
        for (final VariableDecl vd : c.parameterVariables) {
            // An unknown or absent type name is declared as Any_, so the variable can still be
            // used in the code.
            final Type type = basicGetType(vd.type);
            b.append("TMP ").append(OtsUtil.simpleId(vd.name)).append(':')
                    .append(OtsUtil.qualifiedId(type == null ? "Any_" : otscript.uniModel.getClassOf(type).fullName(), '.')).append(";\n");
        }
        for (int i = 0; i < nLoop; ++i) {
            final VariableDecl vd = c.loopVariables.get(i);
            final Type type = basicGetType(vd.type);
            b.append("TMP ").append(OtsUtil.simpleId(vd.name)).append(':')
                    .append(OtsUtil.qualifiedId(type == null ? "Any_" : otscript.uniModel.getClassOf(type).fullName(), '.')).append(";\n");
            b.append(OtsUtil.simpleId(vd.name)).append(".{\n");
        }
        // With one parameter p and one loop variable x, the text is "{\nTMP p:…;\nTMP
        // x:…;\nx.{\n(code)\n}\n}". The brackets around the code make it a single expression, and
        // the closing lines balance the outer frame and each loop block.
        b.append('(').append(c.code).append(")\n}");
        for (int i = 0; i < nLoop; ++i) {
            b.append("\n}");
        }
        final StringBuilder r = new StringBuilder();

        final Type expectedReturnedType = basicGetType(c.expectedType);
        try {
            final OtsStartup ots = otscript.ots;
            // The project context is removed after compilation, whether it succeeds or a compile or
            // parse exception is thrown.
            ots.makeProjectContext();
            final EvalCallOts evalCall;
            try {
                // The code is compiled against the core Object class. Parse and compile errors go
                // to the catch below, and the finally block still removes the project context.
                evalCall = ListUtil
                        .peek(ots.compileString(false, ots.otRuntime.corePkg.clsObj, "Check Syntax", b.toString()));
            } finally {
                ots.removeProjectContext();
            }
            // Without an expected type, compiling cleanly is enough to pass.
            if (expectedReturnedType == null) {
                return null;// no Type to check
            }
            final OtsClass expectedReturnedClass = otscript.uniModel.getClassOf(expectedReturnedType);
            if (evalCall.evalNode.type.isKindOf(expectedReturnedClass)) {
                return null;
            }
            // The localized message gets the simple name of the expected type.
            return StringUtil.strf(otscript.i18n.getValue(lang, EXPECTED_RESULT_TYPE), expectedReturnedType.getSimpleName());
        } catch (final CompileException | OtsParseException e) {
            // An exception with an empty message is reported by its class name, so the result is
            // never an empty string.
            r.append(e.getMessage().isEmpty() ? "Unexpected exception: " + e.getClass().getSimpleName() : e.getMessage());
        }
        return r.toString();
    }

    /**
     * A null name gives null, which the caller reads as "no type": Any_ in declarations and no
     * check on the result.
     */
    private Type basicGetType(final String name) {
        return name == null ? null : rm.getTypeForName(name);
    }
}
