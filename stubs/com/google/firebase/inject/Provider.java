// Stand-in for Firebase (com.google.firebase:firebase-components, an AAR): a lazily supplied component.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
