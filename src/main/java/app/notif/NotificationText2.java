/*
 * Declares the texts for local notifications as one header method and one subText method for each
 * morning, evening and leaderboard notification kind. Every method takes an int test_case and
 * returns a String, so an implementation has to supply both texts of each pair.
 */
package app.notif;

public interface NotificationText2 {

    /**
     * Callers pass the same test_case to a header and its subText to get a matching pair.
     */
    String evening_milestone_header(int test_case);

    String evening_milestone_subText(int test_case);

    String evening_race_event_header(int test_case);

    String evening_race_event_subText(int test_case);

    String evening_pack_header(int test_case);

    String evening_pack_subText(int test_case);

    // Evening Notification text
    String evening_notif_header(int test_case);

    String evening_notif_subText(int test_case);

    String evening_daily_goals_unclaimed_header(int test_case);

    String evening_daily_goals_unclaimed_subText(int test_case);

    String evening_daily_goals_near_completion_header(int test_case);

    String evening_daily_goals_near_completion_subText(int test_case);

    String evening_dc_streak_header(int test_case);

    String evening_dc_streak_subText(int test_case);

    String evening_dc_start_header(int test_case);

    String evening_dc_start_subText(int test_case);

    String evening_dbc_claim_header(int test_case);

    String evening_dbc_claim_subText(int test_case);

    /**
     * The leaderboard texts carry no morning or evening prefix.
     */
    String lb_in_top_3_header(int test_case);

    /**
     * Spelled lb_in_top3_subText, without the underscore of lb_in_top_3_header; implementations
     * must use this exact name to override it.
     */
    String lb_in_top3_subText(int test_case);

    String lb_slip_to_3_header(int test_case);

    String lb_slip_to_3_subText(int test_case);

    String lb_slip_between_4_to_19_header(int test_case);

    String lb_slip_between_4_to_19_subText(int test_case);

    String lb_slip_below_3_header(int test_case);

    String lb_slip_below_3_subText(int test_case);

    // Morning Notification text
    String morning_notif_header(int test_case);

    String morning_notif_subText(int test_case);

    String morning_dbc_claim_header(int test_case);

    String morning_dbc_claim_subText(int test_case);

    String morning_dc_start_header(int test_case);

    String morning_dc_start_subText(int test_case);

    String morning_dc_streak_header(int test_case);

    String morning_dc_streak_subText(int test_case);

    String morning_milestone_header(int test_case);

    String morning_milestone_subText(int test_case);

    String morning_race_event_header(int test_case);

    String morning_race_event_subText(int test_case);

    String morning_pack_header(int test_case);

    String morning_pack_subText(int test_case);

}
