/*
 * Renders a report template as HTML: a view link and the template's title, plus a hidden popover,
 * shown on hover, that lists the template's parameters. The template is looked up by id in the
 * DataContainer passed to getDisplay. When it cannot be found, a localized message takes the place
 * of both the link text and the popover. getBusIds exposes the template id, cached after the first
 * call.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

/***
 * Display for a template object
 */
public class TemplateInfo implements DisplaySupplier {

	private Set<String> _busIds;

	private String templateId;

	public TemplateInfo(Context context, String templateId) {
		this.templateId = templateId;
	}

	@Override
	public Set<String> getBusIds() {
		// Built once; a null template id gives an empty set.
		if (_busIds == null) {
			_busIds = new HashSet<String>();
			if (templateId != null) {
				_busIds.add(templateId);

			}
		}
		return _busIds;
	}
	
	@Override
	public String getDisplay(RequestNfo req, I18nContext i18nContext, boolean detailed, DataContainer dataContainer) {

		Context context = req.getProperty(Context.class);

		StringBuilder sb = new StringBuilder();
		try {

			// Everything after this lookup depends on the template, so a missing one switches to
			// the message-only markup below.
			TemplateObject template = dataContainer.getTemplate(templateId);
			sb.append("<div ").append("onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ")
					.append("onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">");
			printTemplateDisplay(context, sb, template, i18nContext);

			sb.append("<div class=\"popover left in hidden\" style=\"float;overflow-wrap: anywhere;margin-left: 10px\">");
			printTemplateTooltip(req, sb, template, i18nContext);
			sb.append("</div>");
			sb.append("</div>");
		} catch (ObjectNotFoundException e) {
			// The same localized message fills both the visible text and the popover.
			String message = I18nUtil.STR_FILL_REPORT_MODEL.get(i18nContext);
			sb.append("<div ").append("onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ")
					.append("onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">");
			sb.append(message);

			sb.append("<div class=\"popover left in hidden\" style=\"float;overflow-wrap: anywhere;margin-left: 10px\">");
			sb.append(message);
			sb.append("</div>");
			sb.append("</div>");
		}
		return sb.toString();
	}


	/**
	 * The shown text is the template title, or its name when the title is null or empty.
	 */
	private void printTemplateDisplay(Context context, StringBuilder sb, TemplateObject template, I18nContext i18nContext) {
		String show = I18nUtil.STR_SHOW_REPORT_MODEL.get(i18nContext);
		// The template id is written into the link unencoded, while the name has backslashes and single quotes
		// escaped for the JavaScript string and is then HTML-encoded.
		sb.append("<a href=\"javascript:emxTableColumnLinkClick('../rgn/Modeller.jsp?objectId=");
		sb.append(templateId);
		sb.append("', '', '', 'false', 'content', '', '");
		sb.append(DisplayUtil.encodeForHTML(template.name.replace("\\", "\\\\").replace("'", "\\'"))).append("', 'false', '')\">");
		sb.append("<img border=\"0\" src=\"../common/images/iconActionView.png\" alt=\"").append(show).append("\" title=\"").append(show).append("\"></img></a>\t");
		String title = template.getTitle();
		sb.append(DisplayUtil.encodeForHTML(StringUtil.nullOrEmpty(title) ? template.name : title));
	}
	
	/**
	 * Writes the template's own line and a rule before the parameter list.
	 */
	private void printTemplateTooltip(RequestNfo req, StringBuilder sb, TemplateObject template, I18nContext i18nContext) {
		DisplayUtil.printTooltipLine(sb, DisplayUtil.encodeForHTML(template.getDisplayWithType(i18nContext)), "h5");
		sb.append("<hr style=\"margin: 0px\"/>");

		// The parameters heading is printed even when the template has no parameters.
		DisplayUtil.printTooltipLine(sb, I18nUtil.STR_PARAMETER_TITLE_HTML_PROPERTY.get(i18nContext), "h5");
		CATRgnIReportTemplate.TemplateParameter[] parameters = template.getParameters(req);
		if (parameters.length > 0) {
			for (int i = 0; i < parameters.length; i++) {
				CATRgnIReportTemplate.TemplateParameter p = parameters[i];
				// Each line reads "title | type", with the title part omitted when empty; PLM
				// types and relationships show their localized framework name, other types their
				// HTML-encoded simple name.
				StringBuilder s0 = new StringBuilder();
				if (!StringUtil.nullOrEmpty(p.getTitle())) {
					s0.append(DisplayUtil.encodeForHTML(p.getTitle())).append(" | ");
				}

				String type = p.getTypeSimpleName();
				if (p.isPLMObject()) {
					if (p.isRelationship()) {
						s0.append(I18nUtil.getFrameworkRelationshipNLS(type).get(i18nContext));
					} else {
						s0.append(I18nUtil.getFrameworkTypeNLS(type).get(i18nContext));
					}
				} else {
					s0.append(DisplayUtil.encodeForHTML(type));
				}
				DisplayUtil.printTooltipLine(sb, DisplayUtil.getInputHtml(i18nContext, p.getName(), s0.toString()), "h6");
			}

		}
	}
}
