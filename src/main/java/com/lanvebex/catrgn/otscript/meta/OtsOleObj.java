/*
 * A plain OtsObject subtype built from a script class; each of its two extra operations throws an
 * EvalException from EvalException.notImplemented.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.eval.EvalException;

public class OtsOleObj extends OtsObject
{
    public OtsOleObj(OtsClass _cls) { super(_cls) ; }
    
    public OtsOleObj dontRelease() throws EvalException { throw EvalException.notImplemented("OleAutomationObject.dontRelease") ; }
    public void            release ()  throws EvalException { throw EvalException.notImplemented("OleAutomationObject.release") ; }
}
