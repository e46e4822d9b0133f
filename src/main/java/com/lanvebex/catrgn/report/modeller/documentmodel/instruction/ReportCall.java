package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

import java.io.Serial;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This class represents a call to a report and its arguments.<br>
 */
public class ReportCall extends Call {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = 826426451805151465L;

  /**
   * The document.
   */
  private Document document;

  /**
   * The id.
   */
  private String id;

  /**
   * The document specification.
   */
  private DocumentSpecification specification;

  /**
   * Instantiates a new report call.
   */
  public ReportCall() {
    super("CallReportModel");
  }

  /**
   * Instantiates a new report call.
   *
   * @param pDocument the document
   */
  public ReportCall(final Document pDocument) {
    this();
    document = pDocument;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    ReportCall lReportCall = (ReportCall) pDocumentElement;
    super.copyProperties(pDocumentElement);
    // Only set when there is a specification; otherwise the copy keeps the name from
    // Call.copyProperties. The arguments copied by Call.copyProperties are kept with their
    // expressions.
    if (specification != null) {
      lReportCall.specification = specification;
      lReportCall.setName(specification.getName());
      specification.getId().ifPresent(i -> lReportCall.id = i);
    }
  }

  private List<DocumentParameter> getDocumentParameters() {
    // When the call names its own document, that document's parameters take priority over the
    // specification.
    if (document != null && getName().equals(document.getName())) {
      return document.getDocumentParameters();
    }
    return specification == null ? Collections.emptyList() : specification.getDocumentParameters();
  }

  /**
   * Return the id.
   *
   * @return the id
   */
  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  public DocumentSpecification getSpecification() {
    return specification;
  }

  @Override
  public void infer() {
    getDocument().ifPresent(d -> {
      DocumentSpecification lDocumentSpecification = DocumentSpecification.find(this, d.getVisibleTemplates());
      if (lDocumentSpecification != null) {
        // Only the overlapping positions are rebound. Extra arguments or parameters are left
        // unchanged, and nothing is added here.
        for (int i = 0; i < Math.min(getArguments().size(), lDocumentSpecification.getDocumentParameters().size()); i++) {
          getArguments().get(i).setParameter(lDocumentSpecification.getDocumentParameters().get(i));
        }
      }
    });
    // The superclass inference runs after the arguments are bound.
    super.infer();
  }

  /**
   * Sets the document.
   *
   * @param pDocument the new document
   */
  public void setDocument(final Document pDocument) {
    document = pDocument;
  }

  /**
   * Set the id.
   *
   * @param pId the id
   */
  public void setId(final String pId) {
    id = pId;
  }

  /**
   * Sets the specification.
   * Update arguments according to documentParameters list in the Document Specification
   *
   * @param pDocumentSpecification the new documentSpecification
   */
  public void setSpecification(final DocumentSpecification pDocumentSpecification) {
    // Reset the arguments
    setArguments(new ArrayList<>());
    setName(pDocumentSpecification.getName());
    // This must come before getDocumentParameters, which reads the name and the specification. An
    // id missing from the specification leaves any earlier id in place.
    specification = pDocumentSpecification;
    pDocumentSpecification.getId().ifPresent(i -> id = i);
    getDocumentParameters().forEach(resultParameter -> getArguments().add(new Argument("", this, resultParameter)));
  }

}
