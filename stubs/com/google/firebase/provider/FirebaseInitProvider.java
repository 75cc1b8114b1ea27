// Stand-in for Firebase (com.google.firebase:firebase-common, an AAR): the content provider that starts the default app when the process starts.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;

public class FirebaseInitProvider extends ContentProvider {
    private final StartupTime startupTime = StartupTime.now();

    @Override
    public boolean onCreate() {
        FirebaseApp.initializeApp(getContext(), startupTime);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
