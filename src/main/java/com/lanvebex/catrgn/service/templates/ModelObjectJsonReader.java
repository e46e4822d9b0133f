/*
 * Reads report-model JSON through the jakarta.json API by implementing the accessor hooks of the
 * abstract reader, and adds reading of source-code lists. Each entry of a list becomes a
 * SourceCode, or a TemplateSourceCode when it has an errorMessage key. Both kinds read code,
 * expectedTypes and the paramVars and loopVars declarations. Missing string keys read as empty
 * strings through getStringFromJson.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.TemplateSourceCode;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.documentmodel.ModelObjectAbstractJsonReader;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModelObjectJsonReader extends ModelObjectAbstractJsonReader<JsonObject, JsonArray, JsonValue> {

    /**
     * A null array gives an empty list. Every element is cast to JsonObject, so a non-object
     * element throws ClassCastException.
     */
    protected List<SourceCode> readSourceCodeListFromJson(JsonArray jSourcesList) throws Exception {
        List<SourceCode> scList = new ArrayList<>();
        if (jSourcesList != null) {
            for (JsonValue jsourceCode : jSourcesList) {
                scList.add(readCodeFromJson((JsonObject) jsourceCode));
            }
        }
        return scList;
    }

    private List<VariableDecl> readVarsDeclFromJson(JsonObject codeJsObj, String codeAttr) throws Exception {
        List<VariableDecl> faList = new ArrayList<>();
        if (codeJsObj != null) {
            // A missing attribute gives null, so no variables are read when paramVars or loopVars
            // is absent.
            JsonArray jVList = (JsonArray) getFromJson(codeJsObj, codeAttr);
            for (int i = 0; jVList != null && i < jVList.size(); i++) {
                JsonObject jvar = jVList.getJsonObject(i);
                VariableDecl f = new VariableDecl();
                // Each variable object gives its name under "n" and its type under "ty"; a missing
                // key reads as an empty string.
                f.name = getStringFromJson(jvar, "n"); //$NON-NLS-1$
                f.type = getStringFromJson(jvar, "ty"); //$NON-NLS-1$
                faList.add(f);
            }
        }
        return faList;
    }

    private SourceCode readCodeFromJson(JsonObject jCode) throws Exception {
        // Presence of the key alone selects the template variant, even when its value is JSON
        // null.
        if (jCode.containsKey("errorMessage")) { //$NON-NLS-1$
            return readTemplateSourceCodeFromJson(jCode);
        } else {
            return readSourceCodeFromJson(jCode);
        }
    }

    private TemplateSourceCode readTemplateSourceCodeFromJson(JsonObject sourceCodeJsObj) throws Exception {
        TemplateSourceCode tsc = new TemplateSourceCode();
        // A JSON null error message is skipped here, because getString would throw
        // ClassCastException on it.
        if (sourceCodeJsObj.containsKey("errorMessage") && !sourceCodeJsObj.isNull("errorMessage")) { //$NON-NLS-1$
            tsc.setErrorMessage(getStringFromJson(sourceCodeJsObj, "errorMessage")); //$NON-NLS-1$
        }
        if (sourceCodeJsObj != null) {
            tsc.code = getStringFromJson(sourceCodeJsObj, "code"); //$NON-NLS-1$
            // expectedTypes is read only when present, so an absent key leaves the field at its
            // default rather than an empty string.
            if (sourceCodeJsObj.containsKey("expectedTypes")) { //$NON-NLS-1$
                tsc.expectedType = getStringFromJson(sourceCodeJsObj, "expectedTypes"); //$NON-NLS-1$
            }

            tsc.parameterVariables = readVarsDeclFromJson(sourceCodeJsObj, "paramVars"); //$NON-NLS-1$
            tsc.loopVariables = readVarsDeclFromJson(sourceCodeJsObj, "loopVars"); //$NON-NLS-1$
        }
        return tsc;
    }

    private SourceCode readSourceCodeFromJson(JsonObject sourceCodeJsObj) throws Exception {
        SourceCode sc = new SourceCode();
        if (sourceCodeJsObj != null) {
            sc.code = getStringFromJson(sourceCodeJsObj, "code"); //$NON-NLS-1$
            if (sourceCodeJsObj.containsKey("expectedTypes")) { //$NON-NLS-1$
                sc.expectedType = getStringFromJson(sourceCodeJsObj, "expectedTypes"); //$NON-NLS-1$
            }
            sc.parameterVariables = readVarsDeclFromJson(sourceCodeJsObj, "paramVars"); //$NON-NLS-1$
            sc.loopVariables = readVarsDeclFromJson(sourceCodeJsObj, "loopVars"); //$NON-NLS-1$
        }
        return sc;
    }

    /**
     * A missing attribute gives null. A present JSON null is returned as JsonValue.NULL, not null.
     */
    private JsonValue getFromJson(JsonObject jObj, String attrName) {
        if (jObj.containsKey(attrName))
            return jObj.get(attrName);
        return null;
    }

    @Override
    public boolean containsKey(JsonObject jsObj, String key) {
        return jsObj.containsKey(key);
    }

    @Override
    public JsonValue get(JsonObject jsObj, String key) {
        return jsObj.get(key);
    }

    @Override
    public JsonObject castToJsonObject(JsonValue jsValue) {
        return (JsonObject) jsValue;
    }

    @Override
    public JsonArray castToJsonArray(JsonValue jsValue) {
        return (JsonArray) jsValue;
    }

    @Override
    public int getArraySize(JsonArray jsArray) {
        return jsArray.size();
    }

    @Override
    public JsonValue getArrayIndex(JsonArray jsArray, int i) {
        return jsArray.get(i);
    }

    @Override
    public JsonObject getJsonObject(JsonObject jsonObj, String key) {
        return jsonObj.getJsonObject(key);
    }

    @Override
    public JsonArray getJsonArray(JsonObject jsonObj, String key) {
        return jsonObj.getJsonArray(key);
    }

    @Override
    public int getInt(JsonObject jsonObj, String key) {
        // Per the jakarta.json contract, a missing key throws NullPointerException and a
        // non-number throws ClassCastException. getBoolean and getStringFromArrayindex behave
        // likewise.
        return jsonObj.getInt(key);
    }

    @Override
    public String getStringFromArrayindex(JsonArray jsArray, int index) {
        return jsArray.getString(index);
    }

    @Override
    public JsonObject getJsonObjectFromArray(JsonArray jsArray, int iIndice) {
        return jsArray.getJsonObject(iIndice);
    }

    @Override
    public boolean getBoolean(JsonObject jsObj, String key) {
        return jsObj.getBoolean(key);
    }

    @Override
    public String getStringFromJson(JsonObject jsObj, String key) {
        // A missing key gives "", while a present non-string value, including JSON null, throws
        // ClassCastException.
        if (jsObj.containsKey(key)) {
            return jsObj.getString(key);
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public Set<String> getKeySet(JsonObject jsonObj) {
        return jsonObj.keySet();
    }
}
