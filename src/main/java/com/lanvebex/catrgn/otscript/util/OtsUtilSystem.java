/*
 * Registers a Util package for the scripting runtime with a script class wrapping java.lang.Class
 * and two script methods. JAVACLASS on String loads a Java class by name, and field on that class
 * reads a public field and flattens its value into the script's result list. The constructor
 * builds the package and class first and only then calls addDefinitions, because the method
 * definitions use clsJavaCls as a receiver and result type.
 */
package com.lanvebex.catrgn.otscript.util;

import com.lanvebex.catrgn.otscript.core.OtsCoreSystem;
import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OtsUtilSystem extends OtsSystem.OtsBasicSystem {
    public final OtsPackage pkgUtil;
    public final OtsClass clsJavaCls; //< JavaCls
    OtsClass[] clsArray(OtsRuntime otRt, String item) { return otRt.corePkg.clsArray(otRt, item); }
    public OtsUtilSystem(final OtsContext otCtx) {
        final OtsRuntime otRt = otCtx.otRuntime;
        pkgUtil = new OtsPackage(otCtx, null, "Util");
        clsJavaCls = new OtsClass(otCtx, pkgUtil, "JavaClass", clsArray(otRt, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, Class.class, OtsClass.CLASS_RESOLVER_SELF);

        addDefinitions(otCtx, otRt);
    }
    /**
     * Flattens a Java value into res and returns res. Null adds nothing, Iterable and Object[]
     * contents are flattened recursively, and any other value, including a primitive array such as
     * int[], is added as one item. A Map becomes one new HashMap appended to res, where each
     * flattened key maps to a copied list of the flattened value; for example {[a,b]=x} yields
     * {a=[x], b=[x]} sharing one list, and keys that flatten to equal items overwrite each other.
     */
    private static List<Object> transformJavaResult(Object resx, List<Object> res) {
        if (resx != null) {
            if (resx instanceof Iterable<?>) {
                for (Object item : (Iterable<?>)resx) { transformJavaResult(item, res); }
            } else if (resx instanceof Object[]) {
                for (Object item : (Object[])resx) { transformJavaResult(item, res); }
            } else if (resx instanceof Map<?,?>) {
                Map<Object, List<Object>> resMap = new HashMap<>();
                res.add(resMap);
                //There is no such thing as an iterator for maps, so we'll use entrySet() and get the keys and values individually  
                for (Map.Entry<?,?> entry : ((Map<?,?>)resx).entrySet()) {
                    List<Object> keyList = transformJavaResult(entry.getKey(), new ArrayList<>());
                    List<Object> valList = OtsVal.listCopy(transformJavaResult(entry.getValue(), new ArrayList<>()));
                    for (Object keyEntry : keyList) { resMap.put(keyEntry, valList); } 
                }
            } else { res.add(resx); }
        }
        return res;
    }
    private void addJavaMethods(final OtsContext otCtx, final OtsRuntime otRt) {
        final OtsCoreSystem corePkg = otRt.corePkg;
        final OtsClass clsString = corePkg.clsString;

        OtsMethod.create(otCtx, clsString, "JAVACLASS", clsJavaCls, null, 0, new EvalCall.EvalCallXX<String, Class<?>>() {
            // Only ClassNotFoundException is converted to EvalException; other errors from
            // Class.forName propagate unchanged.
            @Override public Class<?> callXX(String name) throws EvalException { try { return Class.forName(name); } catch (ClassNotFoundException xany) {throw new EvalException(xany); } }
        });

        OtsMethod.create(otCtx, clsJavaCls, "field", clsString, clsArray(otRt, "SX"), 1, new EvalCall.EvalCallXcX1c1<Class<?>, Object, String, Object>(ListAdd.simple()) {
            @Override public void callXcX1c1(Class<?> cls , String name, List<Object> objects, List<Object> res) throws EvalException {
                // getField finds only public fields. With no object argument the receiver is null,
                // which serves static fields, while an instance field then throws and is rethrown
                // as EvalException.
                try { transformJavaResult(cls.getField(name).get(objects.isEmpty() ? null : objects.get(0)), res); }
                catch (Exception e) {throw new EvalException(e); }
            }
        });
    }
    public void addDefinitions(final OtsContext otCtx, final OtsRuntime otRt) {
        addJavaMethods(otCtx, otRt);
    }
    @Override public OtsPackage getPackage() { return pkgUtil; }
}
