// Stand-in for the Facebook SDK 3, which is not served here: the method of a graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
