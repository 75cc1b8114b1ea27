/*
 * Routes string-encoded method-channel calls from Dart to static handlers that start, cancel and
 * track package installs and drive a popup view module. All state is static and shared:
 * pendingInstallPackages holds packages whose install was requested and has not yet ended,
 * installTaskIds and lastProgressPhases are filled by updateInstallState, and blacklistedPackages
 * sends listed packages to an installed copy or a store page instead of installing. View requests
 * pass through sendOrQueuePopupView, which holds the first request until handleInitStatus(1) marks
 * the popup engine ready. Each change to the pending set is echoed to a JS callback as a
 * colon-joined list.
 */
package app.cydara;

import notif.TrackingReporter;

import app.bridge.AppInfo;
import app.bridge.IgniteBridge;

import calratro.CalraTro;
import calratro.PopupBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IgniteModalBridge {

    /**
     * Packages passed to IgniteBridge.attemptInstall and not yet reported with status 2 or 3 by
     * updateInstallState; membership is what keeps a second attemptInstall for the same package
     * from being made.
     */
    public static Set pendingInstallPackages = new HashSet();

    /**
     * Set only by handleInitStatus(1); until then sendOrQueuePopupView holds view requests instead
     * of sending them.
     */
    public static boolean popupEngineReady = false;

    /**
     * The single view request held while the engine is not ready; requests arriving while one is
     * held are dropped rather than replacing it.
     */
    public static JSONObject pendingPopupData = null;

    /**
     * Maps package name to the tag parsed from "name:tag" pairs; handleBlacklistedPackage appends
     * the tag to its tracking action names.
     */
    public static Map blacklistedPackages = new HashMap();

    /**
     * Comma-joined list written by setAvailablePackages and handed back unchanged to Dart for
     * "packagesAvailable".
     */
    public static String availablePackages = "";

    public static boolean igniteConnectionStatus = false;

    /**
     * Last status per package, recorded only for statuses 0 and 1 and cleared when the install
     * ends; read through getLastProgressPhase.
     */
    public static Map lastProgressPhases = new HashMap();

    /**
     * The task id of each package's running install, as the install callbacks report it.
     */
    public static Map installTaskIds = new HashMap();

    // -------------------------
    // Method Channel Hanlder
    // -------------------------

    public static void handleDartCall(MethodCall call, MethodChannel.Result result) {
        // Every call carries a method name and one comma-separated args string. The limit -1 keeps
        // trailing empty fields so positions stay fixed: "pkg,,5," gives four elements, and ""
        // still gives one.
        String method = call.argument("method");
        String args = call.argument("args");
        String[] argsArray = args.split(",", -1);

        // A method name that matches no case leaves the switch without any result method being
        // called.
        switch(method) {
            case "packagesAvailable":
                result.success(availablePackages);
                break;
            case "connectionStatus":
                result.success(igniteConnectionStatus);
                break;
            case "multiGameModalViewSuccess":
                // Calls with too few fields skip the handler but are still answered with
                // success(null), as in the cases below.
                if (argsArray.length >= 3) {
                    multiGameModalViewSuccess(
                        argsArray[0], // source 
                        argsArray[1], // packageName
                        argsArray[2] // flow type
                    );
                }
                result.success(null);
                break;
            case "startAdditionalDownload":
                if (argsArray.length >= 4) {
                    startAdditionalDownload(
                        argsArray[0], // packageName 
                        argsArray[1], // source 
                        argsArray[2], // reward
                        argsArray[3] // singleTap
                    );
                }
                result.success(null);
                break;
            case "initModalView":
                // Reads only the first field, with no length check; an empty args string yields
                // [""], so env is "".
                initModalView(
                    argsArray[0] // env 
                );
                result.success(null);
                break;
            case "updateBlacklist":
                // Passes the raw args string, because the blacklist uses its own comma and colon
                // format.
                updateBlacklistedPackages(args);
                result.success(null);
                break;
            case "startInstall":
                if (argsArray.length >= 12) {
                    int duration = 0;
                    int flowType = 0;
                    boolean fromModal = false;
                    boolean singleTap = true;
                    boolean isCentralAppRepoActive = false;

                    boolean pageViewForModal = Boolean.FALSE;
                    String language = "en";
                    String additionalPackages = "";
                    String additionalRewards = "";

                    // Parsing is sequential, so the first malformed field stops it and that field
                    // and all later ones keep their defaults. Example: if field 5 is "abc",
                    // fromModal and singleTap are parsed, but duration 0, flowType 0, empty extra
                    // packages and rewards, pageViewForModal false, "en" and
                    // isCentralAppRepoActive false are used.
                    try {
                        fromModal = Boolean.parseBoolean(argsArray[3]);
                        singleTap = Boolean.parseBoolean(argsArray[4]);
                        duration = Integer.parseInt(argsArray[5]);
                        flowType = Integer.parseInt(argsArray[6]);
                        additionalPackages = argsArray[7];
                        additionalRewards = argsArray[8];
                        pageViewForModal = Boolean.parseBoolean(argsArray[9]);
                        language = argsArray[10];
                        isCentralAppRepoActive = Boolean.parseBoolean(argsArray[11]);
                    } catch(Exception ignored) {
                    }

                    startInstall(
                        argsArray[0], // packageName 
                        argsArray[1], // source 
                        argsArray[2], // reward
                        additionalPackages, // additional packages
                        additionalRewards, // additional rewards
                        fromModal,
                        singleTap, // singleTap
                        duration,
                        flowType,
                        pageViewForModal,
                        language,
                        isCentralAppRepoActive
                    );
                }
                // Replies true whether or not startInstall ran.
                result.success(true);
                break;
            case "cancelTask":
                if (argsArray.length >= 2) {
                    cancelTask(
                        argsArray[0], // package
                        argsArray[1] // source
                    );
                }
                result.success(true);
                break;
            case "initStatus":
                if (argsArray.length >= 1) {
                    // Stays -1 when the field is not an integer, and handleInitStatus ignores any
                    // value but 1.
                    int status = -1;
                    try {
                        status = Integer.parseInt(argsArray[0]);
                    } catch (Exception ignored){
                    }
                    handleInitStatus(status);
                }
                result.success(null);
                break;
            case "closeMultiGameModal":
                if (argsArray.length >= 3) {
                    closeMultiGameModal(argsArray[0], argsArray[1], argsArray[2]);
                }
                result.success(null);
                break;
        }
    }

    public static void handleInitStatus (int status) {
        // The ready flag is set before the held request is sent so sendOrQueuePopupView sends it
        // rather than holding it again; the slot is cleared only afterwards.
        if (status == 1) {
            popupEngineReady = true;
            if (pendingPopupData != null) {
                sendOrQueuePopupView(pendingPopupData);
                pendingPopupData = null;
            }
        }
    }


    // ----------------------------
    // CydaRa Feature Related
    // ----------------------------
    public static void multiGameModalViewSuccess(String source, String packageName, String flowType) {
        try {
            // Only flow type "1" reports a successful view; any other value sends nothing.
            if (flowType.equals("1")) {
                JSONObject data = new JSONObject();
                data.put("route", "pspn");
                data.put("controller", "cydara");
                data.put("action", "featureViewSuccess");
                data.put("feature", "sti_booster");
                data.put("source", source);
                JSONObject additionalInfo = new JSONObject();
                additionalInfo.put("flowType", flowType);
                data.put("additionalInfo", additionalInfo);
                CalraTro.sendDataToFlutterModule(data.toString(), false, true);
            }
        } catch (Exception ignored) {
        }
    }

    public static void startAdditionalDownload(String packageName, String source, String reward, String singleTap) {
        try {
            // A blacklisted package or an offline device ends the call before any install or
            // message.
            if (handleBlacklistedPackage(packageName, source)) {
                return;
            };
            if (isOfflineAndWarn()) return;

            // The pending check starts at most one install per package, but the popup message
            // below is still sent on every call.
            if (!pendingInstallPackages.contains(packageName)) {
                pendingInstallPackages.add(packageName);
                TrackingReporter.sendJSCallBack("stiMultiGameCydaraObj.updatePendingInstallations", String.join(":", pendingInstallPackages));
                IgniteBridge.attemptInstall(packageName);
            }


            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "startAdditionalDownload");
            data.put("package", packageName);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);

            // The same JSON object is reused, so controller, action and package are overwritten
            // and route carries over into the Flutter message. A reward that is not an integer
            // throws here and is swallowed after the popup message was already sent.
            if (singleTap.equals("1")) {
                data.put("controller", "cydara");
                data.put("action", "onClick");
                data.put("package", packageName);
                data.put("feature", "sti_booster");
                data.put("source", source);
                data.put("reward", Integer.parseInt(reward));
                CalraTro.sendDataToFlutterModule(data.toString(), false, true);
            }
        }
        catch (Exception e) {}
    }

    public static void cancelTask(String packageName, String source) {
        // Only a package that updateInstallState has reported a task id for can be cancelled;
        // source is not consulted.
        if (installTaskIds.containsKey(packageName)) {
            IgniteBridge.cancelTask((String) installTaskIds.get(packageName));
        }
    }

    public static void closeMultiGameModal(String packageName, String source, String closeFromOS){
        try {
            // Objects.equals lets a null flag fall through without error; only "1" sends the
            // eligibility request with its failure callback.
            if(Objects.equals(closeFromOS, "1")) {
                JSONObject failureCallback = new JSONObject();
                failureCallback.put("exit", false);
                failureCallback.put("callback", "stiMultiGameCydaraObj.stiBoosterException");
                failureCallback.put("params", new JSONArray());
                JSONObject callbacks = new JSONObject();
                callbacks.put("failureAcknowledge", failureCallback);
                JSONObject featureCallbacks = new JSONObject();
                featureCallbacks.put("enabled", true);
                featureCallbacks.put("callbacks", callbacks);
                JSONObject data = new JSONObject();
                data.put("route", "pspn");
                data.put("controller", "cydara");
                data.put("action", "isFeatureEligible");
                data.put("feature", "sti_booster");
                data.put("featureResponseCallback", "stiMultiGameCydaraObj.stiBoosterTargetedFeatureRes");
                data.put("failureAction", featureCallbacks);
                CalraTro.sendDataToFlutterModule(data.toString(), false, true);
            }
        } catch (Exception ignored) {
        }
    }

    public static void startInstall(
            String packageName,
            String source,
            String reward,
            String additionalPackages,
            String additionalRewards,
            boolean fromModal,
            boolean singleTap,
            int duration,
            int flowType,
            boolean pageViewForModal,
            String language,
            boolean isCentralAppRepoActive
    ) {
        // A non-modal flow-1 request falls back to flow 0, with its extra packages and rewards
        // dropped, when another install is pending (error 1) or the package is blacklisted (error
        // 2). Error 2 is checked only if error 1 did not apply.
        if (flowType == 1 && !fromModal) {
            int errorCode = 0;
            // Error 1 means some other package is pending: pending {a} with packageName b gives 1,
            // while pending {b} with packageName b gives 0, so repeating the one pending package
            // is allowed.
            if (pendingInstallPackages.size() > 1 || (pendingInstallPackages.size() == 1 && !pendingInstallPackages.contains(packageName))) {
                errorCode = 1;
            } else if (blacklistedPackages.containsKey(packageName)) {
                errorCode = 2;
            }
            if (errorCode != 0) {
                // Logged with reason "0" and no package name before the request continues as flow
                // 0.
                trackStiBoosterActions(source, (errorCode == 1) ? "active-installation" : "blacklist-pkg", "failed", String.valueOf(0), "");
                additionalPackages = "";
                additionalRewards = "";
                flowType = 0;
            }
        }

        // The blacklist redirect runs only for flow 0, so a blacklisted package reaches it from
        // the non-modal error-2 fallback, while a modal flow-1 request goes on.
        if (flowType == 0 && handleBlacklistedPackage(packageName, source)) {
            return;
        };
        if (isOfflineAndWarn()) return;

        // The queued notice only informs the user and tracks the event; it does not stop the
        // install or the view below.
        if (flowType == 0 && pendingInstallPackages.size() > 0) {
            if (pendingInstallPackages.contains(packageName)) {
                AppInfo.showMessage("Download already queued");
            } else {
                AppInfo.showMessage("Another download in progress");
            }
            trackStiActions(
                "download_queue",
                source,
                fromModal ? "modal" : "other",
                singleTap ? "1" : "2",
                packageName
            );
        }

        // An install starts only for modal or single-tap requests and only once per pending
        // package; other requests just show the view.
        if (!pendingInstallPackages.contains(packageName) && (fromModal || singleTap)) {
            pendingInstallPackages.add(packageName);
            TrackingReporter.sendJSCallBack("stiMultiGameCydaraObj.updatePendingInstallations", String.join(":", pendingInstallPackages));
            IgniteBridge.attemptInstall(packageName);
        }

        try {
            JSONObject modalViewParams = new JSONObject();
            modalViewParams.put("packageName", packageName);
            modalViewParams.put("source", source);
            // A reward that is not an integer throws here, so no view is sent, although any
            // install above has already started.
            modalViewParams.put("reward", Integer.parseInt(reward));
            modalViewParams.put("fromModal", fromModal);
            modalViewParams.put("singleTap", singleTap);
            modalViewParams.put("duration", duration);
            modalViewParams.put("flowType", flowType);
            modalViewParams.put("additionalPackages", additionalPackages);
            modalViewParams.put("additionalRewards", additionalRewards);
            modalViewParams.put("pageViewForModal", pageViewForModal);
            modalViewParams.put("language", language);
            modalViewParams.put("isCentralAppRepoActive", isCentralAppRepoActive);
            sendOrQueuePopupView(modalViewParams);
        } catch (Exception e) {}
    }

    public static String getAvailablePackages () {
        return availablePackages;
    }

    public static boolean getIgniteConnectionStatus () {
        return igniteConnectionStatus;
    }

    public static void setAvailablePackages (List<String> packageList) {
        // An empty list gives "".
        availablePackages = String.join(",", packageList);
    }

    public static void setIgniteConnectionStatus (boolean connected) {
        igniteConnectionStatus = connected;
    }

    public static void initModalView (String env) {
        // Engine initialisation comes before the init message; readiness for view requests is
        // signalled later through the "initStatus" call.
        PopupBridge.initializePopupEngine();
        try {
            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "init");
            JSONObject initParams = new JSONObject();
            initParams.put("isTablet", AppInfo.isTablet());
            initParams.put("env", env);
            initParams.put("gameId", 39);
            data.put("initParams", initParams);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {}
    }

    public static void updateBlacklistedPackages(String packageList) {
        // An empty string leaves the current blacklist as it is; otherwise the whole map is
        // replaced, so packages missing from the new list stop being blacklisted.
        if(!packageList.equals("")){
            blacklistedPackages = new HashMap();
            String[] packages = packageList.split(",",-1);
            for (String pkg: packages) {
                String[] pkgNameSourceArr = pkg.split(":", -1);
                // Entries without exactly one colon are skipped and a repeated name keeps its last
                // tag: "a:x,b,c:y:z,a:w" gives only a mapped to w.
                if (pkgNameSourceArr.length == 2 ) {
                    blacklistedPackages.put(pkgNameSourceArr[0], pkgNameSourceArr[1]);
                }
            }
            // The key set's toString gives a bracketed, comma-separated form such as "[a, c]".
            TrackingReporter.sendJSCallBack("stiMultiGameCydaraObj.updateBlackListedGames", blacklistedPackages.keySet().toString());
        }
    }

    public static boolean handleBlacklistedPackage(String packageName, String source) {
        // For a blacklisted package this always returns true after launching the installed app or
        // opening its store page, and callers stop there; other packages return false with no
        // effect.
        if(blacklistedPackages.containsKey(packageName)) {
            if(AppInfo.isAppInstalled(packageName)) {
                trackStiActions(
                        "gp_installed_" + blacklistedPackages.get(packageName),
                        source,
                        "modal",
                        "1",
                        packageName
                );
                AppInfo.launchAnotherGame(packageName);
            } else {
                trackStiActions(
                        "gp_fallback_" + blacklistedPackages.get(packageName),
                        source,
                        "modal",
                        "1",
                        packageName
                );
                AppInfo.openUrl("market://details?id=" + packageName);
            }
            return true;
        }
        return false;
    }

    public static boolean isOfflineAndWarn() {
        // Returns true after showing the notice, and callers then abandon the request.
        if (!AppInfo.isOnline()) {
            AppInfo.showMessage("Looks like you\u2019re not connected to the internet. Please try again when you\u2019re online.");
            return true;
        };
        return false;
    }

    public static void updateInstallState (String taskId, String packageName, int status, int progress) {
        try {
            // The popup receives every update before local state changes.
            JSONObject statusInfo = new JSONObject();
            statusInfo.put("taskId", taskId);
            statusInfo.put("packageName", packageName);
            statusInfo.put("phase", status);
            statusInfo.put("progress", progress);
            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "update");
            data.put("stateInfo", statusInfo);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception ignored) {
        }

        // Only statuses 0 and 1 are kept as the last progress phase.
        if (status == 0 || status == 1) {
            lastProgressPhases.put(packageName, status);
        }
        // Every status records the task id, so cancelTask can act once any update has arrived.
        installTaskIds.put(packageName, taskId);

        // Status 2 or 3 ends tracking: the task id, pending entry and last phase are cleared, the
        // pending list is republished, and the package can be installed again.
        if (status == 2 || status == 3) {
            installTaskIds.remove(packageName);
            pendingInstallPackages.remove(packageName);
            TrackingReporter.sendJSCallBack("stiMultiGameCydaraObj.updatePendingInstallations", String.join(":", pendingInstallPackages));
            lastProgressPhases.remove(packageName);
        }
    }

    // -----------------
    // Utils
    // -----------------
    public static void sendOrQueuePopupView(JSONObject popupViewInfo) {
        try {
            if (!popupEngineReady) {
                // Only the first request before readiness is held: requests A then B give A held
                // and B dropped.
                if (pendingPopupData == null) {
                    pendingPopupData = popupViewInfo;
                }
                return;
            }
            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "view");
            data.put("viewParams", popupViewInfo);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception ignored) {
        }
    }

    public static void trackStiActions (String action, String source, String medium, String params, String packageName) {
        // Arguments are positional, with fixed values in the first two slots and two empty
        // trailing fields.
        TrackingReporter.trackCounter("Cydara", "sti_v2", action, source, medium, params, packageName, "", "");
    }

    public static void trackStiBoosterActions (String action, String source, String status, String reason, String packageName) {
        // Unlike trackStiActions, action goes second and "sti_booster" fourth, so the two helpers
        // fill the counter slots in different orders.
        TrackingReporter.trackCounter("Cydara", action, source, "sti_booster", status, reason, packageName, "", "");
    }

    public static Integer getLastProgressPhase (String packageName) {
        // Returns -1 for a package with no recorded phase, including one whose install has ended.
        if (lastProgressPhases.containsKey(packageName)) {
            return (Integer) lastProgressPhases.get(packageName);
        }
        return -1;
    }
}
