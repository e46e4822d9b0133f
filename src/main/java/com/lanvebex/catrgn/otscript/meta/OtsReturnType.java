/*
 * A return type may depend on the call site: deduceReturnType receives the callee's static class
 * and what is known of each argument, and returns the concrete class, which OtsMethod uses when
 * compiling a call. ArgInfo records a kind of UNKNOWN, STRING or CLASS, its value when known, and
 * the argument's node.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.eval.EvalNode;
import com.lanvebex.catrgn.otscript.meta.exceptions.CallCompilationException;

public interface OtsReturnType {
    static public class ArgInfo {
        static public final int UNKNOWN = 0 ; 
        static public final int STRING  = 1 ;
        static public final int CLASS   = 2 ;
        public int kind ;
        public Object value ;
        public EvalNode node;
        /**
         * An argument with nothing known statically gets kind UNKNOWN and a null value.
         */
        public ArgInfo(EvalNode _node) { this.kind = UNKNOWN ; this.value = null ; this.node = _node ; }
        public ArgInfo(int _kind, Object _value, EvalNode _node) { this.kind = _kind ; this.value = _value ;this.node = _node ; }
    }
    OtsClass deduceReturnType(OtsClass _callee, ArgInfo[] _argsInfos) throws CallCompilationException ;
}
