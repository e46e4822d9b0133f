package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

/**
 * The report information of an input that could not be reached
 *
 */
public class UnreachableReportInfo extends ReportInfoSupplier {

  /**
   * Copied from the exception at construction; the display shows this text, not the live
   * exception.
   */
  public String message;
  public UnreachableObjectException exception;

  /**
   * Instantiate from fields
   *
   * @param type The name of the unreachable storage type
   * @param exception The exception that rendered the report unreachable
   */
  public UnreachableReportInfo(final String type, final UnreachableObjectException exception) {
    super(type);
    // The message is escaped when it is placed into the popover markup.
    this.message = exception.getMessage();
    this.exception = exception;
  }

  @Override
  public String getDisplay(final RequestNfo context, final I18nContext _i18n, final boolean detailedExtractOverview, final DataContainer _dataContainer) {
    final StringBuilder div = new StringBuilder();
    // The popover div starts hidden; mouse over removes the hidden class and leaving adds it back,
    // so the message shows only while hovering.
    div
    .append("<div ")
    .append("onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ")
    .append("onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">")
    .append("Unreachable Input")
    .append("<div class=\"popover left in hidden\" style=\"float;overflow-wrap: anywhere;margin-left: 10px\">")
    .append(this.message == null ? null : DisplayUtil.encodeForHTML(this.message))
    .append("</div>")
    .append("</div>")
    .append("&#160;");
    return div.toString();
  }

  @Override
  public String getInformation(final RequestNfo context, final I18nContext _i18n, final boolean detailedExtractOverview, final ReportDataContainer _dataContainer) {
    // Both views render the same hover markup, whatever the detail flag or container.
    return this.getDisplay(context, _i18n, detailedExtractOverview, _dataContainer);
  }

}
