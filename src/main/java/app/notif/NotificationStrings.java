/*
 * Routes each notification text request to a NotificationText2 provider chosen by an exact locale
 * key match. When the key is absent, the request falls back to the "en" provider. Every static
 * method follows the same two steps: find the provider with getOrDefault, then pass the index to
 * the provider method of the same name and return its string unchanged. The map is filled once in
 * the static initializer, which Java finishes before any of these methods can run. Index checking
 * is left entirely to the provider, so for "de" an out-of-range index throws
 * ArrayIndexOutOfBoundsException from GermanStrings.
 */
package app.notif;

import java.util.HashMap;
import java.util.Map;

public class NotificationStrings {
    /**
     * Keys are compared as exact strings. "de_DE" or "DE" does not match "de" and gets the "en"
     * texts. The map is public and HashMap has no synchronization, so any put after startup must
     * not run concurrently with lookups on other threads.
     */
    public static final Map<String, NotificationText2> providers = new HashMap<>();

    static {
        // This entry also serves as the fallback for every method below. If it were removed,
        // providers.get("en") would yield null, and any unknown locale would then throw
        // NullPointerException when its method is called on null.
        providers.put("en", new DefaultNotificationText());
        // Only the exact key "en_GB" reaches this provider. For example, "en_US" has no entry and
        // falls back to the "en" provider.
        providers.put("en_GB", new AlternateNotificationText());
        providers.put("de", new GermanStrings());
        providers.put("fr", new NotificationText());
    }


    /**
     * For example, morning_notif_header("de", 3) finds GermanStrings and returns its fourth
     * morning header. morning_notif_header("es", 3) finds no "es" key and returns index 3 from the
     * "en" provider. A null locale also falls back, because HashMap accepts a null key but none
     * was ever put. The default argument providers.get("en") is evaluated on every call, even when
     * the locale matches.
     */
    public static String morning_notif_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_notif_header(index);
    }

    public static String morning_notif_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_notif_subText(index);
    }

    public static String evening_notif_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_notif_subText(index);
    }

    public static String evening_notif_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_notif_header(index);
    }

    /**
     * Each wrapper must forward to the provider method with its own name. A copied wrapper that
     * still calls another kind's method would compile and silently return the wrong text.
     */
    public static String morning_dc_start_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dc_start_subText(index);
    }

    public static String morning_dc_start_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dc_start_header(index);
    }

    public static String morning_dc_streak_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dc_streak_subText(index);
    }

    public static String morning_dc_streak_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dc_streak_header(index);
    }

    public static String morning_dbc_claim_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dbc_claim_header(index);
    }

    public static String morning_dbc_claim_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_dbc_claim_subText(index);
    }

    public static String evening_dc_start_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dc_start_header(index);
    }

    public static String evening_dc_start_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dc_start_subText(index);
    }

    /**
     * For "de" this returns the header with its %x% and %s% tokens still in place. This class does
     * not replace them either.
     */
    public static String evening_dc_streak_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dc_streak_header(index);
    }

    public static String evening_dc_streak_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dc_streak_subText(index);
    }

    public static String evening_dbc_claim_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dbc_claim_header(index);
    }

    public static String evening_dbc_claim_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_dbc_claim_subText(index);
    }

    public static String morning_milestone_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_milestone_header(index);
    }

    public static String morning_milestone_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_milestone_subText(index);
    }

    public static String evening_milestone_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_milestone_header(index);
    }

    public static String evening_milestone_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_milestone_subText(index);
    }

    /**
     * The underscore spelling differs from lb_in_top3_subText below. Both follow the
     * NotificationText2 method names, so callers must use each exact spelling.
     */
    public static String lb_in_top_3_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_in_top_3_header(index);
    }

    public static String lb_in_top3_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_in_top3_subText(index);
    }

    public static String lb_slip_to_3_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_to_3_header(index);
    }

    public static String lb_slip_to_3_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_to_3_subText(index);
    }

    public static String lb_slip_below_3_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_below_3_header(index);
    }

    public static String lb_slip_below_3_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_below_3_subText(index);
    }

    /**
     * GermanStrings holds one entry for this kind, so index 0 is the only index that works for
     * "de".
     */
    public static String lb_slip_between_4_to_19_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_between_4_to_19_header(index);
    }

    public static String lb_slip_between_4_to_19_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .lb_slip_between_4_to_19_subText(index);
    }

    public static String morning_pack_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_pack_subText(index);
    }

    public static String morning_pack_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_pack_header(index);
    }

    public static String evening_pack_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_pack_subText(index);
    }

    public static String evening_pack_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_pack_header(index);
    }

    public static String evening_daily_goals_unclaimed_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_daily_goals_unclaimed_header(index);
    }

    public static String evening_daily_goals_unclaimed_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_daily_goals_unclaimed_subText(index);
    }

    public static String evening_daily_goals_near_completion_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_daily_goals_near_completion_header(index);
    }

    public static String evening_daily_goals_near_completion_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_daily_goals_near_completion_subText(index);
    }

    /**
     * For "de", this and evening_race_event_header return the same text, because both German
     * arrays hold the same string.
     */
    public static String morning_race_event_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_race_event_header(index);
    }

    public static String morning_race_event_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .morning_race_event_subText(index);
    }

    public static String evening_race_event_header(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_race_event_header(index);
    }

    /**
     * Same routing as the other methods: an unknown or null locale uses the "en" provider, and the
     * index is checked only inside the chosen provider.
     */
    public static String evening_race_event_subText(String locale, int index) {
        return providers
                .getOrDefault(locale, providers.get("en"))
                .evening_race_event_subText(index);
    }
}
