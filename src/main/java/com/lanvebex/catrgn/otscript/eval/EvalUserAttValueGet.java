/*
 * Evaluates an attribute read over a list of receivers: the receiver node is evaluated, each
 * receiver's values for the named attribute are fetched, and they are concatenated in receiver
 * order into one list using the class's list-add function. No receivers yields the shared empty
 * value rather than a new empty list.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsObject;

import java.util.List;

public final class EvalUserAttValueGet extends EvalNode {
    final EvalNode rcvNode;
    final String attName;
    final ListAdd.ListAddFunc<Object> listAddFunc;
    
    public EvalUserAttValueGet(OtsClass cls, EvalNode rcvNode, String attName, EvalNode optArgs) {
        super(cls);
        this.rcvNode = rcvNode;
        this.attName = attName;
        this.listAddFunc = cls.getListAddFunc();
    }

    @Override
    public void getChildNodes(List<EvalNode> nodes) {
        nodes.add(rcvNode);
    }

    @Override
    public List<Object> eval(EvalContext econtext) throws EvalException {
        List<OtsObject.OtsUserObj> rcvs = (List<OtsObject.OtsUserObj>) (List<?>) rcvNode.eval(econtext);
        OtsList result = null;
        for (OtsObject.OtsUserObj rcv : rcvs) {
            List<Object> values = rcv.getAttValue(attName);
            // The first receiver's values seed the result; later ones are appended through
            // listAddFunc, so its merging rule decides how repeats across receivers are kept.
            if (result == null) result = OtsList.create(values);
            else listAddFunc.addAll(result, values);
        }
        return result == null ? OtsVal.VAL_EMPTY : result;
    }
}
