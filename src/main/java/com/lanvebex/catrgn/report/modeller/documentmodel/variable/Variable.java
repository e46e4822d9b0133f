/*
 * Names a value of a data-model type, keeping the type name as the stored form and resolving the
 * Type object lazily from an attached Document. Both document and type are transient, so after
 * deserialization or copy only name and typeName remain, and getType resolves again once a
 * document is set. Static helpers turn names into code identifiers and short lower-case prefixes.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.variable;

import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitable;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serializable;
import java.util.Optional;

public class Variable implements DocumentModelVisitable, Serializable {

  private static final long serialVersionUID = -8091672924901370429L;

  public static final String getNameForCode(final String name) {

    // A name that starts with a letter or underscore and continues with word characters passes
    // unchanged; any other is wrapped in backticks with inner backticks doubled, e.g. my name
    // becomes `my name` and a`b becomes `a``b`.
    return (name.matches("^[A-Za-z_]\\w*$")) ? name : ("`" + name.replace("`", "``") + "`");
  }

  public static String getShortName(final String name) {

    // Example: Customer gives cus; a name under three characters is lowercased whole, and an empty
    // name gives an empty string.
    return name.substring(0, Math.min(3, name.length())).toLowerCase();
  }

  public static String getShortName(final Type type) {

    return Variable.getShortName(type.getSimpleName());
  }

  private transient Document document;

  private String name;

  private transient Type type;

  private String typeName;

  public Variable() {
  }

  public Variable(final Document document,
                  final String name) {

    this(document, name, (String)null);
  }

  public Variable(final Document document,
                  final String name,
                  final Type type) {

    // type.getName() is read first, so a null type throws before anything is stored.
    this(document, name, type.getName());
    this.type = type;
  }

  public Variable(final Document document,
                  final String name,
                  final String typeName) {

    this.document = document;
    this.name = name;
    this.typeName = typeName;
  }

  @Override
  public void accept(final DocumentModelVisitor v) {

    v.visit(this);
  }

  public Variable copy() {

    return new Variable(null, this.name, this.typeName); // document must be set later
  }

  public Optional<Document> getDocument() {

    return Optional.ofNullable(this.document);
  }

  public String getName() {

    return this.name;
  }

  public String getNameForCode() {

    return Variable.getNameForCode(this.name);
  }

  public Type getType() {

    if ((this.type == null) && (this.document != null)) {
      // The lookup runs only while type is unset and a document exists; a failed lookup leaves
      // null, so it is tried again on the next call.
      this.type = this.document.getType(this.typeName).orElse(null);
    }
    return this.type;
  }

  public String getTypeName() {

    return this.typeName;
  }

  public boolean isSame(final Variable v) {

    // Equality here covers only name and type name, each compared null-safely, and ignores the
    // document and the cached Type.
    return (v != null) //
           && (this.name == null ? v.getName() == null : this.name.equals(v.getName())) //
           && (this.typeName == null ? v.getTypeName() == null : this.typeName.equals(v.getTypeName()));
  }

  public void setDocument(final Document document) {

    this.document = document;
  }

  public void setName(final String name) {

    this.name = name;
  }

  public void setType(final Type type) {

    this.type = type;
    this.typeName = type.getName();
  }

  public void setTypeName(final String typeName) {

    // Clearing the cached Type makes getType resolve the new name from the document on its next
    // call.
    this.type = null;
    this.typeName = typeName;
  }
}
