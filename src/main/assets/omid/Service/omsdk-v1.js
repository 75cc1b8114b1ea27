/* Stand-in for the IAB Open Measurement service script (not served): marks the page as measured,
   so verification scripts find the service's version. */
(function () {
  window.omidSessionInterface = window.omidSessionInterface || { version: "1.5.2-standin", sessions: [] };
})();
