// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.json;

import java.util.Iterator;

/** Thin wrapper over org.json; values that are not JSON types are stored as their toString(). */
public class JSONObject {
  final org.json.JSONObject o;

  public JSONObject() { o = new org.json.JSONObject(); }
  public JSONObject(String json) { o = new org.json.JSONObject(json); }
  JSONObject(org.json.JSONObject o) { this.o = o; }

  static Object wrap(Object v) {
    if (v instanceof JSONObject) return ((JSONObject) v).o;
    if (v instanceof JSONArray) return ((JSONArray) v).a;
    return v == null || v instanceof String || v instanceof Number || v instanceof Boolean ? v : v.toString();
  }

  public JSONObject put(String key, Object value) { o.put(key, wrap(value)); return this; }
  public boolean has(String key) { return o.has(key); }
  public String getString(String key) { return o.getString(key); }
  public JSONArray getJSONArray(String key) { return new JSONArray(o.getJSONArray(key)); }
  public Iterator<String> keys() { return o.keys(); }
  public String toString() { return o.toString(); }
}
