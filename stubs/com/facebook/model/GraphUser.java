// Stand-in for the Facebook SDK 3, which is not served here: a user answered by the graph.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getName();
}
