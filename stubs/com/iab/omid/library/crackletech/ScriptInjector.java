// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): puts the service script into an ad's HTML.
package com.iab.omid.library.crackletech;

import java.util.Locale;

public final class ScriptInjector {
    private ScriptInjector() {}

    /** Inserts the script as the first element of head (or html, or the document). */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || html == null) {
            throw new IllegalArgumentException("Script content and HTML cannot be null");
        }
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        String lower = html.toLowerCase(Locale.ROOT);
        for (String open : new String[] {"<head", "<html"}) {
            int at = lower.indexOf(open);
            if (at >= 0) {
                int end = lower.indexOf('>', at);
                if (end >= 0) {
                    return html.substring(0, end + 1) + tag + html.substring(end + 1);
                }
            }
        }
        return tag + html;
    }
}
