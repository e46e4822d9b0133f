/*
 * Imports report templates from versioned import/export data. It can create one template per
 * entry, or update a single existing template by its id. Every outcome is gathered in a fresh
 * ImportExportData, which is returned as the Result. Both public entry points expand the
 * comma-separated keep list, check the data version and pass templates to a private worker. The
 * workers resolve type and policy through keep, build the attribute map with getAttributes and
 * call TemplateManagement. ApiExceptions and IOExceptions are recorded in the result instead of
 * being thrown, so one bad template does not stop the others.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ImportExportData;
import com.lanvebex.catrgn.service.schemas.Result;
import com.lanvebex.catrgn.service.schemas.ResultError;
import com.lanvebex.catrgn.service.schemas.TNR;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ImportService {
    public static final I18nString INVALID_VERSION = new I18nString("emxRGN.TemplateImport.InvalidVersion"); //$NON-NLS-1$
    public static final I18nString NO_TEMPLATE_TO_IMPORT = new I18nString("emxRGN.TemplateImport.NoTemplateToImport"); //$NON-NLS-1$

    public static Result importTemplates(TemplateManagement tman, ImportExportData data, String conflict, String project, Set<String> defaultKeep, I18nContext ctx) {
        ImportExportData result = new ImportExportData(ImportExportData.VERSION_1_0);
        Set<String> keep = new HashSet<>();
        // Each keep entry may hold several keys, so {"type,policy", "owner"} becomes {type,
        // policy, owner}. Parts are not trimmed, so "type, policy" yields " policy", which matches
        // no key checked later.
        defaultKeep.forEach(item -> keep.addAll(Arrays.asList(item.split(","))));
        // Only version "1.0" is handled. Any other version yields one INVALID_VERSION error that
        // names it, and no template is touched.
        switch (data.version) {
        case "1.0": //$NON-NLS-1$
            for (Template t : data.templates) {
                // Templates are created in list order. A failure is written into result and the
                // loop goes on with the next template.
                basicCreateTemplate(tman, t, data.importSettings, conflict, project, keep, result);
            }
            break;
        default:
            result.addError(new ResultError(I18nUtil.format(INVALID_VERSION.get(ctx), new String[] { data.version })));
            break;
        }
        return result;
    }

    public static Result updateTemplate(TemplateManagement tman, String templateId, ImportExportData data, Set<String> defaultKeep, I18nContext ctx) {
        ImportExportData result = new ImportExportData(ImportExportData.VERSION_1_0);
        Set<String> keep = new HashSet<>();
        defaultKeep.forEach(item -> keep.addAll(Arrays.asList(item.split(","))));
        switch (data.version) {
        case "1.0": //$NON-NLS-1$
            // Only the first template is applied to templateId, and any further entries are
            // ignored.
            if (data.templates.isEmpty()) {
                result.addError(new ResultError(NO_TEMPLATE_TO_IMPORT.get(ctx)));
            } else {
                basicUpdateTemplate(tman, templateId, data.templates.get(0), data.importSettings, keep, result);
            }
            break;
        default:
            result.addError(new ResultError(I18nUtil.format(INVALID_VERSION.get(ctx), new String[] { data.version })));
            break;
        }
        return result;
    }

    private static void basicCreateTemplate(TemplateManagement tman, Template model, ImportExportData.ImportSetting importSettings, String conflict, String project,
            Set<String> defaultKeep, ImportExportData result) {
        // Per-template settings are looked up by the model's id. When present, they replace the
        // caller's keep list and conflict mode for this template.
        ImportExportData.TemplateSpecificSetting customSetting = importSettings == null ? null : importSettings.getTemplateSettings(model.id);
        // Type and policy come from the model only when kept, and otherwise fall back to "Report
        // Model". The resulting type/name/revision also identifies the template in error and
        // status entries.
        String type = keep("type", defaultKeep, customSetting) ? model.type : "Report Model"; //$NON-NLS-1$ //$NON-NLS-2$
        String name = model.name;
        String rev = model.revision;
        String policy = keep("policy", defaultKeep, customSetting) ? model.policy : "Report Model"; //$NON-NLS-1$ //$NON-NLS-2$
        TNR onError = new TNR(type, name, rev);
        String onConflict = (customSetting != null && customSetting.onConflict != null) ? customSetting.onConflict : conflict;
        try {
            Map<String, String> attrs = getAttributes(model, customSetting, defaultKeep, project);
            Template created = null;
            try {
                // checkTNR runs before creation so that an existing type/name/revision surfaces as
                // a TNRConflict ApiException, which the conflict mode then resolves. Any other
                // error code is recorded as a failed import.
                tman.checkTNR(type, name, rev);
                created = tman.createTemplate(type, name, rev, policy, attrs);
            } catch (ApiException apie) {
                switch (apie.getCode()) {
                case TNRConflict:
                    try {
                        // "overwrite" updates the existing template and "revise" makes a new
                        // revision of it. "newAutoName" creates with a null name, leaving the name
                        // to TemplateManagement.
                        switch (onConflict) {
                        case "overwrite": //$NON-NLS-1$
                            created = tman.updateTemplate(type, name, rev, attrs);
                            break;
                        case "revise": //$NON-NLS-1$
                            created = tman.reviseTemplate(type, name, rev, attrs);
                            break;
                        case "newAutoName": //$NON-NLS-1$
                            created = tman.createTemplate(type, null, rev, policy, attrs);
                            break;
                        default:
                            // An unrecognised mode records the original conflict exception as the
                            // failure.
                            result.addImportFailed(apie, model);
                        }
                    } catch (ApiException e) {
                        // If the chosen conflict action itself fails, its own exception is
                        // recorded instead of the conflict.
                        result.addImportFailed(e, model);
                    }
                    break;
                default:
                    result.addImportFailed(apie, model);
                }
            }
            // created stays null on any failure, so only successful templates are listed. The
            // reference is the custom setting's reference whenever a setting exists (even if that
            // reference is null), else the type/name/revision.
            if (created != null) {
                result.getImportStatus().addImported(created, customSetting == null ? onError : customSetting.reference, model.id);
            }
        } catch (IOException ioe) {
            // IOException can only come from getAttributes; the error is keyed by the model id
            // when one exists.
            result.addError(ioe, model.id != null ? new Id(model.id) : onError);
        }
    }

    private static void basicUpdateTemplate(TemplateManagement tman, String id, Template model, ImportExportData.ImportSetting importSettings, Set<String> defaultKeep, ImportExportData result) {
        ImportExportData.TemplateSpecificSetting customSetting = importSettings == null ? null : importSettings.getTemplateSettings(model.id);
        String type = keep("type", defaultKeep, customSetting) ? model.type : "Report Model"; //$NON-NLS-1$ //$NON-NLS-2$
        String name = model.name;
        String rev = model.revision;
        String policy = keep("policy", defaultKeep, customSetting) ? model.policy : "Report Model"; //$NON-NLS-1$ //$NON-NLS-2$
        TNR onError = new TNR(type, name, rev);
        try {
            // A null project means updates never set the project attribute. Type, name, revision
            // and policy go into the map so that an update by id can change them.
            Map<String, String> attrs = getAttributes(model, customSetting, defaultKeep, null);
            attrs.put("type", type); //$NON-NLS-1$
            attrs.put("name", name); //$NON-NLS-1$
            attrs.put("revision", rev); //$NON-NLS-1$
            attrs.put("policy", policy); //$NON-NLS-1$
            try {
                Template updated = tman.updateTemplate(id, attrs);
                // Unlike creation, the reported reference is always the type/name/revision.
                result.getImportStatus().addImported(updated, onError, model.id);
            } catch (ApiException apie) {
                result.addImportFailed(apie, model);
            }
        } catch (IOException ioe) {
            result.addError(ioe, model.id != null ? new Id(model.id) : onError);
        }
    }

    /**
     * Builds the attribute map shared by create and update: title, description, decoded model
     * data, input types and their derived list, the kept maturity and owner, and the project when
     * given. Decoding the model data is the step that can throw IOException.
     */
    private static Map<String, String> getAttributes(Template model, ImportExportData.TemplateSpecificSetting customSetting, Set<String> defaultKeep, String project) throws IOException {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("Title", model.title); //$NON-NLS-1$
        attrs.put("description", model.description); //$NON-NLS-1$
        attrs.put("Report Model Data", model.decodeReportModelData(model.getCompression())); //$NON-NLS-1$
        String inputTypes = model.getInputTypes();
        attrs.put("Input Types", inputTypes); //$NON-NLS-1$
        if (attrs.size() > 0) {
            // The parsed input types are stored again joined by commas, e.g. a list [A, B] becomes
            // "A,B".
            attrs.put("TemplateInputTypes", CATRgnReportServices.getInputTypes(inputTypes).stream().collect(Collectors.joining(","))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A custom keep set replaces the defaults entirely; the defaults are only used when there
        // is no setting or it has no keep set.
        Set<String> keep = customSetting == null || customSetting.keep == null ? defaultKeep : customSetting.keep;
        for (String k : keep) {
            // Only maturity (stored as "current") and owner are copied here. Type and policy are
            // resolved by the callers, and any other key is ignored.
            switch (k) {
            case "maturity": //$NON-NLS-1$
                attrs.put("current", model.current); //$NON-NLS-1$
                break;
            case "owner": //$NON-NLS-1$
                attrs.put("owner", model.owner); //$NON-NLS-1$
                break;
            default:
            }
        }
        if (!StringUtil.nullOrEmpty(project)) {
            attrs.put("project", project); //$NON-NLS-1$
        }
        return attrs;
    }

    /**
     * With a custom setting, only its own keep set counts. For example, defaults {type} with a
     * custom keep {owner} gives false for "type". Unlike getAttributes, a setting whose keep is
     * null counts as keeping nothing.
     */
    private static boolean keep(String attr, Set<String> defaultKeep, ImportExportData.TemplateSpecificSetting customSetting) {
        return customSetting == null && defaultKeep.contains(attr) || customSetting != null && customSetting.keep != null && customSetting.keep.contains(attr);
    }
}
