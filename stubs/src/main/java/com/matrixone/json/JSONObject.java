// Stand-in for the PLM server's JSON API: com.matrixone.json.JSONObject, handed on to org.json (same calls).
package com.matrixone.json;

public class JSONObject extends org.json.JSONObject {
	public JSONObject() {
		super();
	}
}
