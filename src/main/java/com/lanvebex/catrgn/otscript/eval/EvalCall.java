/*
 * Adapts typed Java implementations of script methods and properties to one list-based calling
 * convention: the receiver is a plain Object, and every argument and result is a List of values.
 * Callers go through callStack, which pushes a method onto the evaluator's call stack, dispatches
 * to the abstract call, and pops it again. evalProperty wraps that for argument-less property
 * reads, and evalAndPassArgs turns argument nodes into value lists, padding absent trailing
 * arguments with an empty value. Each nested abstract subclass implements call as a final bridge:
 * it casts the receiver, then either passes argument lists whole or maps its typed method over
 * every element, taking cross products when several arguments are mapped.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base class for Methods and Properties.
 * Handles auto-mapping over argument lists and pushing/popping of the method call stack.
 * - Should we auto-call EvalNodes passed to functions and pass instances (not lists) for single values?
 */
public abstract class EvalCall {

    /**
     * Shared zero-length argument array for calls that take no arguments. A zero-length array has
     * no slots to overwrite, so one instance can serve every such call.
     */
    public static final List<Object>[] EMPTY_ARGS = new List[0];

    /** For expert use only. Here we expect to receive and deliver arg and result lists of Object. */
    protected abstract List<Object> call(OtsEvaluator evaluator, Object receiver, List<Object>[] args) throws EvalException;

    //
    // The following methods may be called on OtsProperty instances (FIXME and other EvalCall instances?)
    //

    @SafeVarargs
    public final List<Object> callStack(OtsMethod method, OtsEvaluator evaluator, Object receiver, List<Object>... args) throws EvalException {
        // The push comes before dispatch and the pop after it, so code running inside call sees
        // method on the evaluator's call stack; nested callStack invocations therefore push and
        // pop in last-in, first-out order. evalProperty passes null here.
        evaluator.pushMethodCall(method);
        var result = call(evaluator, receiver, args);
        evaluator.popMethodCall();
        return result;
    }

    /** Evaluates a property; returns null for a missing property, an empty result or an exception. */
    @SuppressWarnings("unchecked")
    public static <T> T evalProperty(OtsEvaluator evaluator, EvalCall property) {
        try {
            if (property == null) return null;
            // A property is invoked with no method, no receiver and no arguments, so any handler
            // reached this way must not read args[0].
            var valueList = property.callStack(null, evaluator, null, EMPTY_ARGS); //FIXME property default arg eval
            // Only the first element is kept, so a property yielding [a, b] returns a here. The
            // cast to T is unchecked; a type mismatch only shows up as a ClassCastException where
            // the caller uses the value.
            return valueList.isEmpty() ? null : (T) valueList.get(0);
        }
        catch (EvalException ex) {
            // An EvalException from the property is absorbed and reported exactly like a missing
            // property, so callers cannot tell the two apart.
            return null;
        }
    }

    //
    // The following are conveniences for invoking Java-implemented Methods.
    //

    /** FIXME hack to make code more readable */
    public static List<Object>[] makeArgs(List<?>... args) { return (List<Object>[]) args; }

    /**
     * Evaluates each argument node in order and returns one value list per argument slot, so the
     * result always has argCount entries when argCount is positive.
     */
    public static List<Object>[] evalAndPassArgs(EvalContext evalContext, EvalNode[] argNodes, int argCount) throws EvalException {
        // A zero or negative count returns the shared empty array without evaluating any node.
        if (argCount <= 0)
            return EMPTY_ARGS;

        // A raw List array is created because Java cannot create arrays of a parameterized type;
        // the method's return type supplies the unchecked view.
        var argValues = new List[argCount];
        // Nodes are evaluated left to right, so side effects in earlier arguments happen before
        // later ones.
        for (int i = 0; i < argNodes.length; i++)
            argValues[i] = argNodes[i].eval(evalContext);
        // Pads missing trailing arguments. With argCount 3 and one node, slots 1 and 2 get
        // OtsVal.VAL_EMPTY. The auto-mapping bridges below then return VAL_EMPTY for that call
        // without invoking the typed method.
        for (int j = argNodes.length; j < argCount; j++)
            argValues[j] = OtsVal.VAL_EMPTY;
        return argValues;
    }


    /**
     * Bridge for a handler that uses only the receiver. The evaluator and any arguments are
     * ignored, and the single result is wrapped as a one-value list.
     */
    public static abstract class EvalCallXX<RCV,RET> extends EvalCall {
        public abstract RET callXX(RCV rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            // The receiver cast is unchecked, so a wrong receiver type fails inside callXX when it
            // is used, not at this cast.
            return OtsVal.singleObjectVal(callXX((RCV) rcv));
        }
    }

    /**
     * Same shape as the receiver-only bridge above, except the evaluator is passed through to the
     * handler.
     */
    public static abstract class EvalCallEXX<RCV,RET> extends EvalCall {
        public abstract RET callEXX(OtsEvaluator evaluator, RCV rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleObjectVal(callEXX(evaluator, (RCV) rcv));
        }
    }


    /**
     * Receiver-only bridge whose Boolean result is wrapped through OtsVal.singleVal rather than
     * singleObjectVal.
     */
    public static abstract class EvalCallXB<RCV> extends EvalCall {
        public abstract Boolean callXB(RCV rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleVal(callXB((RCV) rcv));
        }
    }
    //FIXME more templates across RET and ARGs


    public static abstract class EvalCallXX1<RCV,RET,ARG0> extends EvalCall {
        /**
         * Builds the result list on the multi-element path. The subclass constructor chooses it so
         * the list type fits RET.
         */
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX1(RCV rcv, ARG0 arg0) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            // Only args[0] is read, so the args array must hold at least one slot; any further
            // slots are ignored.
            var arg0 = OtsCast.list(args[0]);
            // Dispatches on the argument's element count. Zero returns VAL_EMPTY without calling
            // the handler, one yields a single value, and more maps the handler over each element
            // in order. For example, [2, 5, 7] makes three calls and returns a three-element list.
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX1((RCV) rcv, (ARG0) arg0.get(0)));
                default: {
                    // The list is presized to the element count, because exactly one result is
                    // added per element.
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callXX1((RCV) rcv, (ARG0) a0));
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * One-argument mapping bridge like the one above, but the evaluator is also handed to each
     * handler call.
     */
    public static abstract class EvalCallEXX1<RCV,RET,ARG0> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallEXX1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callEXX1(OtsEvaluator evaluator, RCV rcv, ARG0 arg0) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                // The same evaluator and receiver are passed on every mapped call; only the
                // argument element varies.
                case 1: return OtsVal.singleObjectVal(callEXX1(evaluator,(RCV) rcv, (ARG0) arg0.get(0)));
                default: {
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callEXX1(evaluator, (RCV) rcv, (ARG0) a0));
                    return OtsCast.list(list);
                }
            }
        }
    }

    /**
     * One-argument mapping bridge with a Boolean result and the evaluator passed through. The
     * multi-element path uses a plain ArrayList instead of a supplied list factory.
     */
    public static abstract class EvalCallEXB1<RCV,ARG0> extends EvalCall {
        public abstract Boolean callEXB1(OtsEvaluator evaluator, RCV rcv, ARG0 arg0) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                // A single element gives one Boolean wrapped by singleVal, matching the other
                // Boolean-returning bridges.
                case 1: return OtsVal.singleVal(callEXB1(evaluator, (RCV) rcv, (ARG0) arg0.get(0)));
                default: {
                    var list = new ArrayList<>(arg0.size()); // always List<Boolean>
                    for (var a0 : arg0)
                        list.add(callEXB1(evaluator, (RCV) rcv, (ARG0) a0));
                    return OtsCast.list(list);
                }
            }
        }
    }

    /**
     * Boolean one-argument mapping bridge without the evaluator; otherwise it behaves like the
     * bridge above.
     */
    public static abstract class EvalCallXB1<RCV,ARG0> extends EvalCall {
        public abstract Boolean callXB1(RCV rcv, ARG0 arg0) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleVal(callXB1((RCV) rcv, (ARG0) arg0.get(0)));
                default: {
                    var list = new ArrayList<>(arg0.size()); // always List<Boolean>
                    for (var a0 : arg0)
                        list.add(callXB1((RCV) rcv, (ARG0) a0));
                    return OtsCast.list(list);
                }
            }
        }
    }

    /**
     * Passes the first argument list whole instead of mapping over it, so the handler runs even
     * when that list is empty. The Boolean answer is wrapped as one value.
     */
    public static abstract class EvalCallXBc1<RCV,ARG0> extends EvalCall {
        public abstract Boolean callXBc1(RCV rcv, List<ARG0> arg0) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            // The list is cast without copying or conversion, so the handler sees the caller's own
            // list.
            return OtsVal.singleVal(callXBc1((RCV) rcv, (List<ARG0>) args[0]));
        }
    }


    /**
     * Maps the handler over every pair drawn from two argument lists and collects one result per
     * pair.
     */
    public static abstract class EvalCallXX2<RCV,RET,ARG0,ARG1> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX2(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX2(RCV rcv, ARG0 arg0, ARG1 arg1) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            // The product of the two sizes picks the case. It is zero if either list is empty and
            // one only when both hold exactly one element; every other combination takes the
            // cross-product path.
            switch (arg0.size() * arg1.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX2((RCV) rcv, (ARG0) arg0.get(0), (ARG1) arg1.get(0)));
                default: {
                    // Example: arg0 [a, b] and arg1 [x, y, z] give capacity 6. The calls run in
                    // the order (a,x), (a,y), (a,z), (b,x), (b,y), (b,z), with the first argument
                    // in the outer loop.
                    var list = listFunc.makeList(arg0.size() * arg1.size());
                    for (var a0 : arg0) {for (var a1 : arg1)
                        listFunc.add(list, callXX2((RCV) rcv, (ARG0) a0, (ARG1) a1));
                    }
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Maps over the pairs of the first two arguments, while the third argument list is handed
     * whole to each call.
     */
    public static abstract class EvalCallXX2c1<RCV, RET, ARG0, ARG1, ARG2> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX2c1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX2c1(RCV rcv, ARG0 arg0, ARG1 arg1, List<ARG2> arg2) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            List<ARG2> arg2 = OtsCast.list(args[2]);
            // Only the mapped arguments' sizes pick the case, so an empty third list still leads
            // to handler calls.
            switch (arg0.size() * arg1.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX2c1((RCV) rcv, (ARG0) arg0.get(0), (ARG1) arg1.get(0), arg2));
                default: {
                    var list = listFunc.makeList(arg0.size() * arg1.size());
                    for (var a0 : arg0) {for (var a1 : arg1)
                        listFunc.add(list, callXX2c1((RCV) rcv, (ARG0) a0, (ARG1) a1, arg2));
                    }
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Boolean counterpart of the two-argument cross-product bridge, collecting into a plain
     * ArrayList.
     */
    public static abstract class EvalCallXB2<RCV,ARG0,ARG1> extends EvalCall {
        public abstract Boolean callXB2(RCV rcv, ARG0 arg0, ARG1 arg1) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            switch (arg0.size() * arg1.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleVal(callXB2((RCV) rcv, (ARG0) arg0.get(0), (ARG1) arg1.get(0)));
                default: {
                    var list = new ArrayList<>(arg0.size() * arg1.size()); // always List<Boolean>
                    for (var a0 : arg0) {for (var a1 : arg1)
                        list.add(callXB2((RCV) rcv, (ARG0) a0, (ARG1) a1));
                    }
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Maps the handler over every triple from three argument lists, with the first argument in the
     * outermost loop and the third in the innermost.
     */
    public static abstract class EvalCallXX3<RCV,RET,ARG0,ARG1,ARG2> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX3(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX3(RCV rcv, ARG0 arg0, ARG1 arg1, ARG2 arg2) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            var arg2 = OtsCast.list(args[2]);
            // Example: sizes 2, 1 and 3 give a product of 6, so six calls fill a six-element list.
            // Any empty list makes the product zero and returns VAL_EMPTY.
            switch (arg0.size() * arg1.size() * arg2.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX3((RCV) rcv, (ARG0) arg0.get(0), (ARG1) arg1.get(0), (ARG2) arg2.get(0)));
                default: {
                    var list = listFunc.makeList(arg0.size() * arg1.size() * arg2.size());
                    for (var a0 : arg0) {for (var a1 : arg1) {for (var a2 : arg2)
                        listFunc.add(list, callXX3((RCV) rcv, (ARG0) a0, (ARG1) a1, (ARG2) a2));
                    }}
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Boolean counterpart of the three-argument cross-product bridge.
     */
    public static abstract class EvalCallXB3<RCV,ARG0,ARG1,ARG2> extends EvalCall {
        public abstract Boolean callXB3(RCV rcv, ARG0 arg0, ARG1 arg1, ARG2 arg2) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            var arg2 = OtsCast.list(args[2]);
            switch (arg0.size() * arg1.size() * arg2.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleVal(callXB3((RCV) rcv, (ARG0) arg0.get(0), (ARG1) arg1.get(0), (ARG2) arg2.get(0)));
                default: {
                    var list = new ArrayList<>(arg0.size() * arg1.size() * arg2.size()); // always List<Boolean>
                    for (var a0 : arg0) {for (var a1 : arg1) {for (var a2 : arg2)
                        list.add(callXB3((RCV) rcv, (ARG0) a0, (ARG1) a1, (ARG2) a2));
                    }}
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * For handlers that may emit any number of results per triple, including none. Instead of
     * returning a value, each call appends to one shared resultList.
     */
    public static abstract class EvalCallXcX3< RCV, RET, ARG0, ARG1, ARG2> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXcX3(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callXcX3(RCV rcv, ARG0 arg0, ARG1 arg1, ARG2 arg2, List<RET> resultList) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            var arg2 = OtsCast.list(args[2]);
            // Any empty argument list ends the call before a result list is created or the handler
            // is invoked.
            if (arg0.isEmpty() || arg1.isEmpty() || arg2.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                // makeList is called without a capacity, because the number of results the handler
                // appends is not known in advance.
                List<RET> resultList = OtsCast.list(listFunc.makeList());

                for (var a0 : arg0) {
                    for (var a1 : arg1) {
                        for (var a2 : arg2)
                            callXcX3((RCV) rcv, (ARG0) a0, (ARG1) a1, (ARG2) a2, resultList);
                    }
                }

                // The accumulated list goes through OtsVal.emptyOrSingleIfPossible instead of
                // being returned directly as in the one-result-per-call bridges.
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }

    /**
     * Passes the first argument list whole and returns one wrapped result; an empty list still
     * reaches the handler.
     */
    public static abstract class EvalCallXXc1< RCV, RET, ARG0> extends EvalCall {
        public abstract RET callXXc1(RCV rcv, List<ARG0> args) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleObjectVal(callXXc1((RCV) rcv, OtsCast.list( args[0])));
        }
    }

    /**
     * Maps over the first argument's elements while passing the second argument list whole to
     * every call.
     */
    public static abstract class EvalCallXX1c1<RCV,RET,ARG0,ARG1> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX1c1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX1c1(RCV rcv, ARG0 arg0, List<ARG1> argN) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            // The second list is not size-checked, so an empty second list still lets the handler
            // run once per first-argument element.
            List<ARG1> arg1 = OtsCast.list(args[1]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX1c1((RCV) rcv, (ARG0) arg0.get(0), arg1));
                default: {
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callXX1c1((RCV) rcv, (ARG0) a0, arg1));
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Same as the preceding mixed bridge, with the evaluator also passed to each handler call.
     */
    public static abstract class EvalCallEXX1c1<RCV,RET,ARG0,ARG1> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallEXX1c1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callEXX1c1(OtsEvaluator evaluator, RCV rcv, ARG0 arg0, List<ARG1> argN) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            List<ARG1> arg1 = OtsCast.list(args[1]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callEXX1c1(evaluator, (RCV) rcv, (ARG0) arg0.get(0), arg1));
                default: {
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callEXX1c1(evaluator, (RCV) rcv, (ARG0) a0, arg1));
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Maps over the first argument's elements, while the second and third lists go whole to each
     * call. Only the first list's size decides between empty, single and mapped results.
     */
    public static abstract class EvalCallXX1c2<RCV, RET, ARG0, ARG1, ARG2> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX1c2(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX1c2(RCV rcv, ARG0 arg0, List<ARG1> arg1, List<ARG2> arg2) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            List<ARG1> arg1 = OtsCast.list(args[1]);
            List<ARG2> arg2 = OtsCast.list(args[2]);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX1c2((RCV) rcv, (ARG0) arg0.get(0), arg1, arg2));
                default: {
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callXX1c2((RCV) rcv, (ARG0) a0, arg1, arg2));
                    return OtsCast.list(list);
                }
            }
        }
    }


    /**
     * Maps over the first argument while every remaining argument list is passed as one list of
     * lists, so a handler can take a variable number of trailing arguments.
     */
    public static abstract class EvalCallXX1cN<RCV,RET,ARG0> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXX1cN(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract RET callXX1cN(RCV rcv, ARG0 arg0, List<List<Object>> argN) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            // A view of the args array from index 1 onward, not a copy. With four argument slots
            // the handler sees three lists; with only one slot it sees an empty list.
            var arg1N = Arrays.asList(args).subList(1, args.length);
            switch (arg0.size()) {
                case 0: return OtsVal.VAL_EMPTY;
                case 1: return OtsVal.singleObjectVal(callXX1cN((RCV) rcv, (ARG0) arg0.get(0), arg1N));
                default: {
                    var list = listFunc.makeList(arg0.size());
                    for (var a0 : arg0)
                        listFunc.add(list, callXX1cN((RCV) rcv, (ARG0) a0, arg1N));
                    return OtsCast.list(list);
                }
            }
        }
    }

    /**
     * Appending counterpart of the mixed bridge. For each first-argument element the handler may
     * add any number of results to the shared list, with the second list passed whole.
     */
    public static abstract class EvalCallXcX1c1<RCV,RET,ARG0,ARG1> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXcX1c1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callXcX1c1(RCV rcv, ARG0 arg0, List<ARG1> argN, List<RET> resultList)  throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            List<ARG1> arg1 = OtsCast.list(args[1]);
            // Only the mapped first list is checked for emptiness; the whole-passed second list
            // may be empty.
            if (arg0.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                var resultList = listFunc.makeList();
                for (var a0 : arg0)
                    callXcX1c1((RCV) rcv, (ARG0) a0, arg1, resultList);
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }

    /**
     * Appending one-argument bridge: each element of the first argument may contribute zero or
     * more results to one shared list.
     */
    public static abstract class EvalCallXcX1<RCV, RET, ARG0> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXcX1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callXcX1(RCV rcv, ARG0 arg0, List<RET> resultList)  throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            // The result list is built before the emptiness check, so an empty argument still
            // costs one makeList call even though its list is discarded.
            List<RET> resultList = OtsCast.list(listFunc.makeList());
            if (arg0.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                for (var a0 : arg0)
                    callXcX1((RCV) rcv, (ARG0) a0, resultList);
                // If every handler call appends nothing, the empty accumulated list still passes
                // through emptyOrSingleIfPossible.
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }

    /**
     * Appending two-argument bridge that visits every pair, with the first argument in the outer
     * loop, and lets each call add any number of results.
     */
    public static abstract class EvalCallXcX2< RCV, RET, ARG0, ARG1> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXcX2(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callXcX2(RCV rcv, ARG0 arg0, ARG1 arg1, List<RET> resultList) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            List<RET> resultList = OtsCast.list(listFunc.makeList());
            // Either empty argument ends the call with VAL_EMPTY before any handler call.
            if (arg0.isEmpty() || arg1.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                for (var a0 : arg0) {
                    for (var a1 : arg1)
                        callXcX2((RCV) rcv, (ARG0) a0, (ARG1) a1, resultList);
                }
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }

    /**
     * Appending bridge over pairs of the first two arguments, with the third list passed whole to
     * each call.
     */
    public static abstract class EvalCallXcX2c1< RCV, RET, ARG0, ARG1, ARG2> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallXcX2c1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callXcX2c1(RCV rcv, ARG0 arg0, ARG1 arg1, List<ARG2> arg2, List<RET> resultList) throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            var arg1 = OtsCast.list(args[1]);
            List<ARG2> arg2 = OtsCast.list(args[2]);
            List<RET> resultList = OtsCast.list(listFunc.makeList());
            // Only the two mapped lists are checked, so an empty third list still reaches the
            // handler for every pair.
            if (arg0.isEmpty() || arg1.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                for (var a0 : arg0)
                    for (var a1 : arg1)
                        callXcX2c1((RCV) rcv, (ARG0) a0, (ARG1) a1, arg2, resultList);
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }


    /**
     * Appending one-argument bridge that also hands the evaluator to each handler call; otherwise
     * it matches the evaluator-free appending bridge.
     */
    public static abstract class EvalCallEXcX1<RCV, RET, ARG0> extends EvalCall {
        protected final ListAdd.ListAddFunc<RET> listFunc;
        public EvalCallEXcX1(ListAdd.ListAddFunc<RET> listFunc) { this.listFunc = listFunc; }

        public abstract void callEXcX1(OtsEvaluator evaluator, RCV rcv, ARG0 arg0, List<RET> resultList)  throws EvalException;

        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            var arg0 = OtsCast.list(args[0]);
            List<RET> resultList = OtsCast.list(listFunc.makeList());
            if (arg0.isEmpty()) {
                return OtsVal.VAL_EMPTY;
            }
            else {
                for (var a0 : arg0)
                    callEXcX1(evaluator, (RCV) rcv, (ARG0) a0, resultList);
                return OtsVal.emptyOrSingleIfPossible(OtsCast.list(resultList));
            }
        }
    }

    //FIXME minimize type pars:

    public static abstract class EvalCallEXXc2<RCV,RET,ARG0,ARG1> extends EvalCall {
        /**
         * Receives the evaluator and both argument lists whole, with no mapping, and returns one
         * value that the bridge wraps as a single-value list.
         */
        public abstract RET callEXXc2(OtsEvaluator evaluator, RCV rcv, List<ARG0> arg0, List<ARG1> arg1) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleObjectVal(callEXXc2(evaluator, (RCV) rcv, OtsCast.list(args[0]), OtsCast.list(args[1])));
        }
    }

    /**
     * Two whole-list arguments and one wrapped result, without the evaluator. Empty lists still
     * invoke the handler.
     */
    public static abstract class EvalCallXXc2<RCV,RET,ARG0,ARG1> extends EvalCall {
        public abstract RET callXXc2(RCV rcv, List<ARG0> arg0, List<ARG1> arg1) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleObjectVal(callXXc2((RCV) rcv, OtsCast.list(args[0]), OtsCast.list(args[1])));
        }
    }

    /**
     * Three whole-list arguments and one wrapped result; no size checks are made, so every call
     * reaches the handler.
     */
    public static abstract class EvalCallXXc3<RCV,RET,ARG0,ARG1,ARG2> extends EvalCall {
        public abstract RET callXXc3(RCV rcv, List<ARG0> arg0, List<ARG1> arg1, List<ARG2> arg2) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsVal.singleObjectVal(callXXc3((RCV) rcv, OtsCast.list(args[0]), OtsCast.list(args[1]), OtsCast.list(args[2])));
        }
    }


    /**
     * Argument-less bridge whose handler returns the full result list itself, which is passed back
     * after only a cast.
     */
    public static abstract class EvalCallXcX<RCV,RET> extends EvalCall {
        public abstract List<RET> callXcX(RCV rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callXcX((RCV) rcv));
        }
    }


    /**
     * Like the argument-less list-returning bridge above, with the evaluator passed to the
     * handler.
     */
    public static abstract class EvalCallEXcX<RCV,RET> extends EvalCall {
        public abstract List<RET> callEXcX(OtsEvaluator evaluator, RCV rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callEXcX(evaluator, (RCV) rcv));
        }
    }


    /**
     * Passes the first argument list whole, and the handler returns the result list directly, so
     * the handler decides how empty input is handled.
     */
    public static abstract class EvalCallXcXc1<RCV,RET,ARG0> extends EvalCall {
        public abstract List<RET> callXcXc1(RCV rcv, List<ARG0> arg0) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callXcXc1((RCV) rcv, (List<ARG0>) args[0]));
        }
    }

    /**
     * Evaluator-receiving form of the whole-list, list-returning one-argument bridge.
     */
    public static abstract class EvalCallEXcXc1<RCV,RET,ARG0> extends EvalCall {
        public abstract List<RET> callEXcXc1(OtsEvaluator evaluator, RCV rcv, List<ARG0> arg0) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callEXcXc1(evaluator, (RCV) rcv, (List<ARG0>) args[0]));
        }
    }

    /**
     * Two whole-list arguments, with the handler returning the complete result list; neither list
     * is size-checked.
     */
    public static abstract class EvalCallXcXc2<RCV,RET,ARG0,ARG1> extends EvalCall {
        public abstract List<RET> callXcXc2(RCV rcv, List<ARG0> arg0, List<ARG1> arg1) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callXcXc2((RCV) rcv, (List<ARG0>) args[0], (List<ARG1>) args[1]));
        }
    }


    //FIXME default arguments

    //
    // Handle method calls with list receivers.
    //

    public static abstract class EvalCallList extends EvalCall {
        /**
         * Bridge for handlers that take the receiver as a list together with the raw argument
         * array, with no casting or mapping of the arguments.
         */
        public abstract List<Object> callList(List<Object> rcv, List<Object>[] args) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            // OtsCast.objectAsList turns the Object receiver into a list before dispatch; the args
            // array is forwarded untouched.
            return callList(OtsCast.objectAsList(rcv), args);
        }
    }

    /**
     * List-receiver bridge without arguments, returning the handler's list after only a cast.
     */
    public static abstract class EvalCallListXX<RCV,RET> extends EvalCall {
        public abstract List<RET> callListXX(List<RCV> rcv) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callListXX(OtsCast.objectAsList(rcv)));
        }
    }

    /**
     * List receiver plus the first argument list, both passed whole; the handler builds the full
     * result list.
     */
    public static abstract class EvalCallListXX1<RCV,RET,ARG0> extends EvalCall {
        public abstract List<RET> callListXX1(List<RCV> rcv, List<ARG0> arg0) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callListXX1(OtsCast.objectAsList(rcv), (List<ARG0>) args[0]));
        }
    }

    /**
     * List receiver with two whole argument lists, which are cast and not checked for size or
     * element type.
     */
    public static abstract class EvalCallListXX2<RCV,RET,ARG0,ARG1> extends EvalCall {
        public abstract List<RET> callListXX2(List<RCV> rcv, List<ARG0> arg0, List<ARG1> arg1) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callListXX2(OtsCast.objectAsList(rcv), (List<ARG0>) args[0], (List<ARG1>) args[1]));
        }
    }


    /**
     * List receiver with three whole argument lists, so the args array must have at least three
     * slots.
     */
    public static abstract class EvalCallListXX3<RCV,RET,ARG0,ARG1,ARG2> extends EvalCall {
        public abstract List<RET> callListXX3(List<RCV> rcv, List<ARG0> arg0, List<ARG1> arg1, List<ARG2> arg2) throws EvalException;
        @Override @SuppressWarnings("unchecked")
        protected final List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
            return OtsCast.list(callListXX3(OtsCast.objectAsList(rcv), (List<ARG0>) args[0], (List<ARG1>) args[1], (List<ARG2>) args[2]));
        }
    }


}
