// Stand-in for the PLM server's JSON API: com.matrixone.json.JSONArray, handed on to org.json (same calls).
package com.matrixone.json;

public class JSONArray extends org.json.JSONArray {
	public JSONArray() {
		super();
	}
}
