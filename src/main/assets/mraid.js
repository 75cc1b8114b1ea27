/* MRAID 3.0 container script for banner creatives. The native side (app.mraid.MraidView) sets the
   state, sizes and supports through the set... and fire... functions; the creative's requests go
   to it as "mraid://command?key=value" navigations. */
(function () {
  var mraid = window.mraid = {};
  var state = "loading";
  var placementType = "inline";
  var viewable = false;
  var exposure = 0;
  var listeners = {};
  var supports = {};
  var screenSize = { width: 0, height: 0 };
  var maxSize = { width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: "none" };
  var resizeProperties = {};
  var env = { version: "3.0", sdk: "crackletech", sdkVersion: "", appId: "", ifa: "", limitAdTracking: 0, coppa: false };

  mraid.SUPPORTED_FEATURES = { SMS: "sms", TEL: "tel", CALENDAR: "calendar", STOREPICTURE: "storePicture",
    INLINEVIDEO: "inlineVideo", LOCATION: "location" };

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (l) {
      try { l.apply(null, args || []); } catch (e) { }
    });
  }
  function command(name, params) {
    var query = [];
    for (var key in (params || {})) {
      query.push(encodeURIComponent(key) + "=" + encodeURIComponent(params[key]));
    }
    window.location.href = "mraid://" + name + (query.length ? "?" + query.join("&") : "");
  }

  /* The creative's API. */
  mraid.getVersion = function () { return "3.0"; };
  mraid.getState = function () { return state; };
  mraid.getPlacementType = function () { return placementType; };
  mraid.isViewable = function () { return viewable; };
  mraid.supports = function (feature) { return supports[feature] === true; };
  mraid.getScreenSize = function () { return screenSize; };
  mraid.getMaxSize = function () { return maxSize; };
  mraid.getDefaultPosition = function () { return defaultPosition; };
  mraid.getCurrentPosition = function () { return currentPosition; };
  mraid.getOrientationProperties = function () { return orientationProperties; };
  mraid.getResizeProperties = function () { return resizeProperties; };
  mraid.getMraidEnv = function () { return env; };
  mraid.addEventListener = function (event, listener) {
    (listeners[event] = listeners[event] || []).push(listener);
  };
  mraid.removeEventListener = function (event, listener) {
    if (!listener) { delete listeners[event]; return; }
    listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
  };
  /* Links open in the browser through the page's own navigation, once the user has touched it. */
  mraid.open = function (url) { window.location.href = url; };
  mraid.close = function () { command("close"); };
  mraid.unload = function () { command("close"); };
  mraid.expand = function (url) { command("expand", url ? { url: url } : {}); };
  mraid.resize = function () { command("resize"); };
  mraid.playVideo = function (url) { command("playVideo", { url: url }); };
  mraid.storePicture = function (url) { command("storePicture", { url: url }); };
  mraid.createCalendarEvent = function (event) { command("createCalendarEvent", { eventJSON: JSON.stringify(event) }); };
  mraid.setOrientationProperties = function (properties) {
    orientationProperties = properties;
    command("setOrientationProperties", properties);
  };
  mraid.setResizeProperties = function (properties) {
    resizeProperties = properties;
    command("setResizeProperties", properties);
  };

  /* The native side's calls. */
  mraid.setPlacementType = function (type) { if (type) { placementType = type; } };
  mraid.setScreenSize = function (w, h) { screenSize = { width: w, height: h }; };
  mraid.setMaxSize = function (w, h) { maxSize = { width: w, height: h }; };
  mraid.setDefaultPosition = function (x, y, w, h) { defaultPosition = { x: x, y: y, width: w, height: h }; };
  mraid.setCurrentPosition = function (x, y, w, h) {
    currentPosition = { x: x, y: y, width: w, height: h };
    fire("sizeChange", [w, h]);
  };
  mraid.setSupports = function (feature, supported) { supports[feature] = supported; };
  mraid.setAppId = function (id) { env.appId = id; };
  mraid.setSdkVersion = function (version) { env.sdkVersion = version; };
  mraid.setIfa = function (ifa) { env.ifa = ifa; };
  mraid.setLimitAdTracking = function (lat) { env.limitAdTracking = lat; };
  mraid.fireStateChangeEvent = function (newState) { state = newState; fire("stateChange", [newState]); };
  mraid.fireReadyEvent = function () { fire("ready"); };
  mraid.fireViewableChangeEvent = function (isViewable) { viewable = isViewable; fire("viewableChange", [isViewable]); };
  mraid.fireExposureChangeEvent = function (percentage, visibleRect, occlusionRects) {
    exposure = percentage;
    fire("exposureChange", [percentage, visibleRect, occlusionRects]);
  };
  mraid.fireErrorEvent = function (message, action) { fire("error", [message, action]); };
})();
