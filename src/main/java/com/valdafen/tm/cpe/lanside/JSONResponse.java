/*
 * Wraps a single JSONObject and serializes it; setJsonObject must be called before toString.
 */
package com.valdafen.tm.cpe.lanside;

import org.json.JSONObject;

public class JSONResponse {

	private JSONObject jsonObject;
	
	public void setJsonObject(JSONObject json) {
		this.jsonObject = json;
	}
	
	public String toString() {
		return jsonObject.toString();
	}
}
