/*
 * Evaluates an add-to-attribute expression: the receiver node and the value node are each
 * evaluated once, and then the same value list is added to the named attribute of every receiver.
 * The lists that each receiver's addAttValue call returns are merged, in receiver order, into one
 * result. With no receivers, the shared empty value is returned instead of a new list.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsObject;

import java.util.List;

public final class EvalUserAttValueAdd extends EvalNode {
    final EvalNode rcvNode;
    final EvalNode valNode;
    final String attName;
    /**
     * Taken from the node's class at construction; it decides both how each receiver stores the
     * added values and how the per-receiver results are merged.
     */
    final ListAdd.ListAddFunc<Object> listAddFunc;
    
    public EvalUserAttValueAdd(OtsClass cls, EvalNode rcvNode, String attName, EvalNode valNode) {
        super(cls);
        this.rcvNode = rcvNode;
        this.attName = attName;
        this.valNode = valNode;
        this.listAddFunc = cls.getListAddFunc();
    }
    
    @Override
    public void getChildNodes(List<EvalNode> nodes) {
        nodes.add(rcvNode);
        nodes.add(valNode);
    }

    @Override
    public List<Object> eval(EvalContext econtext) throws EvalException {
        List<OtsObject.OtsUserObj> rcvs = (List<OtsObject.OtsUserObj>) (List<?>) rcvNode.eval(econtext);
        List<Object> values = valNode.eval(econtext);
        OtsList result = null;
        for (OtsObject.OtsUserObj rcv : rcvs) {
            List<Object> added = rcv.addAttValue(attName, values, listAddFunc);
            // The first receiver's list seeds the result; later ones are appended through
            // listAddFunc, so its merging rule also applies across receivers.
            if (result == null) result = OtsList.create(added);
            else listAddFunc.addAll(result, added);
        }
        return result == null ? OtsVal.VAL_EMPTY : result;
    }
}
