// Stand-in for the PLM server kernel API: com.matrixone.json.JSONArray.
package com.matrixone.json;

public class JSONArray {
}
