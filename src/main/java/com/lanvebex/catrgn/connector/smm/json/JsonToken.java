/*
 * Token kinds that JsonReader.peek reports for the next input element.
 */
package com.lanvebex.catrgn.connector.smm.json;

public enum JsonToken {
	BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT;
}
