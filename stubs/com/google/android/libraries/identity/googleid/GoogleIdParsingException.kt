// Stand-in for Sign in with Google (com.google.android.libraries.identity.googleid:googleid, an AAR, not served as a jar): the error of a malformed Google ID bundle.
package com.google.android.libraries.identity.googleid

class GoogleIdParsingException(cause: Throwable? = null) : Exception(cause)
