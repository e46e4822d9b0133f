/*
 * Writes report-model documents as JSON with jakarta.json builders from one shared factory,
 * implementing the abstract writer's hooks for adding values to objects and arrays.
 * writeDocumentToJson builds the whole document object through the inherited builder and streams
 * it with a JsonGenerator. The settings builder is separate state: initSettingList must run before
 * any add*Setting call, and getSettings builds the result. Helpers for report data, specification
 * lists and UI data turn lists and objects into arrays or serialised strings.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.report.modeller.api.PLMUIData;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.ModelObjectAbstractJsonWriter;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.stream.JsonGenerator;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

public class ModelObjectJsonWriter extends ModelObjectAbstractJsonWriter<JsonObjectBuilder, JsonArrayBuilder> {

    /**
     * A null configuration map gives a factory with default settings.
     */
    private final JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
    /**
     * Stays null until initSettingList runs, so adding a setting before that throws
     * NullPointerException.
     */
    private JsonObjectBuilder settings = null;

    protected void initSettingList() {
        this.settings = this.jsonFactory.createObjectBuilder();
    }

    protected void addBooleanSetting(String settingKey, boolean settingValue) {
        this.settings.add(settingKey, settingValue);
    }

    protected void addStringSetting(String settingKey, boolean settingValue) {
        this.settings.add(settingKey, settingValue);
    }

    protected JsonObject getSettings() {
        return this.settings.build();
    }

    protected void writeJsonObject(OutputStream outputStream, JsonObjectBuilder jsonObjectBuilder, boolean indent) {
        // Closing the generator also closes outputStream, so the caller's stream cannot be written
        // to afterwards.
        JsonGenerator jGenerator = Json.createGenerator(outputStream);
        jGenerator.write(jsonObjectBuilder.build());
        jGenerator.close();
    }

    public void writeDocumentToJson(OutputStream outputStream, Document document, boolean indent) {
        try {
            // Failures are rethrown unchecked, so callers can tell that the stream may be incomplete.
            writeJsonObject(outputStream, writeDocumentToJson(document), indent);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each entry is added as a JSON string value and not parsed, so embedded JSON stays escaped
     * text; null entries become JSON null and order is kept.
     */
    protected JsonArray writeReportToJson(List<String> runReportData) {
        JsonArrayBuilder runReportDataArray = this.jsonFactory.createArrayBuilder();
        for (String runReportAsJsonString : runReportData) {
            if (runReportAsJsonString == null)
                runReportDataArray.addNull();
            else
                runReportDataArray.add(runReportAsJsonString);
        }
        return runReportDataArray.build();
    }

    protected JsonArray writeDocumentSpecificationListToJson(List<DocumentSpecification> speciList) throws Exception {
        JsonArrayBuilder speciListJson = this.jsonFactory.createArrayBuilder();
        for (DocumentSpecification speci : speciList) {
            speciListJson.add(writeDocumentSpecificationToJson(speci));
        }
        return speciListJson.build();
    }

    /**
     * Returns the builder unbuilt so the caller can add it to an object builder. Null entries
     * become JSON null.
     */
    private JsonArrayBuilder writeStringListToJson(List<String> stringList) throws Exception {
        JsonArrayBuilder stringListJson = this.jsonFactory.createArrayBuilder();
        stringList.forEach(scStr -> {
            if (scStr == null)
                stringListJson.addNull();
            else
                stringListJson.add(scStr);
        });
        return stringListJson;
    }

    /**
     * Returns the UI data as serialised JSON text rather than an object, so callers embed it as a
     * string value. acceptedTypes is written only for PLMUIData.
     */
    protected String writeUiDataToString(UIData uidata) throws Exception {
        JsonObjectBuilder uiDataJson = this.jsonFactory.createObjectBuilder();
        if (uidata instanceof PLMUIData) {
            JsonArrayBuilder acceptedTypesJson = this.jsonFactory.createArrayBuilder();
            ((PLMUIData) uidata).getAcceptedTypeNames();
            // The type names come out in the set's iteration order.
            for (String atypeName : (Set<String>) (Set<?>) ((PLMUIData) uidata).getAcceptedTypeNames()) {
                acceptedTypesJson.add(atypeName);
            }
            // the builder is built when added, so it is added once filled
            uiDataJson.add("acceptedTypes", acceptedTypesJson); //$NON-NLS-1$
        }
        uiDataJson.add("scripts", writeStringListToJson(uidata.getExternalScripts())); //$NON-NLS-1$
        uiDataJson.add("searchAction", uidata.getSearchAction()); //$NON-NLS-1$
        return uiDataJson.build().toString();
    }

    @Override
    public JsonObjectBuilder newJsonObject() {
        return this.jsonFactory.createObjectBuilder();
    }

    @Override
    public JsonArrayBuilder newJsonArray() {
        return this.jsonFactory.createArrayBuilder();
    }

    /**
     * Per the jakarta.json contract, a null String value makes the builder throw
     * NullPointerException; forceAdd is the overload that tolerates null.
     */
    @Override
    public void add(JsonObjectBuilder jsonObj, String attributeName, String value) {
        jsonObj.add(attributeName, value);

    }

    @Override
    public void add(JsonObjectBuilder jsonObj, String attributeName, boolean value) {
        jsonObj.add(attributeName, value);
    }

    @Override
    public void add(JsonObjectBuilder jsonObj, String attributeName, int value) {
        jsonObj.add(attributeName, value);
    }

    @Override
    public void add(JsonObjectBuilder jsonObj, String attributeName, double value) {
        jsonObj.add(attributeName, value);
    }

    @Override
    public void addObject(JsonObjectBuilder jsonObj, String attributeName, JsonObjectBuilder value) {
        jsonObj.add(attributeName, value);
    }

    @Override
    public void addArray(JsonObjectBuilder jsonObj, String attributeName, JsonArrayBuilder value) {
        jsonObj.add(attributeName, value);
    }

    /**
     * Values are appended to the end of the array, so array order follows call order.
     */
    @Override
    public void addInArray(JsonArrayBuilder jsonArray, String value, int index) {
        jsonArray.add(value);
    }

    @Override
    public void addInArray(JsonArrayBuilder jsonArray, boolean value, int index) {
        jsonArray.add(value);
    }

    @Override
    public void addInArray(JsonArrayBuilder jsonArray, int value, int index) {
        jsonArray.add(value);
    }

    @Override
    public void addInArray(JsonArrayBuilder jsonArray, double value, int index) {
        jsonArray.add(value);
    }

    @Override
    public void addArrayInArray(JsonArrayBuilder jsonArray, JsonArrayBuilder value, int index) {
        jsonArray.add(value);
    }

    @Override
    public void addObjectInArray(JsonArrayBuilder jsonArray, JsonObjectBuilder value, int index) {
        jsonArray.add(value);
    }

    /**
     * A null value leaves the attribute out entirely instead of writing JSON null.
     */
    @Override
    public void forceAdd(JsonObjectBuilder jsonObj, String attributeName, String value) {
        if (value != null)
            jsonObj.add(attributeName, value);
    }
}
