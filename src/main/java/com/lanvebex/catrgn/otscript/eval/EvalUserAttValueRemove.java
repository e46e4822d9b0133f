/*
 * Evaluates a remove-from-attribute expression: the receivers and the values are each evaluated
 * once, and then every receiver removes those values from the named attribute. Whatever each
 * removeAttValue call returns is gathered, in receiver order, into a single result list. When
 * there are no receivers, the shared empty value is returned.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsObject;

import java.util.List;

public final class EvalUserAttValueRemove extends EvalNode {
    final EvalNode rcvNode;
    final EvalNode valNode;
    final String attName;
    final ListAdd.ListAddFunc<Object> listAddFunc;
    
    public EvalUserAttValueRemove(OtsClass cls, EvalNode rcvNode, String attName, EvalNode valNode) {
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
            // Unlike the add node, removal is given no list-add function; listAddFunc is used only
            // to merge the per-receiver results.
            List<Object> removed = rcv.removeAttValue(attName, values);
            if (result == null) result = OtsList.create(removed);
            else listAddFunc.addAll(result, removed);
        }
        return result == null ? OtsVal.VAL_EMPTY : result;
    }
}
