// Stand-in for the PLM server kernel API: com.matrixone.json.JSONObject.
package com.matrixone.json;

public class JSONObject {
}
