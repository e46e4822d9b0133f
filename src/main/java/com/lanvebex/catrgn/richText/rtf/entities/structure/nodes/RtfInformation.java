/*
 * Holds eight integer document counters and identifiers, read and written through plain getters
 * and setters with no checks on range or sign. copyAttributes carries every one of these fields
 * over to a copy, while accept dispatches the node to the visitor's overload for this type.
 * Children, if any, are held and copied by RtfNode like any other node.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

public class RtfInformation extends RtfNode {

    /**
     * All eight fields are primitive ints defaulting to 0, so a value that was never set reads the
     * same as an explicit 0, and a setter can store a negative value unchanged.
     */
    private int editingTime;

    private int internalId;

    private int internalVersion;

    private int numberOfCharacters;

    private int numberOfCharactersWithoutSpaces;

    private int numberOfPages;

    private int numberOfWords;

    private int version;

    public RtfInformation(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity copy) throws RtfException {
        // Every field must be listed here: a field added to the class but left out of this method
        // would come back as 0 in copies, since nothing else transfers it.
        RtfInformation copyInfo = (RtfInformation) copy;
        copyInfo.editingTime = this.editingTime;
        copyInfo.internalId = this.internalId;
        copyInfo.internalVersion = this.internalVersion;
        copyInfo.numberOfCharacters = this.numberOfCharacters;
        copyInfo.numberOfCharactersWithoutSpaces = this.numberOfCharactersWithoutSpaces;
        copyInfo.numberOfPages = this.numberOfPages;
        copyInfo.numberOfWords = this.numberOfWords;
        copyInfo.version = this.version;
    }

    public int getEditingTime() {
        return editingTime;
    }

    public int getInternalId() {
        return internalId;
    }

    public int getInternalVersion() {
        return internalVersion;
    }

    public int getNumberOfCharacters() {
        return numberOfCharacters;
    }

    public int getNumberOfCharactersWithoutSpaces() {
        return numberOfCharactersWithoutSpaces;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public int getNumberOfWords() {
        return numberOfWords;
    }

    public int getVersion() {
        return version;
    }

    public void setEditingTime(int editingTime) {
        this.editingTime = editingTime;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    public void setInternalVersion(int internalVersion) {
        this.internalVersion = internalVersion;
    }

    public void setNumberOfCharacters(int numberOfCharacters) {
        this.numberOfCharacters = numberOfCharacters;
    }

    public void setNumberOfCharactersWithoutSpaces(int numberOfCharactersWithoutSpaces) {
        this.numberOfCharactersWithoutSpaces = numberOfCharactersWithoutSpaces;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setNumberOfWords(int numberOfWords) {
        this.numberOfWords = numberOfWords;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
