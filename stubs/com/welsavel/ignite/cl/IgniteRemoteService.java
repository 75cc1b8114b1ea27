// Stand-in for the Ignite services app (another program, not served): the bound service that answers the services SDK.
package com.welsavel.ignite.cl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The services app's side of the binder interface "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI":
 * it reads each call in the order the SDK writes it and answers through the caller's
 * "...IIgniteServiceCallback" binder, later on the main thread as a remote service would. It
 * authorises clients with a session token that expires, keeps an inventory of the apps it offers
 * (those of its catalogue that are not on the device), runs install tasks that can be cancelled,
 * and keeps the OneDTID. Installing itself is beyond it: a finished task reports the app installed.
 */
public class IgniteRemoteService extends Service {
    private static final String TAG = "[IgniteRemoteService]";
    private static final String API = "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI";
    private static final String CALLBACK = "com.welsavel.ignite.cl.aidl.IIgniteServiceCallback";

    // Callback transaction codes, and what the SDK's reply handlers take each one for.
    private static final int SCHEDULED = 1;
    private static final int STARTED = 2;
    private static final int PROGRESS = 3;
    private static final int DONE = 4;
    private static final int FAILED = 5;

    // Error codes; 14 makes the SDK re-authenticate and send the request again.
    public static final int ERROR_NOT_AUTHORISED = 2;
    public static final int ERROR_NOT_AVAILABLE = 3;
    public static final int ERROR_UNKNOWN_TASK = 4;
    public static final int ERROR_UNKNOWN_PROPERTY = 5;
    public static final int ERROR_NOT_INSTALLED = 6;
    public static final int ERROR_FILE_NOT_READABLE = 7;
    public static final int ERROR_CANCELLED = 8;
    public static final int ERROR_SESSION_EXPIRED = 14;

    private static final List<String> catalogue = Collections.synchronizedList(new ArrayList<>());
    private static long sessionLifetimeMs = 60 * 60 * 1000L;
    private static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, JSONObject> tasks = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Boolean> cancelled = Collections.synchronizedMap(new HashMap<>());
    private String token;
    private long tokenExpiry;

    /** The apps this services app can install, by package name. */
    public static void setCatalogue(List<String> packageNames) {
        catalogue.clear();
        catalogue.addAll(packageNames);
    }

    /** How long a session stays valid; 0 lets every session expire at once. */
    public static void setSessionLifetime(long millis) {
        sessionLifetimeMs = millis;
    }

    /** The lines the SDK logged through its log call. */
    public static List<String> getLog() {
        return new ArrayList<>(log);
    }

    // The system property ignite.catalogue (package names separated by commas) fills the catalogue.
    @Override
    public void onCreate() {
        super.onCreate();
        String packageNames = System.getProperty("ignite.catalogue", "");
        if (!packageNames.isEmpty()) {
            setCatalogue(Arrays.asList(packageNames.split("\\s*,\\s*")));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ApiBinder();
    }

    private final class ApiBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(API);
                return true;
            }
            if (code < 1 || code > 11) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(API);
            try {
                switch (code) {
                    case 1: {
                        int level = data.readInt();
                        String message = data.readString();
                        log.add(level + " " + message);
                        Log.println(level >= 3 ? Log.ERROR : Log.INFO, TAG, String.valueOf(message));
                        break;
                    }
                    case 2:
                        reply.writeNoException();
                        reply.writeString(version());
                        return true;
                    case 3: {
                        String taskId = data.readString();
                        Bundle props = readBundle(data);
                        taskInfo(taskId, props, data.readStrongBinder());
                        break;
                    }
                    case 4: {
                        String taskId = data.readString();
                        Bundle props = readBundle(data);
                        cancel(taskId, props, data.readStrongBinder());
                        break;
                    }
                    case 5: {
                        String request = data.readString();
                        Bundle cfg = readBundle(data);
                        readBundle(data);
                        install(request, cfg, data.readStrongBinder());
                        break;
                    }
                    case 6: {
                        Bundle cfg = readBundle(data);
                        readBundle(data);
                        applications(cfg, data.readStrongBinder());
                        break;
                    }
                    case 7: {
                        String request = data.readString();
                        Bundle cfg = readBundle(data);
                        readBundle(data);
                        details(request, cfg, data.readStrongBinder());
                        break;
                    }
                    case 8: {
                        String clientId = data.readString();
                        String secret = data.readString();
                        readBundle(data);
                        authorise(clientId, secret, data.readStrongBinder());
                        break;
                    }
                    case 9: {
                        Bundle cfg = readBundle(data);
                        readBundle(data);
                        inventory(cfg, data.readStrongBinder());
                        break;
                    }
                    case 10: {
                        String packageName = data.readString();
                        String actionType = data.readString();
                        readBundle(data);
                        performAction(packageName, actionType, data.readStrongBinder());
                        break;
                    }
                    case 11: {
                        String name = data.readString();
                        Bundle cfg = readBundle(data);
                        readBundle(data);
                        property(name, cfg, data.readStrongBinder());
                        break;
                    }
                    default:
                        break;
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            reply.writeNoException();
            return true;
        }
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private String version() throws JSONException {
        JSONArray features = new JSONArray();
        String[][] offered = {
            {"LOGGER", "1"}, {"AUTH", "1"}, {"TASKINFO", "1"}, {"INVENTORY", "1"}, {"CANCEL", "1"},
            {"APPLICATIONS", "1"}, {"APPDETAILS", "2"}, {"INSTALL", "2"}, {"PERFORMACTION", "1"}, {"PROPERTY", "1"}
        };
        for (String[] feature : offered) {
            features.put(new JSONObject()
                    .put("type", feature[0])
                    .put("versionCode", Integer.parseInt(feature[1]))
                    .put("description", feature[0].toLowerCase()));
        }
        return envelope(new JSONObject().put("features", features), null, null);
    }

    private void authorise(String clientId, String secret, IBinder callback) throws JSONException {
        if (clientId == null || clientId.isEmpty() || secret == null || secret.isEmpty()) {
            answer(callback, FAILED, envelope(error(ERROR_NOT_AUTHORISED, "Client is not authorised"), null, null));
            return;
        }
        token = UUID.randomUUID().toString();
        tokenExpiry = System.currentTimeMillis() + sessionLifetimeMs;
        answer(callback, DONE, envelope(new JSONObject().put("token", token), null, null));
    }

    // A request whose token is missing, stale or expired is refused with 14.
    private boolean sessionValid(Bundle cfg, IBinder callback) throws JSONException {
        String clientToken = cfg != null ? cfg.getString("clientToken") : null;
        if (token != null && token.equals(clientToken) && System.currentTimeMillis() < tokenExpiry) {
            return true;
        }
        answer(callback, FAILED, envelope(error(ERROR_SESSION_EXPIRED, "Session has expired"), null, partner(cfg)));
        return false;
    }

    private void inventory(Bundle cfg, IBinder callback) throws JSONException {
        if (!sessionValid(cfg, callback)) {
            return;
        }
        JSONArray packages = new JSONArray();
        for (String packageName : available()) {
            packages.put(new JSONObject().put("packageName", packageName));
        }
        answer(callback, DONE, envelope(new JSONObject().put("packages", packages), newTaskId(), partner(cfg)));
    }

    private void applications(Bundle cfg, IBinder callback) throws JSONException {
        if (!sessionValid(cfg, callback)) {
            return;
        }
        JSONArray applications = new JSONArray();
        for (String packageName : new ArrayList<>(catalogue)) {
            applications.put(new JSONObject().put("packageName", packageName));
        }
        answer(callback, DONE, envelope(new JSONObject().put("applications", applications), newTaskId(), partner(cfg)));
    }

    private void details(String request, Bundle cfg, IBinder callback) throws JSONException {
        if (!sessionValid(cfg, callback)) {
            return;
        }
        JSONObject application = new JSONObject(request).getJSONObject("data");
        String packageName = application.optString("packageName", null);
        JSONObject details = new JSONObject()
                .put("packageName", packageName)
                .put("available", packageName != null && catalogue.contains(packageName))
                .put("installed", packageName != null && isInstalled(packageName));
        String key = "APP_METADATA".equals(cfg.getString("APP_DETAILS_TYPE")) ? "applicationMetadata" : "applicationSummary";
        answer(callback, DONE, envelope(new JSONObject().put(key, details), newTaskId(), partner(cfg)));
    }

    private void install(String request, Bundle cfg, IBinder callback) throws JSONException {
        if (!sessionValid(cfg, callback)) {
            return;
        }
        JSONArray requests = request.trim().startsWith("[") ? new JSONArray(request) : new JSONArray().put(new JSONObject(request));
        for (int i = 0; i < requests.length(); i++) {
            JSONObject application = requests.getJSONObject(i).getJSONObject("data");
            String taskId = newTaskId();
            String partner = partner(cfg);
            String packageName = application.optString("packageName", null);
            if (application.has("uri")) {
                // An install by file: the app is the one in the file the SDK shared.
                packageName = packageOfFile(application.getString("uri"));
                if (packageName == null) {
                    failInstall(callback, taskId, partner, application, ERROR_FILE_NOT_READABLE, "Application file is not readable");
                    continue;
                }
                application.put("packageName", packageName);
            } else if (packageName == null || !catalogue.contains(packageName)) {
                failInstall(callback, taskId, partner, application, ERROR_NOT_AVAILABLE, "Application is not available");
                continue;
            }
            JSONObject info = new JSONObject().put("taskId", taskId).put("application", application).put("partnerMetadata", partner);
            tasks.put(taskId, info);
            answer(callback, SCHEDULED, info.toString());
            answer(callback, STARTED, info.toString());
            // Download (action 0), then install (action 1), each reported at half and full way.
            for (int action = 0; action <= 1; action++) {
                for (double value : new double[] {50.0, 100.0}) {
                    JSONObject progress = new JSONObject()
                            .put("progress", new JSONObject().put("value", value).put("action", action))
                            .put("application", application);
                    answerUnlessCancelled(callback, taskId, PROGRESS, envelope(progress, taskId, partner));
                }
            }
            answerUnlessCancelled(callback, taskId, DONE, envelope(application, taskId, partner));
        }
    }

    private void failInstall(IBinder callback, String taskId, String partner, JSONObject application, int code, String message)
            throws JSONException {
        JSONObject error = error(code, message).put("applicationsList", new JSONArray().put(application));
        answer(callback, FAILED, envelope(error, taskId, partner));
    }

    private void cancel(String taskId, Bundle props, IBinder callback) throws JSONException {
        if (!sessionValid(props, callback)) {
            return;
        }
        if (!tasks.containsKey(taskId)) {
            answer(callback, FAILED, envelope(error(ERROR_UNKNOWN_TASK, "Task not found: " + taskId), taskId, partner(props)));
            return;
        }
        cancelled.put(taskId, true);
    }

    private void taskInfo(String taskId, Bundle props, IBinder callback) throws JSONException {
        if (!sessionValid(props, callback)) {
            return;
        }
        JSONObject info = tasks.get(taskId);
        if (info == null) {
            answer(callback, FAILED, envelope(error(ERROR_UNKNOWN_TASK, "Task not found: " + taskId), taskId, partner(props)));
        } else {
            answer(callback, DONE, info.toString());
        }
    }

    private void property(String name, Bundle cfg, IBinder callback) throws JSONException {
        if (!sessionValid(cfg, callback)) {
            return;
        }
        if (!"onedtid".equals(name)) {
            answer(callback, FAILED, envelope(error(ERROR_UNKNOWN_PROPERTY, "Unknown property: " + name), null, partner(cfg)));
            return;
        }
        SharedPreferences preferences = getSharedPreferences("ignite_remote_service", Context.MODE_PRIVATE);
        String dtid = preferences.getString("onedtid", null);
        if (dtid == null) {
            dtid = UUID.randomUUID().toString();
            preferences.edit().putString("onedtid", dtid).apply();
        }
        JSONObject details = new JSONObject()
                .put("propertyName", name)
                .put("value", dtid)
                .put("expiration", System.currentTimeMillis() / 1000 + 24 * 60 * 60);
        answer(callback, DONE, envelope(details, newTaskId(), partner(cfg)));
    }

    // The SDK sends no client token with these calls. The action opens the app.
    private void performAction(String packageName, String actionType, IBinder callback) throws JSONException {
        Intent launch = packageName != null ? getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launch == null) {
            answer(callback, FAILED, envelope(error(ERROR_NOT_INSTALLED, "Application is not installed: " + packageName), null, null));
            return;
        }
        Log.i(TAG, actionType + " " + packageName);
        startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        answer(callback, DONE, envelope(new JSONObject().put("packageName", packageName), newTaskId(), null));
    }

    private List<String> available() {
        List<String> available = new ArrayList<>();
        for (String packageName : new ArrayList<>(catalogue)) {
            if (!isInstalled(packageName)) {
                available.add(packageName);
            }
        }
        return available;
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The package name of the apk behind a content URI, read from a copy of the file.
    private String packageOfFile(String uri) {
        File copy = new File(getCacheDir(), "ignite-install-" + UUID.randomUUID() + ".apk");
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
        try {
            PackageInfo info = getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
            return info != null ? info.packageName : null;
        } finally {
            copy.delete();
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String envelope(JSONObject payload, String taskId, String partnerMetadata) throws JSONException {
        return new JSONObject().put("data", payload).put("taskId", taskId).put("partnerMetadata", partnerMetadata).toString();
    }

    private static String partner(Bundle bundle) {
        return bundle != null ? bundle.getString("partnerMetadata") : null;
    }

    private static String newTaskId() {
        return UUID.randomUUID().toString();
    }

    private void answerUnlessCancelled(IBinder callback, String taskId, int code, String json) {
        main.post(() -> {
            Boolean stop = cancelled.get(taskId);
            if (stop == null) {
                send(callback, code, json);
            } else if (stop) {
                // Reported once; later steps of the task are dropped.
                cancelled.put(taskId, false);
                try {
                    JSONObject application = tasks.get(taskId).getJSONObject("application");
                    JSONObject error = error(ERROR_CANCELLED, "Task was cancelled").put("applicationsList", new JSONArray().put(application));
                    send(callback, FAILED, envelope(error, taskId, tasks.get(taskId).optString("partnerMetadata", null)));
                } catch (JSONException e) {
                    Log.e(TAG, "cancel report", e);
                }
            }
        });
    }

    private void answer(IBinder callback, int code, String json) {
        main.post(() -> send(callback, code, json));
    }

    private static void send(IBinder callback, int code, String json) {
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeString(json);
            callback.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "callback " + code + " failed", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
