/*
 * Holds a fixed set of installer package names for membership checks, matched by exact,
 * case-sensitive string equality.
 */
package app.bridge;

import java.util.Arrays;
import java.util.HashSet;

public class InstallerWhitelist {

    /**
     * Built once when the class loads, as a raw HashSet, so contains accepts any object. One name
     * appears twice in the list and collapses into a single element, so the set holds 33 names
     * from 34 entries.
     */
    final public static HashSet installerPackages = new HashSet<>(Arrays.asList(
            "com.dti.amx",
            "com.dti.att",
            "com.dti.attmx",
            "com.dti.blu",
            "com.dti.bmobile",
            "com.dti.bouygues",
            "com.dti.cricket",
            "com.dti.gateway",
            "com.dti.gionee",
            "com.dti.intex",
            "com.dti.itel",
            "com.dti.karbonn",
            "com.dti.lava",
            "com.dti.lenovo",
            "com.dti.lenovo.tablet",
            "com.dti.maxwest",
            "com.dti.medion",
            "com.dti.millicom",
            "com.dti.myPhone",
            "com.dti.hmdglobal",
            "com.dti.positivo",
            "com.dti.xw",
            "com.jio.mobileservices",
            "com.dti.samsung",
            "com.dti.sliide",
            "com.dti.telefonica",
            "com.dti.tim",
            "com.dti.tracfone",
            "com.dti.transsion",
            "com.dti.uscc",
            "com.dti.unimax",
            "com.LogiaGroup.LogiaDeck",
            "com.LogiaGroup.LogiaDeck",
            "com.dti.zte"
    ));
}
