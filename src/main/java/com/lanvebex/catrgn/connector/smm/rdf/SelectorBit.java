/*
 * Pairs each Selector mask with a lowercase label, and maps a predicate URI plus its direction to
 * the mask it belongs to.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

public enum SelectorBit {

    /**
     * Minimal has mask 0, so getBit is false for it and setBit leaves the selector unchanged; its
     * label is null.
     */
    Minimal(0, null),
    Children(Selector.CHILDREN_BIT, "children"),
    Parents(Selector.PARENTS_BIT, "parents"),
    Previews(Selector.PREVIEWS_BIT, "previews"),
    Actions(Selector.ACTIONS_BIT, "actions"),
    Details(Selector.DETAILS_BIT, "details"),
    Nls(Selector.NLS_BIT, "nls"),
    Display(Selector.DISPLAY_BIT, "display"),
    Path(Selector.PATH_BIT, "path");

    public final int bit;
    public final String name;

    SelectorBit(int bit, String name) {
        this.bit = bit;
        this.name = name;
    }

    public boolean getBit(int selector) {
        return (selector & bit) != 0;
    }

    // The flag is ignored: the bit is always set
    public int setBit(int selector, boolean newBit) {
        return selector | bit;
    }

    /**
     * Type, title, identifier and display-style predicates are Minimal; treeChild splits by
     * direction, so guess(treeChild, true) gives Parents; any unlisted predicate is Details.
     */
    public static SelectorBit guess(String predicate, boolean reverse) {
        return switch (predicate) {
            case "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://purl.org/dc/terms/title",
                    "http://www.3ds.com/vocabularies/syc/version", "http://www.3ds.com/vocabularies/syc/icon",
                    "http://www.3ds.com/vocabularies/syc/displayText", "http://www.3ds.com/vocabularies/syc/leaf",
                    "http://purl.org/dc/terms/identifier" -> Minimal;
            case "http://www.3ds.com/vocabularies/syc/treeChild" -> reverse ? Parents : Children;
            case "http://www.3ds.com/vocabularies/syc/preview" -> Previews;
            default -> Details;
        };
    }

}
