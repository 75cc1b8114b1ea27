// Stand-in for Firebase (com.google.firebase:firebase-components, an AAR): a library's entry that adds its components to the app when it starts.
package com.google.firebase.components;

import com.google.firebase.FirebaseApp;

public interface ComponentRegistrar {
    void register(FirebaseApp app);
}
