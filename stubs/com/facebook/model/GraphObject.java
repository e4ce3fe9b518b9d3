// Stand-in for the Facebook SDK 3, which is not served here: an object answered by the graph.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
