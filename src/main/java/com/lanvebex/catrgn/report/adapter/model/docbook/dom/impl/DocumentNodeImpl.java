/*
 * Acts as the root of the DocBook node tree and as the factory for its nodes. Each create overload
 * wraps a model object (element, text, media object, annotation or annotation mark) in the
 * matching node implementation. The template properties are read from the Article element held by
 * the first child node.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkBeginNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkEndNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotationNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.ElementNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.MediaNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.TextNode;

import java.util.Map;

/**
 * The basic document.
 */
public class DocumentNodeImpl extends NodeImpl implements DocumentNode {
  
  /**
   * Get the article held by the documentation object.
   * 
   * @return the article in this document
   */
  protected Article article() {
    Article ret = null;
    // Yields the Article only when there is a first child, that child is an element node and its
    // element is an Article; for example, a first child that is a text node, or an element node
    // holding a non-Article element, gives null.
    ret = firstChild() == null || firstChild().elementNode() == null ? null :
      firstChild().elementNode().getElement() instanceof Article ? (Article)firstChild().elementNode().getElement() : null;
    return ret;
  }

  @Override
  public Map<String, String> templateProperties() {
    // Requires the first child to be an element node holding an Article, because article() returns
    // null otherwise and this dereference then fails.
    return article().templateProperties;
  }
  
  @Override
  public ElementNode create(Element element) {
    // Only builds the node; nothing here attaches it to this document.
    return new ElementNodeImpl(element);
  }
  
  @Override
  public TextNode create(String text) {
    return new TextNodeImpl(text);
  }
  
  @Override
  public MediaNode create(MediaObject mediaObject) {
    return new MediaNodeImpl(mediaObject);
  }

  @Override
  public String toString() {
    return "DocumentNode";
  }

  @Override
  public AnnotationNode create(Annotation docbookAnnotation) {
    return new AnnotationNodeImpl(docbookAnnotation);
  }

  @Override
  public AnnotMarkBeginNode create(AnnotMarkBegin docbookMarkBegin) {
    return new AnnotMarkBeginNodeImpl(docbookMarkBegin);
  }

  @Override
  public AnnotMarkEndNode create(AnnotMarkEnd docbookMarkEnd) {
    return new AnnotMarkEndNodeImpl(docbookMarkEnd);
  }

  @Override
  public AnnotMarkNode create(AnnotMark docbookMark) {
    return new AnnotMarkNodeImpl(docbookMark);
  }

}
