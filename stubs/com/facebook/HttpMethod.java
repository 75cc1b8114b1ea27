// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
