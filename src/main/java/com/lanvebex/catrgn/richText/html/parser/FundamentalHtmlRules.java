/*
 * Encodes HTML 4.01 Transitional content rules as lower-case tag sets and answers the nesting
 * questions a parser asks. CHILDREN_MAP lists the children each tag allows; PARENTS_MAP inverts it
 * and drives getPossibleParents, isKnownTag and findOptionalTags. Given the stack of open tags and
 * an incoming tag, findOptionalTags returns how many open elements to close and fills a list of
 * implied start tags drawn only from html, head, body and tbody, searching through
 * findOptionalParents. The public lookups lowercase the tag they are given, and the tables are
 * built once in static initializers.
 */
package com.lanvebex.catrgn.richText.html.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class implements <a
 * href="https://www.w3.org/TR/1999/REC-html401-19991224/loose.dtd">HTML 4.01
 * Transitional DTD</a> exhaustive definitions (rebuilt here in java):
 * </p>
 *
 * <ul>
 * <li><b>HEADING</b> element values before inclusion in %HEADING of Block</li>
 * <li><b>FONTSTYLE</b> element values</li>
 * <li><b>PHRASE</b> element values</li>
 * <li><b>SPECIAL</b> element values</li>
 * <li><b>FORMCTRL</b> element values</li>
 * <li><b>Block</b> element values</li>
 * <li><b>Inline</b> element values</li>
 * <li><b>optional end tags</b> element values</li>
 * <li><b>children sets</b>: defined by the content model</li>
 * </ul>
 *
 */
public class FundamentalHtmlRules implements TagNestingRules {

  /**
   * Builds an unmodifiable set; repeated tags collapse into one entry.
   */
  public static Set<String> set(String... tags) {
    return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(tags)));
  }

  /**
   * Union of all given sets copied into a new set, so later changes to the inputs are not seen;
   * the result is unmodifiable.
   */
  @SafeVarargs
  public static Set<String> join(@SuppressWarnings("unchecked") Set<String>... sets) {
    HashSet<String> result = new HashSet<>();
    for (Set<String> s: sets) {
      result.addAll(s);
    }
    return Collections.unmodifiableSet(result);
  }

  /**
   * Copy of set without the given tags; tags not in set are ignored, e.g. removing a from INLINE
   * drops only a.
   */
  public static Set<String> remove(Set<String> set, Collection<String> tags) {
    Set<String> result = new HashSet<>(set);
    result.removeAll(tags);
    return Collections.unmodifiableSet(result);
  }

  // List elements
  public static final Set<String> LIST = set("ul", "ol");

  // *******************************************************************
  // Inline Elements
  // *******************************************************************

  public static final Set<String> HEADING = set("h1", "h2", "h3", "h4", "h5", "h6");

  // Font style elements
  public static final Set<String> FONTSTYLE = set("tt", "i", "b", "u", "s", "strike", "big", "small", "font", "basefont");

  // Phrase elements
  public static final Set<String> PHRASE = set("em", "strong", "dfn", "code", "samp", "kbd", "var", "cite", "abbr", "acronym", "ins", "del");

  // Special elements
  public static final Set<String> SPECIAL = set("a", "img", "applet", "object", "br", "script", "map", "q", "sub", "sup", "span", "bdo", "iframe" ,
      "figure");

  // Form control
  public static final Set<String> FORMCTRL = set("input", "select", "textarea", "label", "button");

  // Inline = %fontstyle; | %phrase; | %special; | %formctrl;
  public static final Set<String> INLINE = join(set("#pcdata"), FONTSTYLE, PHRASE, SPECIAL, FORMCTRL);

  // *******************************************************************
  // Block Elements
  // *******************************************************************

  public static final Set<String> BLOCK = join(HEADING, LIST,
      set("p", "pre", "dl", "div", "noscript", "noframes", "blockquote", "form", "hr", "table", "fieldset", "address"));

  // Flow = %block; | %inline;
  public static final Set<String> FLOW = join(BLOCK, INLINE);

  // *******************************************************************
  // End Tags During parsing - Optional Tags
  // *******************************************************************

  public static final Set<String> OPTIONAL_PARENT_TAGS = set("html", "head", "body", "tbody");

  /**
   * Union of the implied parent tags with tags whose end tag may be left out; isOptionalCloseTag
   * reads it.
   */
  public static final Set<String> OPTIONAL_END_TAGS = join(OPTIONAL_PARENT_TAGS,
      set("br", "area", "img", "param", "hr", "p", "dt", "dd", "li", "input", "option", "base", "meta", "basefont", "isindex", "frame", "thead", "tfoot", "colgroup", "col", "tr", "td",
          "th"));

  // *******************************************************************
  // Content model
  // *******************************************************************

  static Map<String, Set<String>> initChildrenMap() {
    // Keys are parent tags, values the child tags their content allows, with #pcdata standing for
    // text. addMult gives several keys one shared set, and a later put for the same key replaces
    // the earlier one, so statement order decides the final entry; ins and del, for instance, are
    // set twice to INLINE.
    Map<String, Set<String>> childrenMap = new HashMap<>();

    // Elements containing only text
    addMult(childrenMap, set("option", "textarea", "title", "style", "script"), Collections.singleton("#pcdata"));

    // No entry lists html as a child, so html gets no PARENTS_MAP key and counts as unknown to
    // isKnownTag.
    childrenMap.put("html", set("head", "body", "frameset"));
    childrenMap.put("body", FLOW);
    addMult(childrenMap, set("div", "center", "dd", "li", "th", "td", "noframes", "iframe", "noscript", "caption"), FLOW);
    childrenMap.put("frameset", set("frameset", "frame", "noframes"));

    // Block children
    addMult(childrenMap, LIST, set("li"));
    addMult(childrenMap, join(HEADING, set("sub", "sup", "span", "bdo", "address", "p", "q", "ins", "del", "dt", "legend")), INLINE);
    addMult(childrenMap, join(FONTSTYLE, PHRASE), INLINE);
    // An anchor may hold any inline content except another anchor.
    childrenMap.put("a", remove(INLINE, Collections.singleton("a")));
    childrenMap.put("map", join(BLOCK, set("area")));
    childrenMap.put("object", join(FLOW, set("param")));
    childrenMap.put("figure", join(FLOW, set("figcaption")));
    childrenMap.put("figcaption", FLOW);
    childrenMap.put("pre", remove(INLINE, set("img", "object", "big", "small", "sub", "sup")));
    childrenMap.put("blockquote", join(BLOCK, set("script")));
    childrenMap.put("dl", set("dt", "dd"));
    // Forms take flow content plus script, but never a nested form.
    childrenMap.put("form", remove(join(FLOW, set("script")), set("form")));
    childrenMap.put("label", remove(INLINE, set("label")));
    childrenMap.put("select", set("optgroup", "option"));
    childrenMap.put("optgroup", set("option"));
    childrenMap.put("fieldset", join(FLOW, set("legend", "#pcdata")));
    // Buttons take flow content minus form controls and the listed interactive or container tags.
    childrenMap.put("button", remove(FLOW, join(FORMCTRL, set("a", "form", "isindex", "fieldset", "iframe"))));
    childrenMap.put("table", set("caption", "col", "colgroup", "thead", "tfoot", "tbody"));
    addMult(childrenMap, set("thead", "tfoot", "tbody"), set("tr"));
    childrenMap.put("colgroup", set("col"));
    childrenMap.put("tr", set("th", "td"));
    childrenMap.put("head", set("title", "isindex", "base", "script", "style", "meta", "link", "object"));
    return Collections.unmodifiableMap(childrenMap);
  }

  /**
   * Declaration order matters: initChildrenMap reads the sets declared above, and PARENTS_MAP
   * below reads this map, so moving these fields would hand them null.
   */
  public static final Map<String, Set<String>> CHILDREN_MAP = initChildrenMap();

  /**
   * Inverts the children map: each child tag maps to every tag that lists it, e.g. li maps to {ul,
   * ol}. Tags never listed as a child get no key.
   */
  static Map<String, Set<String>> initAllParentsMap(Map<String, Set<String>> childrenMap) {
    Map<String, Set<String>> map1 = new HashMap<>();
    for (Map.Entry<String, Set<String>> t: childrenMap.entrySet()) {
      for (String s: t.getValue()) {
        Set<String> elem = map1.get(s);
        if (elem == null) {
          elem = new HashSet<>();
          map1.put(s, elem);
        }
        elem.add(t.getKey());
      }
    }
    // Second pass wraps each parent set as unmodifiable once every child has been collected.
    Map<String, Set<String>> map2 = new HashMap<>();
    for (Map.Entry<String, Set<String>> e: map1.entrySet()) {
      map2.put(e.getKey(), Collections.unmodifiableSet(e.getValue()));
    }
    return map2;
  }

  public static final Map<String, Set<String>> PARENTS_MAP = initAllParentsMap(CHILDREN_MAP);

  /**
   * Puts the same value object under every key of l, replacing any earlier value.
   */
  static <K,V> void addMult(Map<K,V> m, Collection<K> l, V s) {
    for (K e: l) m.put(e, s);
  }

  public FundamentalHtmlRules() {
  }

  @Override
  public boolean isOptionalCloseTag(String t) {
    return OPTIONAL_END_TAGS.contains(t.toLowerCase());
  }

  /**
   * Tries to insert implied parents from OPTIONAL_PARENT_TAGS between the open stack and the
   * incoming tag, recursing upward. op is the chain built so far, innermost first; parentIdx[0] is
   * a shared out-parameter holding the deepest stack index able to host, seeded by the caller with
   * the tag's direct legal parent. When a chain reaches a deeper host, result becomes that chain
   * outermost first.
   */
  int findOptionalParents(List<String> openElements, Set<String> expectedParents, List<String> op, List<String> result, int[] parentIdx) {
    // The first candidate that beats parentIdx ends the loop, and candidates come in the set's
    // iteration order.
    for (String parent: OPTIONAL_PARENT_TAGS) {
      if (expectedParents.contains(parent)) {
        List<String> newOP = new ArrayList<>(op);
        newOP.add(parent);
        Set<String> possibleParents = getPossibleParents(parent);
        // Deepest open element that may contain the implied parent, or -1 when none does.
        int index = openElements.size() - 1;
        while (index >= 0 && !possibleParents.contains(openElements.get(index).toLowerCase()))
          --index;
        // Only a strictly deeper host wins. E.g. open [html, head] and tag p: no open element
        // takes p, but body fits under html at 0, beating -1, so result is [body] and the method
        // returns 1, closing head.
        if (index > parentIdx[0]) {
          parentIdx[0] = index;
          result.clear();
          for (int i=newOP.size()-1; i>=0; i--)
            result.add(newOP.get(i));
          break;
        }
        else if (index == -1) {
          if (parent.equalsIgnoreCase("html")) {
            // Only with an empty stack and no host does the chain up to html become the result,
            // e.g. p on an empty stack yields [html, body]; with no break here a later candidate
            // may overwrite it.
            if (parentIdx[0] == -1 && openElements.isEmpty()) {
              result.clear();
              for (int i=newOP.size()-1; i>=0; i--)
                result.add(newOP.get(i));
            }
          }
          else {
            findOptionalParents(openElements, possibleParents, newOP, result, parentIdx);
          }
        }
      }
    }
    // Count of open elements above the host, e.g. a stack of 6 with the host at 4 gives 1.
    return (parentIdx[0] >= 0) ? openElements.size() - parentIdx[0] - 1 : 0;
  }

  @Override
  public int findOptionalTags(List<String> openElements, String element, List<String> result) {
    String elt = element.toLowerCase();
    Set<String> possibleParents = getPossibleParents(elt);
    // Tags with no known parent: html itself, or a tag no content model lists.
    if (possibleParents.isEmpty()) {
      if (elt.equals("html")) {
        if (!openElements.isEmpty() && HtmlParser.LOG_PARSING_ERROR) {
          System.err.println("HTML tag shall be opened once");
        }
        return 0;
      }
      if (HtmlParser.LOG_PARSING_ERROR) {
        System.err.printf("No parent rule is provided for tag '%s'\n", elt);
      }
      // An unlisted tag at document start still gets an implied html root, though nothing is
      // closed.
      if (openElements.isEmpty())
        result.add("html");
      return 0;
    }

    // Index of the deepest open element that directly accepts the tag, the baseline an implied
    // chain must beat.
    int index = openElements.size() - 1;
    while (index >= 0 && !possibleParents.contains(openElements.get(index).toLowerCase()))
      --index;
    // One-element array so findOptionalParents can raise the host index across its recursive
    // calls.
    int[] parentIndex = new int[] { index };
    int code = findOptionalParents(openElements, possibleParents, new ArrayList<>(), result, parentIndex);

    // A head, or a tag allowed only in head, must not close an open body to reach html; the
    // implied head is dropped and 0 returned. E.g. open [html, body, p] and title: head would
    // attach under html with code 2, but index 3 - 2 holds body.
    if (code > 0 && (elt.equalsIgnoreCase("head") || possibleParents.equals(Collections.singleton("head")))) {
      if ("body".equalsIgnoreCase(openElements.get(openElements.size() - code))) {
        result.remove("head");
        if (HtmlParser.LOG_PARSING_ERROR) {
          System.err.printf("Tag '%s' was not expected in body\n", elt);
        }
        return 0;
      }
    }

    // Only logged; the method then returns 0 with an empty result.
    if (parentIndex[0] == -1 && result.isEmpty()) {
      if (HtmlParser.LOG_PARSING_ERROR) {
        System.err.printf("Did not find a suitable parent for '%s'\n", elt);
      }
    }

    if (code > 0 && HtmlParser.LOG_PARSING_INFO) {
      System.err.printf("Found legal parent '%s' for '%s'\n", (code < openElements.size()) ? openElements.get(openElements.size() - code - 1) : "#DOCUMENT#", elt);
    }

    if (!result.isEmpty() && HtmlParser.LOG_PARSING_INFO) {
      System.err.printf("Found optional begin tags for '%s': %s\n", elt, result);
    }

    return code;
  }

  @Override
  public boolean isKnownTag(String e) {
    // A tag is known only if some content model lists it as a child, so html returns false.
    return PARENTS_MAP.containsKey(e.toLowerCase());
  }

  @Override
  public Set<String> getPossibleParents(String elt) {
    // Unlisted tags give an empty set, never null, which is what findOptionalTags tests first.
    Set<String> parents = PARENTS_MAP.get(elt.toLowerCase());
    return (parents != null) ? parents : Collections.emptySet();
  }

  // *******************************************************************
  // Element configuration
  // *******************************************************************

  @Override
  public boolean isVoidElement(String tag) {
    // Case-insensitive check against a fixed list that includes names such as embed, source and
    // wbr absent from CHILDREN_MAP.
    switch (tag.toLowerCase()) {
    case "area":
    case "base":
    case "br":
    case "col":
    case "command":
    case "embed":
    case "hr":
    case "img":
    case "input":
    case "keygen":
    case "link":
    case "meta":
    case "param":
    case "source":
    case "track":
    case "wbr":
      return true;
    default:
      return false;
    }
  }

  @Override
  public boolean isRawElement(String e) {
    // Only script and style, in any letter case, return true.
    switch (e.toLowerCase()) {
    case "script":
    case "style":
      return true;
    default:
      return false;
    }
  }

}
