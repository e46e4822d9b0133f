package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.restservice.v1.TemplateWebService;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ImportExportData;
import com.lanvebex.catrgn.service.schemas.ImportStatus;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Import templates REST service.
 * 
 */
@Path("/templates/api/v1/import")
public class TemplateImportV1 extends RestService {

  /**
   * Document version.
   */
  static final String VERSION = "1.0";

  /**
   * Missing property message.
   */
  private static final I18nString MISSING_PROPERTY =
      new I18nString("emxRGN.TemplateImport.MissingProperty");

  /**
   * Import setting without id.
   */
  private static final I18nString IMPORT_SETTING_WITHOUT_ID =
      new I18nString("emxRGN.TemplateImport.ImportSettingWithoutId");

  /**
   * Missing property with details.
   */
  private static final I18nString TEMPLATE_MISSING_PROPERTY =
      new I18nString("emxRGN.TemplateImport.TemplateMissingProperty");

  /**
   * Import template(s).
   *
   * <p>
   * The body is validated (version and templates are mandatory), converted and
   * delegated to the template web service.
   *
   * <p>
   * Request payload (json):
   * 
   * <pre>
   * <code>
   * {
   *   "version":"1.0",
   *   "importSettings": {
   *     "actions": [
   *       {"id":"foo", "reference": {"type":"bar"}, "onConflict":"revise", "keep": ["name"]},
   *       {"id":"zaz"}
   *     ]
   *   },
   *   "templates":[
   *     {"id":"foo", "name":"The template name", "revision":"A.1", "title":"", "description": "", "type":"", "policy": "", "owner": "", "current": "", "model": {...}}
   *   ]
   * }
   * </code>
   * </pre>
   *
   * @param request   HTTP request
   * @param response  HTTP response
   * @param onConflict Specify behavior if template with same name already exists
   * @param project   Default project
   * @param keepAttributes Attributes to keep
   * @param body Templates to import as json form.
   * @return Response to the request
   */
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response importTemplates(@Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @DefaultValue("fail") @QueryParam("onConflict") String onConflict,
      @DefaultValue("") @QueryParam("collaborativeSpace") String project,
      @QueryParam("keep") Set<String> keepAttributes, String body) {
    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
      // The CSRF token is validated before the license check and before any body parsing.
      Util.validateCSRFToken(context, request);
      RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGD);
      I18nServerContext i18nContext = new I18nServerContext(nfo);

      // A body that is not a JSON object fails here and falls through to the server error
      // response.
      JsonObject json = Util.READER_FACTORY.createReader(new StringReader(body)).readObject();
      if (!json.containsKey("version")) {
        throw new ApiException(
            I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"version"}));
      }

      if (!json.containsKey("templates")) {
        throw new Exception(
            I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"templates"}));
      }

      ImportExportData iedo = new ImportExportData(json, i18nContext);

      // The parsed data is serialized again and passed on, along with the query options, to the
      // template web service.
      return new TemplateWebService().importTemplates(request, response, onConflict, project,
          keepAttributes, iedo.toJsonString());
    } catch (LicenseException e) {
      return Util.buildLicenseExceptionResponse(e);
    } catch (WebApplicationException e) {
      return Util.buildAuthenticationExceptionResponse(e);
    } catch (Util.CsrfException e) {
      return Util.buildCsrfExceptionResponse(e);
    } catch (Throwable t) {
      return Util.buildServerErrorResponse(t);
    }
  }

  /**
   * Update templates by friendly Id.
   *
   * @param request        HTTP request
   * @param response       HTTP response
   * @param id             friendly id
   * @param keepAttributes Attributes to keep
   * @param body           Template
   * @return Response to the request
   */

  @Path("/{id}")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response updateTemplateId(@Context HttpServletRequest request,
      @Context HttpServletResponse response, @PathParam("id") String id,
      @QueryParam("keep") Set<String> keepAttributes, String body) {
    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
      Util.validateCSRFToken(context, request);
      RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGD);
      I18nServerContext i18nContext = new I18nServerContext(nfo);

      ImportStatus status = new ImportStatus();
      JsonObject json = Util.READER_FACTORY.createReader(new StringReader(body)).readObject();

      if (!json.containsKey("version")) {
        throw new Exception(
            I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"version"}));
      }

      // getString throws when "version" is not a string; that case also ends in a server error
      // response.
      switch (json.getString("version")) {
        case VERSION:
          if (!json.containsKey("templates")) {
            throw new Exception(
                I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"templates"}));
          }
          JsonObject importSettings;

          if (json.containsKey("importSettings")) {
            importSettings = json.getJsonObject("importSettings");
          } else {
            // Missing settings mean no per-template actions, so only the query "keep" values
            // apply.
            importSettings = Util.EMPTY_OBJECT;
          }

          // The path id identifies the template to update. The body supplies the new content.
          basicUpdate(nfo, i18nContext, new Id(id), json.getJsonArray("templates"), importSettings,
              keepAttributes, status);

          // The current CSRF token is returned in the status so the client can send the next
          // request.
          status.setCsrf(Util.getCsrfToken(context, request));

          return Response.ok(status.getJson(VERSION).toString(), MediaType.APPLICATION_JSON)
              .build();

        // Any version other than VERSION is rejected with INVALID_VERSION, naming the version
        // received.
        default:
          throw new Exception(I18nUtil.format(ImportService.INVALID_VERSION.get(i18nContext),
              new String[] {json.getString("version")}));
      }
    } catch (LicenseException e) {
      return Util.buildLicenseExceptionResponse(e);
    } catch (WebApplicationException e) {
      return Util.buildAuthenticationExceptionResponse(e);
    } catch (Util.CsrfException e) {
      return Util.buildCsrfExceptionResponse(e);
    } catch (Exception e) {
      return Util.buildServerErrorResponse(e);
    }
  }

  /**
   * Update templates by TNR.
   *
   * @param request        HTTP request
   * @param response       HTTP response
   * @param rawName        name
   * @param revision       revision
   * @param type           Template type
   * @param keepAttributes Attributes to keep
   * @param body           Template
   * @return Response to the request
   */

  @Path("/{name}/{revision}")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response updateTNR(@Context HttpServletRequest request,
      @Context HttpServletResponse response, @PathParam("name") String rawName,
      @PathParam("revision") String revision,
      @DefaultValue("Report Model") @QueryParam("type") String type,
      @QueryParam("keep") Set<String> keepAttributes, String body) {

    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
      Util.validateCSRFToken(context, request);
      RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGD);
      I18nServerContext i18nContext = new I18nServerContext(nfo);

      ImportStatus status = new ImportStatus();
      JsonObject json = Util.READER_FACTORY.createReader(new StringReader(body)).readObject();

      if (!json.containsKey("version")) {
        throw new Exception(
            I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"version"}));
      }

      switch (json.getString("version")) {
        case VERSION:
          if (!json.containsKey("templates")) {
            throw new Exception(
                I18nUtil.format(MISSING_PROPERTY.get(i18nContext), new String[] {"templates"}));
          }
          JsonObject importSettings;

          if (json.containsKey("importSettings")) {
            importSettings = json.getJsonObject("importSettings");
          } else {
            importSettings = Util.EMPTY_OBJECT;
          }

          // The path name, revision and the type query value, which defaults to "Report Model",
          // identify the template to update.
          basicUpdate(nfo, i18nContext, new TNR(type, rawName, revision),
              json.getJsonArray("templates"), importSettings, keepAttributes, status);

          status.setCsrf(Util.getCsrfToken(context, request));

          return Response.ok(status.getJson(VERSION).toString(), MediaType.APPLICATION_JSON)
              .build();

        default:
          throw new Exception(I18nUtil.format(ImportService.INVALID_VERSION.get(i18nContext),
              new String[] {json.getString("version")}));
      }
    } catch (LicenseException e) {
      return Util.buildLicenseExceptionResponse(e);
    } catch (WebApplicationException e) {
      return Util.buildAuthenticationExceptionResponse(e);
    } catch (Util.CsrfException e) {
      return Util.buildCsrfExceptionResponse(e);
    } catch (Exception e) {
      return Util.buildServerErrorResponse(e);
    }
  }

  /**
   * Update template
   * 
   * @param nfo
   *          RequestNfo
   * @param i18nContext
   *          I18n context
   * @param updateRef
   *          Reference
   * @param templates
   *          Template array json
   * @param importSettings
   *          Import settings
   * @param defaultKeepAttributes
   *          Default keep attributes
   * @param status
   *          Update status
   * @throws Exception if there is no template to import or the template is invalid
   */
  private void basicUpdate(RequestNfo nfo, I18nContext i18nContext, ObjectId updateRef,
      JsonArray templates, JsonObject importSettings, Set<String> defaultKeepAttributes,
      ImportStatus status) throws Exception {
    // Only the first JSON object in "templates" is used. Non-object entries are skipped, and any
    // later objects are ignored. An array with no object at all leads to the NO_TEMPLATE_TO_IMPORT
    // exception below.
    Optional<JsonObject> uniqueTemplateOptional =
        templates.stream().filter(JsonObject.class::isInstance).map(JsonObject.class::cast)
            .findFirst();
    if (uniqueTemplateOptional.isPresent()) {
      JsonObject uniqueTemplate = uniqueTemplateOptional.get();
      Setting settings = parseSettings(importSettings, i18nContext);
      Set<String> keepAttributes = new HashSet<>();
      // Each "keep" query value may hold several names separated by commas, so
      // ?keep=name,owner&keep=policy gives {name, owner, policy}. With no "keep" values only the
      // attributes built by getAttributes are sent.
      defaultKeepAttributes.forEach(t -> keepAttributes.addAll(Arrays.asList(t.split(","))));
      // No default conflict and no collaborative space are passed here. onConflict therefore stays
      // null unless the matching action sets it, and no "project" attribute is added.
      TemplateInformation tInfo = new TemplateInformation(uniqueTemplate, settings, null,
          keepAttributes, null, i18nContext);
      TemplateManagement templateManagement =
          TemplateManagementFactory.newInstance().newTemplateManagement(nfo);

      try {
        // Name and revision are added explicitly because the lookup is by id. The rename comes
        // from the body, not from the path.
        if (updateRef instanceof Id) {
          /*
           * Name and revision are always taken from the imported template.
           */
          basicPutAttribute(tInfo.attributes, uniqueTemplate, "name");
          basicPutAttribute(tInfo.attributes, uniqueTemplate, "revision");

          status.addTemplate(
              templateManagement.updateTemplate(((Id) updateRef).id, tInfo.attributes),
              tInfo.referenceOID, tInfo.id);
        } else if (updateRef instanceof TNR) {
          TNR ref = (TNR) updateRef;

          // The type comes from the path reference and falls back to "Report Model" when it holds
          // none.
          status.addTemplate(
              templateManagement.updateTemplate(ref.getType().orElse("Report Model"),
                  ref.name, ref.revision, tInfo.attributes),
              tInfo.referenceOID, tInfo.id);
        } else {
          // An unknown reference kind is recorded as a failure instead of thrown, so the caller
          // still answers 200 with a status document.
          status.addFailed(new ApiException("Invalid ObjectId"), uniqueTemplate);
        }
      } catch (ApiException ae) {
        status.addFailed(ae, uniqueTemplate);
      }
    } else {
      throw new Exception(ImportService.NO_TEMPLATE_TO_IMPORT.get(i18nContext));
    }
  }

  /**
   * Parse JSON to Setting.
   *
   * @param importSettings Import settings
   * @param context        Context
   * @return Import setting
   */
  private Setting parseSettings(JsonObject importSettings, I18nContext context) throws Exception {
    Setting settings = new Setting();

    if (importSettings.containsKey("actions")) {
      List<JsonObject> actions =
          importSettings.getJsonArray("actions").stream().filter(JsonObject.class::isInstance)
              .map(JsonObject.class::cast).collect(Collectors.toList());

      for (JsonObject action : actions) {
        if (!action.containsKey("id")) {
          throw new Exception(I18nUtil.format(IMPORT_SETTING_WITHOUT_ID.get(context),
              new String[] {action.toString()}));
        }

        String id = action.getString("id");
        // Actions without "onConflict" default to "revise", whatever the endpoint default is.
        String onConflict = action.getString("onConflict", "revise");
        Set<String> keepAttributes;

        if (action.containsKey("keep")) {
          keepAttributes = action.getJsonArray("keep").stream()
              .filter(JsonString.class::isInstance).map(JsonString.class::cast)
              .map(JsonString::getString).collect(Collectors.toSet());
        } else {
          // A null keep list makes the Action hold an empty Optional, so getAttributes falls back
          // to the default keep attributes.
          keepAttributes = null;
        }

        ObjectId reference = null;

        if (action.containsKey("reference")) {
          JsonObject jsRef = action.getJsonObject("reference");
          String refType = jsRef.getString("type", "Report Model");
          String refName = jsRef.getString("name", null);
          String refMajor = jsRef.getString("revision", null);
          // A reference TNR is built only when both name and revision are given. Otherwise the
          // action id is used as an Id reference. Without a "reference" key the reference stays
          // null.
          reference =
              refName != null && refMajor != null ? new TNR(refType, refName, refMajor) : new Id(id);
        }

        // For a repeated id the later action replaces the earlier one.
        settings.putAction(id, new Action(reference, onConflict, keepAttributes));
      }
    }

    return settings;
  }

  /**
   * Return attributes.
   *
   * @param aTemplate             IEDO P1 template
   * @param action                Template action, may be null
   * @param defaultKeepAttributes Attributes to keep when the action does not define them
   * @return Attributes
   */
  private Map<String, String> getAttributes(JsonObject aTemplate, Action action,
      Set<String> defaultKeepAttributes) throws IOException {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("Title", aTemplate.getString("title"));
    attributes.put("description", aTemplate.getString("description"));

    // import model
    JsonObject jsModel = aTemplate.getJsonObject("model");
    String modelCompression = jsModel.getString("compression");
    attributes.put("modelCompression", modelCompression);
    // The model data is decoded with the compression named in the same model object.
    attributes.put("Report Model Data",
        Template.decode(jsModel.getString("data"), modelCompression));

    // input types
    String inputTypes = jsModel.getString("inputTypes");
    attributes.put("Input Types", inputTypes);

    if (attributes.size() > 0) {
      // The input types are stored again as a comma-joined list, e.g. "A,B".
      attributes.put("TemplateInputTypes",
          CATRgnReportServices.getInputTypes(inputTypes).stream()
              .collect(Collectors.joining(",")));
    }

    // An action's own keep list replaces the defaults entirely; the two sets are not merged. The
    // defaults apply only when there is no action or the action has no "keep".
    Set<String> keepAttributes =
        action == null ? defaultKeepAttributes : action.keepAttributes.orElse(defaultKeepAttributes);

    keepAttributes.forEach(keepAttribute -> basicPutAttribute(attributes, aTemplate, keepAttribute));

    return attributes;
  }

  /**
   * Basic update attributes.
   *
   * @param attributes Attributes
   * @param aTemplate  a Template
   * @param name       target
   */
  private void basicPutAttribute(Map<String, String> attributes, JsonObject aTemplate, String name) {
    // The public name "maturity" is stored under the template's "current" key. Any other name is
    // copied as is. getString throws if the key is absent or not a string.
    switch (name) {
      case "maturity":
        attributes.put("current", aTemplate.getString("current"));
        break;

      default:
        attributes.put(name, aTemplate.getString(name));
    }
  }

  /**
   * Action.
   */
  class Action {

    /**
     * Reference
     */
    private ObjectId reference;

    /**
     * On conflict behavior.
     */
    private Optional<String> onConflict;

    /**
     * Keep attributes.
     */
    private Optional<Set<String>> keepAttributes;

    /**
     * Constructor.
     *
     * @param reference  Reference.
     * @param onConflict On conflict.
     * @param keep       Keep attributes names
     */
    Action(ObjectId reference, String onConflict, Set<String> keep) {
      this.reference = reference;
      this.onConflict = Optional.ofNullable(onConflict);
      this.keepAttributes = Optional.ofNullable(keep);
    }
  }

  /**
   * Setting.
   */
  class Setting {

    /**
     * Template actions.
     */
    Map<String, Action> templateActions = Collections.emptyMap();

    /**
     * Add action.
     *
     * @param id     Template ID
     * @param action Action
     */
    void putAction(String id, Action action) {
      // The shared immutable empty map is swapped for a LinkedHashMap on the first put. That map
      // keeps actions in insertion order.
      if (templateActions.isEmpty()) {
        templateActions = new LinkedHashMap<>();
      }

      templateActions.put(id, action);
    }

    /**
     * Get action.
     *
     * @param id Template ID
     * @return An action, or null if not exist
     */
    Action getTemplateAction(String id) {
      // Returns null when no action was declared for this template id.
      return templateActions.get(id);
    }
  }

  /**
   * Template information.
   */
  class TemplateInformation {

    /**
     * IEDO template json object ID.
     */
    String id;

    /**
     * IEDO template json object Type.
     */
    String type;

    /**
     * IEDO template json object Name.
     */
    String name;

    /**
     * IEDO template json object Revision.
     */
    String revision;

    /**
     * IEDO template json object Policy.
     */
    String policy;

    /**
     * Attributes (extracted from IEDO json object).
     */
    Map<String, String> attributes;

    /**
     * Model compression.
     */
    String compression;

    /**
     * On conflict action.
     */
    String onConflict;

    /**
     * Reference OID.
     */
    ObjectId referenceOID;

    /**
     * Constructor for template information.
     *
     * @param aTemplate      IEDO P1 template
     * @param settings       Import settings
     * @param defaultConflict Default conflict
     * @param keepAttributes Keep attributes
     * @param collaborativeSpace Collaborative space (project)
     * @param context        I18n context
     * @throws Exception any exception
     */
    TemplateInformation(JsonObject aTemplate, Setting settings, String defaultConflict,
        Set<String> keepAttributes, String collaborativeSpace, I18nContext context)
        throws Exception {

      // Validation comes first so that the getString calls below cannot fail on a missing key. A
      // missing key raises TEMPLATE_MISSING_PROPERTY instead.
      checkTemplateObject(aTemplate, context);
      id = aTemplate.getString("id");
      type = "Report Model";
      name = aTemplate.getString("name");
      revision = aTemplate.getString("revision");
      policy = "Report Model";

      Action templateSettings = settings.getTemplateAction(id);

      attributes = getAttributes(aTemplate, templateSettings, keepAttributes);

      if (!StringUtil.nullOrEmpty(collaborativeSpace)) {
        attributes.put("project", collaborativeSpace);
      }

      // The compression is removed from the attribute map so it is not written as an attribute. It
      // is kept in its own field.
      compression = attributes.remove("modelCompression");
      onConflict =
          templateSettings == null ? defaultConflict : templateSettings.onConflict.orElse(defaultConflict);
      // Without an action the reference is the template's own type, name and revision, with type
      // fixed to "Report Model" at this point.
      referenceOID =
          templateSettings == null ? new TNR(type, name, revision) : templateSettings.reference;

      // A kept "type" or "policy" attribute overrides the fixed "Report Model" value. It is
      // removed from the map because it is not an attribute.
      if (attributes.containsKey("type")) {
        type = attributes.remove("type");
      }

      if (attributes.containsKey("policy")) {
        policy = attributes.remove("policy");
      }
    }
  }

  /**
   * Key validator functional interface.
   */
  @FunctionalInterface
  static interface KeyValidator {
    /**
     * Check a key. If the key does not exist, throw an exception.
     *
     * @param context I18n context
     * @param json    Json object to check
     * @param key     Key to look for
     * @throws Exception if the key does not exist.
     */
    void check(I18nContext context, JsonObject json, String key) throws Exception;
  }

  /**
   * Check if the IEDO-P1-Model object is valid.
   *
   * @param aTemplate Template
   * @param context   I18n context
   */
  public static void checkTemplateObject(JsonObject aTemplate, I18nContext context)
      throws Exception {
    // Every key is mandatory even where only some are read. The first missing key stops the check.
    containsKey.check(context, aTemplate, "id");
    containsKey.check(context, aTemplate, "type");
    containsKey.check(context, aTemplate, "name");
    containsKey.check(context, aTemplate, "revision");
    containsKey.check(context, aTemplate, "title");
    containsKey.check(context, aTemplate, "model");
    containsKey.check(context, aTemplate, "current");
    containsKey.check(context, aTemplate, "description");
    containsKey.check(context, aTemplate, "owner");
    containsKey.check(context, aTemplate, "policy");

    // The model must be an object, and its three keys are checked in the same way.
    JsonObject model = aTemplate.getJsonObject("model");
    containsKey.check(context, model, "data");
    containsKey.check(context, model, "compression");
    containsKey.check(context, model, "inputTypes");
  }

  /**
   * Default key check.
   */
  public static KeyValidator containsKey = (context, json, key) -> {
    // The message includes both the missing key and the whole object, to point at the faulty
    // entry.
    if (!json.containsKey(key)) {
      throw new Exception(I18nUtil.format(TEMPLATE_MISSING_PROPERTY.get(context),
          new String[] {key, json.toString()}));
    }
  };
}
