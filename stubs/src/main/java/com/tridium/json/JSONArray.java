// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.json;

/** Thin wrapper over org.json.JSONArray. */
public class JSONArray {
  final org.json.JSONArray a;

  public JSONArray() { a = new org.json.JSONArray(); }
  JSONArray(org.json.JSONArray a) { this.a = a; }

  public JSONArray put(Object value) { a.put(JSONObject.wrap(value)); return this; }
  public int length() { return a.length(); }
  public JSONObject getJSONObject(int i) { return new JSONObject(a.getJSONObject(i)); }
  public String toString() { return a.toString(); }
}
