package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.services.TemplateInformation;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.template.TemplateInput;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;

/**
 * representation of the CATRgnTemplate
 *
 */
public class TemplateObject extends BusObject {

  /**
   * Starts as the shared immutable empty map; basicAddTemplate swaps in a HashMap on the first
   * put, so instances that never build a template allocate nothing.
   */
  private Map<String, Template> tpl = Collections.emptyMap();
  private final TemplateInformation tplInfo;

  public Set<String> subTemplateNames;

  public TemplateObject(final BusinessObjectWithSelect bo) throws UnreachableObjectException {
    super(bo);
    // The Report Model Data attribute is read once here; every template built later derives from
    // this snapshot.
    tplInfo = new TemplateInformation(this.name, ObjectWithSelect.getSelectData(bo, "attribute[Report Model Data]"));
    subTemplateNames = RGNUtil.getUsedTemplateNamesFromXML(tplInfo.getReportModelData());
  }

  /**
   * Gets the template from the Report Model Data attribute<BR>
   * NOTE: the template parameters of the none template does not contain the parameter from sub-templates <BR>
   * In order to use the sub-template Templates themselves, they can only be called from within templates.
   * If using dependant templates, use #asTemplate(String, RequestNfo).
   *
   * @param _context The context in which the processing was requested
   * @return The Template
   */
  public Template asTemplate(final RequestNfo _context) {
    // Templates are cached per reference, with "none" as the key for the whole, unencoded model
    // data.
    Template result = this.tpl.get("none");
    if (result == null) {
      result = this.basicAddTemplate(this.tplInfo.getReportModelData(), "none", _context);
    }
    return result;
  }

  /**
   * WARNING: the method return the template parameters that identify relatioship between CATRgnTemplate's name and parameters(ex., my_type{custom_id(or name + revision)}).<BR>
   * To get the template parameters of the sub-template, you have to call #asTemplate(String, RequestNfo) of the sub-template.<BR>
   *
   * @param _ref The template reference
   * @param _context The context in which the processing was requested
   * @return The sub-template Template
   * @throws IOException
   */
  public Template asTemplate(final String _ref, final RequestNfo _context) throws IOException {
    Template result = this.tpl.get(_ref);
    if (result == null) {
      // A sub-template is built from the model data encoded with its reference, then cached under
      // that reference so later calls skip the encoding.
      final String reportModelData = Template.encode(this.tplInfo.getReportModelData(), _ref);
      result = this.basicAddTemplate(reportModelData, _ref, _context);
    }
    return result;
  }

  private Template basicAddTemplate(final String reportModelData, final String ref, final RequestNfo context) {
    final Template t = new Template(this.physicalid, this.type, this.name, this.revision, this.getTitle(), this.owner,
        this.current, this.description, this.policy, reportModelData, this.tplInfo.getInputTypes(), ref);
    // Each cached template gets one input per template parameter, resolved with the context of the
    // first call; later calls with another context reuse those inputs.
    for (final CATRgnIReportTemplate.TemplateParameter parameter : getParameters(context)) {
      final TemplateInput input = new TemplateInput(parameter.getName(),
          parameter.getTitle(),
          parameter.getTypeSimpleName(), parameter.getTypeName(), parameter.isRelationship(),
          parameter.isPLMObject(), parameter.getCardinality());
      t.addInput(input);
    }
    // The empty map from construction is immutable, so it must be replaced before the first put.
    if (this.tpl.isEmpty()) {
      this.tpl = new HashMap<>();
    }
    // A second build for the same reference replaces the earlier template in the cache.
    this.tpl.put(ref, t);
    return t;
  }

  /**
   * @see com.lanvebex.catrgn.api.services.TemplateInformation#getTemplateParameters(RequestNfo)
   */
  public CATRgnIReportTemplate.TemplateParameter[] getParameters(final RequestNfo _context) {
    return this.tplInfo.getTemplateParameters(_context);
  }

}
