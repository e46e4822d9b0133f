/*
 * Holds a mutable XML element tree in memory: each node has a tag name, an optional data object,
 * insertion-ordered attributes and a mixed child list of OtsXmlNode elements and String text runs.
 * Children and attributes start as shared immutable empty collections and are swapped for real
 * ones on first write. appendChild, insertBefore and removeChild keep each element's parent link
 * consistent with the child lists. fullPrint serializes a subtree with the same escaping as
 * OtsXmlGen.
 */
package com.lanvebex.catrgn.otscript.util;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class OtsXmlNode {
    String tagName;
    Object data = null;
    OtsXmlNode parent = null;
    List<Object> children = Collections.emptyList();
    Map<String, String> attributes = Collections.emptyMap();
    public OtsXmlNode() { this.tagName = null; }
    public OtsXmlNode(String tagName) { this.tagName = tagName; }
    public OtsXmlNode getParent() { return parent; }
    public OtsXmlNode setParent(OtsXmlNode parent) {
        // Delegates to the new parent's appendChild, which detaches this node from its old parent
        // and adds it last; nothing happens when it already has that parent.
        if (this.parent != parent) { parent.appendChild(this); }
        return this;
    }
    public Object getData() { return data; }
    public OtsXmlNode setData(Object data) { this.data = data; return this; } 
    
   
    public void delete() { if (parent != null) { parent.removeChild(this); } }
    public String getTagName() { return tagName; }
    public OtsXmlNode setTagName(String tagName) { this.tagName = tagName; return this; }
    public List<String> getAttributeNames() { return OtsVal.listCopy(attributes.keySet()); }
    public String getAttribute(String attrName) { return attributes.get(attrName); }
    
    /**
     * Swaps an empty map for a new insertion-ordered one before writing, so attributes print in
     * the order they were first set.
     */
    final public Map<String, String> makeAttributesIfEmpty() { if (attributes.isEmpty()) { this.attributes = new LinkedHashMap<>(); } return attributes; }
    public OtsXmlNode setAttribute(String attName, String attrValue) { makeAttributesIfEmpty().put(attName, attrValue); return this; }
    public OtsXmlNode removeAttribute(String attrName) { attributes.remove(attrName); return this;  }
    
    final public List<Object> makeChildrenIfEmpty() { if (children.isEmpty()) { this.children = new ArrayList<>(); } return children; }
    /**
     * Returns the live list, not a copy; before any child is added it is the immutable empty list,
     * so additions must go through appendChild or insertBefore.
     */
    public List<Object> getChildNodes() { return children; }
    
    public OtsXmlNode newChild(String tagName) { final OtsXmlNode res = new OtsXmlNode(tagName); appendChild(res); return res; } 
    /**
     * Only detaches from the old parent and sets the link; the caller adds the node to the new
     * parent's list.
     */
    static void changeParent( OtsXmlNode node, OtsXmlNode newParent) { if (node.parent != null) { node.parent.removeChild(node); } node.parent = newParent; }
    /**
     * Strings are added as separate text runs without merging; a node that is already a child here
     * is removed first, so it moves to the end.
     */
    public OtsXmlNode appendChild(Object childNode) {
        if (childNode instanceof OtsXmlNode) { changeParent((OtsXmlNode)childNode, this); }
        makeChildrenIfEmpty().add(childNode);
        return this;
    }
    public OtsXmlNode removeChild(Object childNode) {
        if (this.children.remove(childNode)) { if (childNode instanceof OtsXmlNode) { ((OtsXmlNode)childNode).parent = null; } }
        return this; 
    }
    public OtsXmlNode insertBefore(OtsXmlNode newNode, OtsXmlNode refNode) {
        // Detaching first means that when newNode is already a child here, refNode's index is
        // found after its removal; an absent refNode appends at the end.
        changeParent(newNode, this); 
        final int refdx = makeChildrenIfEmpty().indexOf(refNode);
        if (refdx == -1) { this.children.add(newNode); }
        else { this.children.add(refdx, newNode); }
        return this; 
    }
    public List<OtsXmlNode> getElementNodes() {
        if (children.isEmpty()) {return Collections.emptyList(); }
        return ListUtil.filterIsa(OtsXmlNode.class, children);
    }
    public String getText() {
        // Concatenates only direct String children, so ["a", node, "b"] gives "ab"; text inside
        // child elements is left out, and null means no text child rather than an empty string.
        if (children.isEmpty()) {return null; }
        StringBuilder sbRes = null;
        for (Object item : children) {
            if (item instanceof String) {
                if (sbRes == null) { sbRes = new StringBuilder(); }
                sbRes.append((String)item);
            }
        }
        return sbRes == null ? null : sbRes.toString();
    } 
    
    public OtsXmlNode getNextSibling() {
        if (this.parent == null) {return null; }
        final List<OtsXmlNode> elementNodes = this.parent.getElementNodes();
        final int cdx = elementNodes.indexOf(this);
        // Null when detached, not found in the parent's element nodes, or already last.
        if (cdx < 0 || cdx >=  elementNodes.size()-1){ return null;} 
        return elementNodes.get(cdx+1);
    } 
    public OtsXmlNode getPreviousSibling() {
        if (this.parent == null) {return null; }
        final List<OtsXmlNode> elementNodes = this.parent.getElementNodes();
        final int cdx = elementNodes.indexOf(this);
        if (cdx <=  0 || cdx >= elementNodes.size()) { return null; } 
        return elementNodes.get(cdx-1); 
    } 
    
    public static boolean xmlValueAsBool(String strVal) {
        if (strVal == null) { return false;}
        // Only "1" and "true" in any case count as true; null, "0", "yes" and everything else are
        // false, while xmlValueOfBool writes "true" or "false" so values round-trip.
        return "1".equals(strVal) || "true".equalsIgnoreCase(strVal);
    }
    public static String xmlValueOfBool(boolean val) {
        return val ? "true" : "false";
    }
    /**
     * Depth-first in document order, testing a node before its children, and returns the first
     * match or null.
     */
    public OtsXmlNode findNodeMatching(Predicate<OtsXmlNode> filter) {
        if (filter.test(this)) { return this; }
        for (Object item : children) {
            if (item instanceof OtsXmlNode) {
                final OtsXmlNode res = ((OtsXmlNode)item).findNodeMatching(filter); 
                if (res != null) { return res; }
            }
        }
        return null;
    }
    /**
     * Same pre-order walk as findNodeMatching, adding every match to dst through
     * ListAdd.listAddUnique.
     */
    public void findNodesMatching(List<OtsXmlNode> dst, Predicate<OtsXmlNode> filter) {
        if (filter.test(this)) { ListAdd.listAddUnique(dst, this); }
        for (Object item : children) {
            if (item instanceof OtsXmlNode) { ((OtsXmlNode)item).findNodesMatching(dst, filter); }
        }
    }
     public static void printIndent(Appendable output, int depth) throws IOException { for (int i=0; i < depth; i++) { output.append('\t'); } }
     
     /**
      * A negative depth prints compactly: printIndent writes nothing, no newlines are added and
      * children keep the same negative depth. maxDepth -1 means unlimited; otherwise children
      * receive maxDepth-1, and a node reached with 0 prints ... instead of its children, so
      * maxDepth 1 prints the root's children but not theirs.
      */
     public void fullPrint(Appendable output, int depth, int maxDepth) throws IOException {
         printIndent(output, depth);
         output.append('<').append(tagName);
         if (attributes != null && !attributes.isEmpty()) { for (Map.Entry<String, String> attrib : attributes.entrySet()) {
             output.append(' ').append(attrib.getKey()).append("='");
             OtsXmlGen.putXmlValue(output, false, attrib.getValue());
             output.append('\'');
         }}
         if (children.isEmpty()) { output.append(" />"); }
         else {
             output.append('>');
             if (depth >= 0) { output.append('\n'); } 
             if (maxDepth == -1 || maxDepth-- > 0) {
                 for (Object item : children) {
                     if (item instanceof OtsXmlNode) {
                         if (depth >= 0) { output.append('\n'); }
                         ((OtsXmlNode)item).fullPrint(output, depth >= 0 ? depth+1 : depth, maxDepth);
                     } else if (item instanceof String) { OtsXmlGen.putXmlValue(output, false, (String)item); }
                 }   
             } else { output.append("..."); }
             printIndent(output, depth);
             output.append("</").append(tagName).append('>');
         }
     }
     @Override public String toString() {
         final StringBuilder sb = new StringBuilder();
         // maxDepth 0 gives a one-level summary such as <a x='1'>...</a>, or <a x='1' /> without
         // children; appending to a StringBuilder does not throw IOException.
         try { fullPrint(sb, -1, 0); } catch (IOException e) {}
         return sb.toString();
     }
     public String xml() {
         final StringBuilder sb = new StringBuilder();
         try { fullPrint(sb, -1, -1); } catch (IOException e) {}
         return sb.toString();
     }
}
