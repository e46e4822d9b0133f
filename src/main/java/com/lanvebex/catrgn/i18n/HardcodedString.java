/*
 * A plain string that returns its fixed text whatever the context.
 */
package com.lanvebex.catrgn.i18n;

public class HardcodedString implements NlsString {

	private static final long serialVersionUID = -1149046813232941352L;


	String value = "";
	
	public HardcodedString() {}

	/**
	 * A null argument leaves the empty-string default in place.
	 */
	public HardcodedString(String value) {
		
		if (value != null)
			this.value = value;
	}
	
	@Override
	public String get(I18nContext context) {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

}
