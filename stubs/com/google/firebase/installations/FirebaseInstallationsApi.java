// Stand-in for Firebase Installations (com.google.firebase:firebase-installations-interop, an AAR): the installation service handed to Performance; nothing calls it.
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {
}
