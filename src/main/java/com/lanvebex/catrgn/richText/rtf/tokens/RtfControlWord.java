package com.lanvebex.catrgn.richText.rtf.tokens;

import java.util.Objects;

/**
 * This class implements an RTF control word token instance.
 * 
 */
public class RtfControlWord extends RtfToken {

	/**
	 * The RTF control word optional number
	 */
	private Integer number;

	/**
	 * The RTF control word
	 */
	private String word;

	/**
	 * Instantiates an RTF control word token with a word name.
	 * 
	 * @param word
	 *            The RTF control word.
	 */
	public RtfControlWord(String word) {
		// A null number means the word has no numeric parameter.
		this(word, null);
	}

	/**
	 * Instantiates an RTF control word token with a word name and an optional number.
	 *
	 * @param word
	 *            The RTF control word.
	 * @param number
	 *            The RTF control word optional property.
	 */
	public RtfControlWord(String word, Integer number) {
		this.number = number;
		this.word = word;
	}

	/**
	 * @return The RTF control word optional property.
	 */
	public Integer getNumber() {
		return number;
	}
	
	/**
	 * @return The RTF control word.
	 */
	public String getWord() {
		return word;
	}

	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean compare(RtfToken token) {
		// Two words match only if their trimmed names are equal and their numbers are equal, where
		// two null numbers count as equal.
		return token instanceof RtfControlWord && super.compare(token)
				&& Objects.equals(number, ((RtfControlWord) token).getNumber());
	}

	@Override
	public String getName() {
		// Trimmed, so a word stored with a trailing space compares equal to the same word without
		// it.
		return word.trim();
	}

	/**
	 * @return The control word RTF code.
	 */
	public String toString() {
		// Uses the untrimmed word; a number goes after the trimmed name, so "b" with 0 prints as "\b0".
		if (number == null) {
			return "\\" + word;
		}
		return "\\" + word.trim() + number + (word.endsWith(" ") ? " " : "");
	}
}
