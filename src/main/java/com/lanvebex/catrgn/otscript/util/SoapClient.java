/*
 * Acts as a SOAP 1.1 client: it builds a request from a method's name and argument lists, sends it
 * through a JAX-WS Dispatch bound to one endpoint, and rebuilds the reply as objects of the
 * method's return class. Outgoing values are written by addValue and addValuesList, primitives as
 * text or attributes and user objects as nested elements. Replies are mapped back by matchResponse
 * and the two fill methods, which resolve the multiRef links that findMultiRef collects. Setters
 * configure credentials, boolean text and attachment files before dispatch, and the last request
 * and reply live in static fields shared by all instances.
 */
package com.lanvebex.catrgn.otscript.util;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsObject;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

public class SoapClient extends OtsObject.OtsUserObj {
    String endpointUrl;
    String namespace = null;
    Dispatch<SOAPMessage> dispatch = null;
    QName portName = null;
    Service service = null;
    MessageFactory factory = null; 
    /**
     * When true, primitive values are sent as child elements and response attributes are not read;
     * when false, primitives become attributes and fillResponseObject also reads scalar
     * attributes.
     */
    boolean argumentAsTag = true;
    String username = null;
    String password = null;
    /**
     * Text written for Boolean values by xmlStringOf; setTrueFalse replaces either spelling.
     */
    String trueVal = "true";
    String falseVal = "false";
    String logFilename = null;
    /**
     * Files that receive the reply's attachments, one per attachment in order; the list is cleared
     * after one dispatch, so it must be set again for each call.
     */
    List<String> multipartFilenames = null;
    
    /**
     * Returns null instead of throwing when the SOAP message factory cannot be created, so callers
     * must check the result.
     */
    public static SoapClient newInstance(OtsClass runCls, String url) {
        try {
            return new SoapClient(runCls, url);
        }
        catch (SOAPException exc) {   
            return null;
        }
    }
    
    protected SoapClient(OtsClass cls, String endpointUrl) throws SOAPException {
        super(cls);
        this.endpointUrl = endpointUrl;
        this.factory = MessageFactory.newInstance("SOAP 1.1 Protocol");
        String ns = endpointUrl;
        // A ${package} placeholder is replaced by the owning package's full name only in the
        // namespace; the endpoint address keeps the raw URL.
        if (ns.contains("${package}")) ns = ns.replace("${package}", cls.packageOwner.fullName());
        setNamespace(ns, "");
    }
    
    /**
     * Rebuilds the port name, Service and Dispatch from scratch, so each call replaces the
     * previous dispatch; svc becomes the port's local name, and the SOAP/HTTP binding ties the
     * port to endpointUrl.
     */
    public void setNamespace(String ns, String svc) {
        namespace = ns;
        portName = new QName(namespace, svc);
        service = Service.create(portName);
        service.addPort(portName, "http://schemas.xmlsoap.org/wsdl/soap/http", endpointUrl);
        dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);
    }
    
    /**
     * Only these four boxed types count as primitive; any other non-user value falls through
     * addValue and is not written.
     */
    public static boolean isPrimitive(Object obj) {
        return (obj instanceof String) || (obj instanceof Integer) || (obj instanceof Boolean) || (obj instanceof Double);
    }
    
    /**
     * Booleans use the configurable trueVal and falseVal spellings; every other value uses
     * toString, so a Double of 2.5 becomes 2.5.
     */
    public String xmlStringOf(Object obj) {
        if (obj instanceof Boolean)
            return obj.equals(Boolean.FALSE) ? falseVal : trueVal;
        else return obj.toString();
    }
    
    /**
     * A user object becomes a named element whose children are its set attributes, written
     * recursively in the class's attrOrdered order when defined, otherwise in the object's
     * variable-name order; unset attributes are omitted.
     */
    public void addValue(SOAPElement elem, String name, Object val, boolean toMultu) throws SOAPException, EvalException {
        if (isPrimitive(val)) {
            if (argumentAsTag || toMultu) {
                SOAPElement sub = elem.addChildElement(name);
                sub.addTextNode(xmlStringOf(val));
            }
            else elem.addAttribute(new QName(name), xmlStringOf(val));
        }
        else if (val instanceof OtsObject.OtsUserObj) {
            SOAPElement sub = elem.addChildElement(name);
            OtsObject.OtsUserObj obj = (OtsObject.OtsUserObj) val;
            OtsClass cls = obj.cls;
            Iterable<String> attrOrdered = cls.attrOrdered == null ? obj.getVariableNames() : cls.attrOrdered;
            for (String attName : attrOrdered) {
                if (obj.isAttSet(attName)) {
                    addValuesList(sub, attName, obj.getAttValue(attName), cls.attrIsMult(attName));
                }
            }
        }
    }
    
    public void addValuesList(SOAPElement elem, String name, List<Object> valuesList, boolean toMulti) throws SOAPException, EvalException {
        // Each item is written separately under the same name, so in tag mode a three-item list
        // yields three sibling elements.
        for (Object val : valuesList) {
            addValue(elem, name, val, false);
        }
    }
    
    /**
     * Converts response text by comparing the scalar class by identity with the core package's
     * string, int, bool and real classes; any other class yields null.
     */
    public static Object readXmlValue(OtsRuntime otRuntime, OtsClass scalarCls, String str) {
        if (scalarCls == otRuntime.corePkg.clsString) return str;
        if (scalarCls == otRuntime.corePkg.clsInt) return OtsVal.intOf(str);
        if (scalarCls == otRuntime.corePkg.clsBool) return OtsVal.boolOf(str);
        if (scalarCls == otRuntime.corePkg.clsReal) return OtsVal.realOf(str);
        return null;
    }
    
    /**
     * Indexes the body's top-level multiRef elements by their id attribute so that href references
     * can be resolved; for duplicate ids the later element wins, and a body with none gives an
     * immutable empty map.
     */
    public static Map<String, SOAPElement> findMultiRef(SOAPBody body) {
        Iterator multiRefs = body.getChildElements(new QName("multiRef"));
        if (multiRefs.hasNext()) {
            HashMap<String, SOAPElement> map = new HashMap();
            while (multiRefs.hasNext()) {
                SOAPElement multiRef = (SOAPElement) multiRefs.next();
                map.put(multiRef.getAttribute("id"), multiRef);
            }
            return map;
        }
        else return Collections.emptyMap();
    }
    
    /**
     * Walks the direct child elements of elem and keeps only those whose local name matches a
     * method of the object's class returning an OtsClass, storing each as a value of that
     * attribute; objects are added with UNIQUE and scalars with SIMPLE.
     */
    public final void fillResponseObjectWithElements(OtsEvaluator evaluator, Map<String, SOAPElement> multiRefs,
            OtsObject.OtsUserObj obj, SOAPElement elem) throws EvalException {
        Iterator childs = elem.getChildElements();
        OtsRuntime otRuntime = evaluator.otRuntime;
        while (childs.hasNext()) {
            Object child = childs.next();
            if (child instanceof SOAPElement) {
                SOAPElement childElem = (SOAPElement) child;
                String childName = childElem.getLocalName();
                OtsMethod childMet = obj.cls.getMethodNamed(childName);
                if (childMet == null || !(childMet.getRet() instanceof OtsClass)) continue; // Unknown attribute
                // Children whose nil attribute parses as true are skipped; any other child is
                // read here.
                if (!Boolean.valueOf(childElem.getAttributeValue(new QName("http://www.w3.org/2001/XMLSchema-instance", "nil")))) {
                    String typeAtt = childElem.getAttributeValue(new QName("http://www.w3.org/2001/XMLSchema-instance", "type"));
                    if (typeAtt != null && typeAtt.endsWith(":Array")) {
                        // Array wrapper: its items are read into the same object
                        fillResponseObjectWithElements(evaluator, multiRefs, obj, childElem);
                        continue;
                    }
                    OtsClass subCls = (OtsClass) childMet.getRet();
                    String href = childElem.getAttributeValue(new QName("href"));
                    if (href != null) {
                        // The first character of href is dropped to get the multiRef id, and the
                        // referenced object is built from that multiRef element instead of from
                        // the child itself.
                        String refId = href.substring(1);
                        SOAPElement multiElem = multiRefs.get(refId);
                        OtsObject.OtsUserObj subObj = (OtsObject.OtsUserObj) subCls.classMethods.create(evaluator, subCls, "");
                        fillResponseObject(evaluator, multiRefs, subObj, multiElem);
                        obj.addAttValue(childName, Collections.singletonList((Object) subObj), ListAdd.UNIQUE);
                    }
                    else {
                        if (otRuntime.corePkg.isScalar(subCls)) {
                            String val = childElem.getValue();
                            // A scalar child with no text value is skipped rather than stored.
                            if (val != null) {
                                Object primVal = readXmlValue(otRuntime, subCls, val);
                                obj.addAttValue(childName, Collections.singletonList(primVal), ListAdd.SIMPLE);
                            }
                        }
                        else {
                            OtsObject.OtsUserObj subObj = (OtsObject.OtsUserObj) subCls.classMethods.create(evaluator, subCls, "");
                            fillResponseObject(evaluator, multiRefs, subObj, childElem);
                            obj.addAttValue(childName, Collections.singletonList((Object) subObj), ListAdd.UNIQUE);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * In attribute mode, the scalar attributes on elem are read first and non-scalar ones are
     * ignored; child elements are then read in both modes.
     */
    public final void fillResponseObject(OtsEvaluator evaluator, Map<String, SOAPElement> multiRefs,
            OtsObject.OtsUserObj obj, SOAPElement elem) throws EvalException {
        if (!argumentAsTag) {
            OtsRuntime otRuntime = evaluator.otRuntime;
            Iterator atts = elem.getAllAttributesAsQNames();    
            while (atts.hasNext()) {
                Object attObj = atts.next();
                QName att = (QName) attObj;
                String attName = att.getLocalPart();
                OtsMethod attMet = obj.cls.getMethodNamed(attName);
                if (attMet == null || !(attMet.getRet() instanceof OtsClass)) continue; // Unknown attribute
                OtsClass subCls = (OtsClass) attMet.getRet();
                if (!otRuntime.corePkg.isScalar(subCls)) continue;
                String val = elem.getAttributeValue(att);
                Object primVal = readXmlValue(otRuntime, subCls, val);
                obj.addAttValue(attName, Collections.singletonList(primVal), ListAdd.SIMPLE);
            }
        }
        fillResponseObjectWithElements(evaluator, multiRefs, obj, elem);
    }
    
    public final void matchResponse(List<Object> list, OtsEvaluator evaluator, OtsClass clsRet,
            Map<String, SOAPElement> multiRefs, SOAPElement elem) throws EvalException {
        // Searches depth-first for elements whose local name equals the return class name; each
        // match becomes a new object appended to list, and its descendants are not searched
        // further, so with no match the list stays empty.
        if (elem.getLocalName().equals(clsRet.name)) {
            OtsObject.OtsUserObj obj = (OtsObject.OtsUserObj) clsRet.classMethods.create(evaluator, clsRet, "");
            list.add(obj);
            fillResponseObject(evaluator, multiRefs, obj, elem);
        }
        else {
            Iterator elems = elem.getChildElements();
            while (elems.hasNext()) {
                Object toMatchObj = elems.next();
                if (toMatchObj instanceof SOAPElement) {
                    SOAPElement toMatch = (SOAPElement) toMatchObj;
                    matchResponse(list, evaluator, clsRet, multiRefs, toMatch);
                }
            }
        }
    }
    
    /**
     * Shared by all instances and overwritten by every dispatch, so getLastQuestion and
     * getLastResponse report the most recent call from any client.
     */
    static SOAPMessage lastQuestion = null;
    static SOAPMessage lastResponse = null;
    
    /**
     * Builds, sends and decodes one call; if the return type is not an OtsClass, EvalException is
     * thrown only after the request has already been sent.
     */
    public List<Object> dispatch(OtsEvaluator evaluator, OtsMethod met, List<Object>[] argsList) throws SOAPException, EvalException, FileNotFoundException, IOException {
        long beginTime = System.currentTimeMillis();
        SOAPMessage message = factory.createMessage();
        SOAPPart part = message.getSOAPPart();
        SOAPEnvelope env = part.getEnvelope();
        SOAPBody body = env.getBody();
                
        if (username != null) {
            // HTTP Basic credentials: username and password joined by a colon, encoded in
            // ISO-8859-1, then Base64, and added as a MIME header of the message.
            String userPass = username + ":" + password;
            byte[] userPassBytes = userPass.getBytes(Charset.forName("ISO-8859-1"));
            String userPassB64 = "Basic " + new String(Base64.getEncoder().encode(userPassBytes));
            message.getMimeHeaders().addHeader("Authorization", userPassB64);
        }
        
        SOAPElement call;
        // The call element is named after the method and is qualified with the prefix ns1 when a
        // namespace is set.
        if (namespace == null) {
            call = body.addChildElement(met.name);
        }
        else {
            call = body.addChildElement(met.name, "ns1", namespace);
        }
        if (argsList != null) {
            for (int ai = 0; ai < argsList.length; ai++) {
                List<Object> args = argsList[ai];
                // argNames and argsList are matched by index, so argsList must not be longer than
                // met.argNames.
                addValuesList(call, met.argNames[ai], args, met.argGetOption(ai, 2));
            }
        }
        // saveChanges runs after the body is complete so that the message's headers and content
        // reflect it before sending.
        message.saveChanges();
        lastQuestion = message;
        SOAPMessage response = this.dispatch.invoke(message);
        lastResponse = response;
        List<Object> listResponse = new ArrayList();
        if (met.getRet() instanceof OtsClass) {
            Map multiRefs = findMultiRef(response.getSOAPBody());
            matchResponse(listResponse, evaluator, (OtsClass) met.getRet(), multiRefs, response.getSOAPBody());
        }
        else throw new EvalException("Unsupported return type for SOAP message");
        if (multipartFilenames != null) {
            Iterator responseParts = response.getAttachments();
            int fileCount = multipartFilenames.size();
            int fileIdx = 0;
            // Attachments are copied in order to the listed files, and extras on either side are
            // ignored; for example, 3 attachments and 2 names write only the first two.
            while (responseParts.hasNext() && fileIdx < fileCount) {
                AttachmentPart pi = (AttachmentPart) responseParts.next();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(multipartFilenames.get(fileIdx)));
                StreamUtil.writeAllFromStream(pi.getRawContent(), bos);
                bos.close();
                fileIdx++;
            }
            // Cleared after use, so file names set for one call never apply to the next.
            multipartFilenames = null;
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - beginTime;
        if (logFilename != null) {
            try {
                PrintWriter output = new PrintWriter(new FileOutputStream(logFilename, true));
                // Appends the elapsed time in whole seconds, so 1999 ms logs 1; a failure to open
                // the log file is swallowed.
                output.format("%s.%s: %d", met.implCls.name, met.name, duration / 1000);
                output.close();
            }
            catch (IOException exc) {
                // Cannot write log
            }
        }
        return OtsVal.emptyOrSingleIfPossible(listResponse);
    }

    public SoapClient setUserPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }
    
    public static String getMessageAsString(SOAPMessage msg) throws SOAPException, IOException {
        if (msg == null) return null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        msg.writeTo(buffer);
        // The serialized message is decoded as UTF-8; the method returns null when no message has
        // been recorded yet.
        return buffer.toString("UTF-8");
    }
    
    public static String getLastQuestion() throws SOAPException, IOException {
        return getMessageAsString(lastQuestion);
    }
    
    public static String getLastResponse() throws SOAPException, IOException {
        return getMessageAsString(lastResponse);
    }

    /**
     * The first element replaces the true spelling and the second the false one; missing elements
     * keep the current values.
     */
    public SoapClient setTrueFalse(List<String> args) {
        int argCount = args.size();
        if (argCount >= 1) trueVal = args.get(0);
        if (argCount >= 2) falseVal = args.get(1);        
        return this;
    }

    public SoapClient setMultipartFilenames(List<String> multipartFilenames) {
        this.multipartFilenames = multipartFilenames; 
        return this;
    }
}
