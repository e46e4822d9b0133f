/*
 * Runtime script objects each carry their script class. OtsUserObj keeps named attributes as value
 * lists behind ValuesHolder, which does copy-on-write: lists that may be shared are copied before
 * any in-place edit, and private growable lists are frozen before they are handed out. OtsDataObj
 * wraps an arbitrary Java value.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtsObject implements Cloneable
{
    public OtsClass cls ;
    public OtsObject(OtsClass _cls) { this.cls = _cls ; }
    @Override public String toString() { return "Object(" + cls.name + ")" ; }
    
    /**
     * The value must match both the Java subtype and, through isKindOf, the script class.
     */
    public static boolean basicInstanceOf(Class<? extends OtsObject> _cls, OtsClass _otsCls, Object _val) {
        return _cls.isInstance(_val) && _cls.cast(_val).cls.isKindOf(_otsCls) ;
    }
    /**
     * isMutable true means the holder's list is a private OtsList that add and remove may edit in
     * place. False means the list may be shared with a caller and must be replaced by an OtsList
     * before it is edited.
     */
    protected static class ValuesHolder {
        boolean isMutable ;
        List<Object> values ;
        protected ValuesHolder(boolean _isMutable, List<Object> _values) { isMutable = _isMutable ; values = _values ; }
    }

    public static class OtsUserObj extends OtsObject implements Cloneable
    {
        /**
         * The map starts as the shared immutable empty map, so every writer replaces it with a
         * HashMap before its first put.
         */
        protected Map<String, ValuesHolder> attributes = Collections.emptyMap() ;
        
        public OtsUserObj(OtsClass _cls) { super(_cls) ; }
        
        public List<Object> getAttValue(String _attName)
        {
            ValuesHolder vh = attributes.get(_attName) ;
            if (vh == null)
                return OtsVal.VAL_EMPTY ;
            else {
                // A growable list is frozen through listCopy before it is returned. The caller
                // therefore holds a list that a later addAttValue will not change, because that
                // call first recreates it as an OtsList.
                if (vh.isMutable) {
                    vh.values  = OtsVal.listCopy(vh.values) ;
                    vh.isMutable = false ;
                }
                return vh.values ;
            }
        }
        public boolean isAttSet(String _attName) { return attributes.containsKey(_attName) ; }
        public List<Object> setAttValue(String _attName, List<Object> _attValue)
        { 
            if (attributes.isEmpty()) { this.attributes = new HashMap<String, ValuesHolder>() ; }
            // The caller's list is stored as non-mutable, so a later add or remove works on an
            // OtsList made from it rather than editing it directly.
            this.attributes.put(_attName, new ValuesHolder(false, _attValue)) ;
            return _attValue ;
        }
        public List<Object> addAttValue(String _attName, List<Object> _attValue, ListAdd.ListAddFunc<Object> _addFnc)
        {
            ValuesHolder vh = attributes.get(_attName) ;
            // On the first add, the holder is created from OtsList.create(_attValue), so _addFnc
            // applies only to later additions.
            if (vh == null) {
                if (attributes.isEmpty()) attributes = new HashMap<String, ValuesHolder>() ;
                vh = new ValuesHolder(true, OtsList.create(_attValue)) ;
                this.attributes.put(_attName, vh) ;
            }
            else {
                if (!vh.isMutable) {
                    vh.values = OtsList.create(vh.values) ;
                    vh.isMutable = true ;
                }
                _addFnc.addAll(vh.values, _attValue) ;
            }
            return vh.values ;
        }
        public List<Object> removeAttValue(String _attName, List<Object> _attValue)
        {
            ValuesHolder vh = attributes.get(_attName) ;
            // A missing or empty attribute returns VAL_EMPTY without creating a holder.
            if (vh == null || vh.values.isEmpty()) 
                return OtsVal.VAL_EMPTY ;
            else {
                if (!vh.isMutable) {
                    vh.values = OtsList.create(vh.values) ;
                    vh.isMutable = true ;
                }
                vh.values.removeAll(_attValue) ;
                return vh.values  ;
            }
        }
        /**
         * Writes "Object(Cls,att={v1,v2})". _recCnt limits depth: at 0 only the class name is
         * written, and each value is printed through its own class's classMethods with _recCnt-1.
         */
        public void putOnWriter(OtsRuntime _rtm, Appendable _app, int _recCnt) throws IOException
        {
            _app.append("Object(").append(this.cls.name) ;
            if (_recCnt > 0 && attributes.isEmpty() == false)
                for (Map.Entry<String, ValuesHolder> att : this.attributes.entrySet()) {
                    boolean isFirst = true ;
                    _app.append(',').append(att.getKey()).append("={") ;
                        for (Object val : att.getValue().values) {
                            if (isFirst) isFirst = false ; else _app.append(',') ;
                            OtsClass cls = _rtm.getClassOf(val) ;
                            cls.classMethods.putOnWriter(_rtm, cls, val,_app, _recCnt-1) ; 
                        }
                    _app.append('}') ;
                }
            _app.append(')') ;
        }
        public List<String> getVariableNames() { return OtsVal.listCopy(this.attributes.keySet()) ; }
        /**
         * Each named attribute's values are added into one list, in name order, with _addFnc, and
         * a copy of that list is returned.
         */
        public List<Object> getVariableValue(List<String> _varNames, final ListAdd.ListAddFunc<Object> _addFnc) {
            OtsList res = OtsList.create(_varNames.size()) ;
            for (String varName : _varNames) _addFnc.addAll(res, this.getAttValue(varName)) ;
            return OtsVal.listCopy(res) ;
        }

        public List<Object> setVariableValue(List<String> _varNames, List<Object> _values) {
            // Every name receives the same list object. Because each is stored as non-mutable, a
            // later add or remove on one name works on its own OtsList and leaves the others
            // alone.
            for (String varName : _varNames) this.setAttValue(varName, _values) ;
            return _values ;
        }
        /**
         * Lists that are not growable are shared with the copy through a new holder; growable ones
         * get their list copied into a new holder marked not growable.
         */
        @Override public OtsObject.OtsUserObj clone() throws CloneNotSupportedException {
            OtsObject.OtsUserObj cpyObj= new OtsObject.OtsUserObj(this.cls) ;
            // With no attributes, the copy keeps the shared empty map and allocates nothing.
            cpyObj.attributes = Collections.emptyMap() ;
            if (this.attributes.isEmpty() == false) {
                cpyObj.attributes = new HashMap<String, ValuesHolder>() ;
                for (Map.Entry<String, ValuesHolder> att : this.attributes.entrySet())
                    cpyObj.attributes.put(att.getKey(), att.getValue().isMutable ? new ValuesHolder(false, OtsList.create(att.getValue().values, false)) : new ValuesHolder(false, att.getValue().values)) ;
            }
            return cpyObj ;
        }
        /**
         * After destroy, reads return VAL_EMPTY and the next write allocates a new map.
         */
        public void destroy() { this.attributes = Collections.emptyMap() ; } 
    }
    public static class OtsDataObj extends OtsObject
    {
        public Object data ;
        
        public OtsDataObj(OtsClass _cls, Object _data) { super(_cls) ; this.data = _data ; }
        
    }
}
