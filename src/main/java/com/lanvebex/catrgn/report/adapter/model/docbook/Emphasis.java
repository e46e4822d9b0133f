package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.richText.html.css.CssFonts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Emphasis implements FormattingElement {
  
  /**
   * Unlike the field name, the attribute is called "Role"; any value that is not a Role constant
   * throws from valueOf.
   */
  public Enums.Role Role_2;
  public String Color;
  public String Highlight;
  public String fontFamily;
  // Fonts parsed from the font-family attribute.
  List<String> fonts= null;
  
  public Emphasis() {
  }
  
  public Emphasis(String color) {
    this.Color= color;
  }

  public Emphasis(Enums.Role role) {
    this.Role_2= role;
  }

  public static Emphasis highlight(String color) {
    Emphasis instance= new Emphasis();
    instance.Highlight= color;
    return instance;
  }
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_emphasis(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_emphasis(this);
  }
  
  /**
   * @return show attributes which are currently set.
   */
  public String toString() {
    // Attribute order in the output follows collectAttributes because of the LinkedHashMap.
    StringBuilder sb= new StringBuilder();
    sb.append("Emphasis");
    Map<String, String> attribs= new LinkedHashMap<String, String>();
    collectAttributes(attribs);
    for (Map.Entry<String, String> attr : attribs.entrySet()) {
      sb.append(' ').append(attr.getKey()).append("=\"").append(attr.getValue()).append('"');
    }
    return sb.toString();
  }
  
  /**
   * Collect attributes.
   * @param attribs where keys are attribute names and associated values are the corresponding attribute value.
   */
  public void collectAttributes(Map<String, String> attribs) {
    // Only attributes that are set get added, so unset ones are left out of both toString and the
    // collected map.
    if (Role_2 != null)
      attribs.put("Role", Role_2.name());
    if (Color != null)
      attribs.put("Color", Color);
    if (Highlight != null)
      attribs.put("Highlight", Highlight);
    if (fontFamily != null)
      attribs.put("font-family", fontFamily);
  }

  public boolean setAttribute(String attr, String value) {
    switch (attr) {
    case "Role": Role_2= Enums.Role.valueOf(value); return true;
    case "Color": Color= value; return true;
    case "Highlight": Highlight= value; return true;
    // A direct assignment leaves any cached fonts list as it was, so getFonts can return stale
    // fonts; setFonts keeps both fields in step.
    case "font-family": fontFamily= value; return true;
    default: return false;
    }
  }
  
  public String tagName() {
    return "emphasis";
  }
  
  /**
   * Sets the font list and the font-family attribute accordingly.
   * @param fonts list to be set.
   */
  public void setFonts(List<String> fonts) {
    this.fontFamily= CssFonts.toString(fonts);
    this.fonts= fonts;
  }
  
  /**
   * @return font list, possibly empty on parsing error or when not set.
   */
  public List<String> getFonts() {
    // The parse happens lazily and once; after that the cached list is returned until setFonts
    // replaces it.
    if (fonts == null)
      try {
        if (fontFamily != null) {
          fonts= new ArrayList<String>();
          CssFonts.parseFonts(fontFamily, fonts);
        }
        else
          fonts= Collections.emptyList();
      } catch (IllegalArgumentException exc) {
        fonts= Collections.emptyList();
      }
    return fonts;
  }
}
