/*
 * Evaluates an attribute assignment: each receiver's named attribute is set to the evaluated value
 * list, and then the values each receiver holds are read back and concatenated into the result.
 * Because the values are read back rather than the input list being reused, the result shows what
 * setAttValue actually stored. Unlike the get, add and remove nodes, this node creates its result
 * list up front whenever there is at least one receiver.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsObject;

import java.util.List;

public final class EvalUserAttValueSet extends EvalNode {
    final EvalNode rcvNode;
    final EvalNode valNode;
    final String attName;
    final ListAdd.ListAddFunc<Object> listAddFunc;
    
    public EvalUserAttValueSet(OtsClass cls, EvalNode rcvNode, String attName, EvalNode valNode) {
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
        // Used only as a capacity hint; 2 receivers and 3 values give 6.
        int count = rcvs.size() * values.size();
        // An empty receiver list short-circuits; an empty value list still clears each receiver.
        if (rcvs.isEmpty()) return OtsVal.VAL_EMPTY;
        // Even when values is empty, a fresh list with capacity zero is returned here, not the
        // shared empty value.
        OtsList result = OtsList.create(count);
        for (OtsObject.OtsUserObj rcv : rcvs) {
            rcv.setAttValue(attName, values);
            List<Object> values2 = rcv.getAttValue(attName);
            // Each receiver's stored values are appended through listAddFunc, so its merging rule
            // decides how values repeated across receivers appear in the result.
            listAddFunc.addAll(result, values2);
        }
        return result;
    }
}
