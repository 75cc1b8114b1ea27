/*
 * Holds the title and body text for the game's notifications and serves it through
 * NotificationText2 getters. Each getter indexes directly into one static String array. The arrays
 * come in header and sub-text pairs of equal length, split by notification kind and by morning or
 * evening, so one index yields a title and its body. No text is formatted here, so the %x% and %s%
 * tokens in the streak headers reach callers as written. Out-of-range indexes throw
 * ArrayIndexOutOfBoundsException.
 */
package app.notif;

/**
 * Has no fields of its own and no constructor logic; every getter only reads class-level arrays.
 */
public class DefaultNotificationText implements NotificationText2 {

    // Game Introduced Notifications related variables.......................
    public static final String[] morningNotifHeaders = {
            "\uD83E\uDD14 Outwit, Outspell, Outplay!",
            "Own the week!",
            "Heads Up, Wordsmith!",
            "Midweek puzzle boost! \uD83D\uDE80",
            "\uD83C\uDFC6 Rematch or Revenge?",
            "Thinking cap on?\uD83C\uDF93",
            "Wake up and word up!\uD83C\uDF04"
    };
    /**
     * Seven entries matched by position to morningNotifHeaders. For example, index 0 pairs
     * "Outwit, Outspell, Outplay!" with the prove-them-wrong text. Changing the order of one array
     * without the other breaks the pairing.
     */
    public static final String[] morningNotifSubTexts = {
            "Your opponent thinks they've got the upper hand ... Prove them wrong!\uD83D\uDE80\uD83D\uDCA1",
            "Start the week strong with a fresh challenge waiting for you!",
            "Time to win some puzzle points? We say, always!",
            "Recharge your week with today's puzzles. Ready to play?",
            "Your opponent is ready\u2014are you? Step back in and settle the score!\u26A1",
            "Solve a puzzle and give your brain cells a little challenge!",
            "Kick off your weekend with a morning puzzle session!"
    };
    /**
     * Seven entries, like the morning arrays, so indexes 0 to 6 work for all four multi-entry
     * arrays. Adding an entry to only one of them makes that index throw in the others.
     */
    public static final String[] eveningNotifHeaders = {
            "It's GO time!\uD83D\uDE80",
            "Puzzle your way to bed! \uD83C\uDF19",
            "Unwind time = Puzzle time! \uD83D\uDCD6",
            "\uD83C\uDFAF One Move Can Change Everything!",
            "Are You Ready?\uD83C\uDF89",
            "\uD83C\uDFC6 Your Turn! Make Your Move!",
            "Spell Your Way to Victory!\uD83C\uDFAE"
    };
    /**
     * Index 4 pairs "Are You Ready?" with the opponent-is-waiting text.
     */
    public static final String[] eveningNotifSubTexts = {
            "Best way to wrap up your weekend! Play now! \u2728",
            "End your day with a big win! Tap to play now!",
            "Make your move and stay at the top! \uD83D\uDE80\uD83C\uDFC5",
            "Play the game now and take the lead! \uD83C\uDFC6\uD83D\uDD25",
            "Your opponent is waiting. Play now! \u26A1\uD83D\uDD20",
            "Jump into the puzzle and show them who's the boss. Let's play!\u2728",
            "The board is set, the words are waiting\u2014jump in now! \uD83D\uDE80\uD83D\uDD20"
    };

    // Daily Challenge Related variables....................................
    public static final String[] morningDcStartHeaders = {
            "Your Daily Puzzle awaits! \uD83D\uDDD3\uFE0F \u23F1\uFE0F"
    };
    /**
     * Single-entry array, so morning_dc_start_subText accepts only index 0.
     */
    public static final String[] morningDcStartSubTexts = {
            "Complete the Daily Puzzle and get your streak going! \uD83D\uDE0D \uD83D\uDCC8"
    };
    /**
     * The tokens %x% and %s% stay literal here and are returned unchanged by
     * morning_dc_streak_header.
     */
    public static final String[] morningDcStreakHeaders = {
            "Your %x%-Day%s% Streak is Precious! \uD83D\uDD25"
    };
    public static final String[] morningDcStreakSubTexts = {
            "Play today's challenge and extend your streak! \uD83D\uDCC8"
    };
    /**
     * Pairs with morningDbcClaimSubTexts at index 0.
     */
    public static final String[] morningDbcClaimHeaders = {
            "One tap to keep your streak!\u2705"
    };
    public static final String[] morningDbcClaimSubTexts = {
            "Your daily bonus reward is here! Claim it before the day ends!\uD83C\uDFC6"
    };

    /**
     * Wording differs from morningDcStartHeaders ("Challenge" rather than "Puzzle"), while the
     * evening sub-text matches the morning one exactly.
     */
    public static final String[] eveningDcStartHeaders = {
            "Your Daily Challenge awaits! \uD83D\uDDD3\uFE0F \u23F1\uFE0F"
    };
    public static final String[] eveningDcStartSubTexts = {
            "Complete the Daily Puzzle and get your streak going! \uD83D\uDE0D \uD83D\uDCC8"
    };
    /**
     * Carries the same two tokens as the morning streak header, so any replacement has to cover
     * both arrays.
     */
    public static final String[] eveningDcStreakHeaders = {
            "%x%-Day%s% Streak at Risk \uD83D\uDD25"
    };
    public static final String[] eveningDcStreakSubTexts = {
            "Play today's challenge and extend your streak! \uD83D\uDCC8"
    };
    /**
     * Same text as morningDbcClaimHeaders in a separate array; editing one leaves the other
     * unchanged.
     */
    public static final String[] eveningDbcClaimHeaders = {
            "One tap to keep your streak!\u2705"
    };
    public static final String[] eveningDbcClaimSubTexts = {
            "Your daily bonus reward is here! Claim it before the day ends!\uD83C\uDFC6"
    };

    // Milestone achievement variables....................................
    public final static String[] morningMilestoneHeaders = {
            "Your Power Move Starts Now \uD83D\uDCA5"
    };
    /**
     * Pairs with morningMilestoneHeaders; its only valid index is 0.
     */
    public final static String[] morningMilestoneSubTexts = {
            "You're on the brink of your next rank. Ready to climb?"
    };

    public final static String[] eveningMilestoneHeaders = {
            "Just a Nudge Away \uD83C\uDF20"
    };
    /**
     * Pairs with eveningMilestoneHeaders at index 0.
     */
    public final static String[] eveningMilestoneSubTexts = {
            "One good game is all it takes! Rank up now!"
    };

    // Leaderboard Related variables.......................................
    public final static String[] lbInTop3Headers = {
            "You Did It! \uD83C\uDFC6"
    };
    /**
     * Read by lb_in_top3_subText and paired with lbInTop3Headers.
     */
    public final static String[] lbInTop3SubTexts = {
            "You're in the Top 3 of the leaderboard! Join us now to celebrate your win!"
    };

    /**
     * This is the array lb_slip_to_3_header reads. Its name differs from lbSlipTo3SubTexts, so a
     * rename must update that getter too.
     */
    public final static String[] lbSlipToe3Headers = {
            "Watch Out! \uD83D\uDC40"
    };
    public final static String[] lbSlipTo3SubTexts = {
            "Your rank just dropped to 3. Play now to stop the slide!"
    };

    /**
     * Read by lb_slip_below_3_header, with lbSlipBelow3SubTexts as the body.
     */
    public final static String[] lbSlipBelow3Headers = {
            "Off the Podium! \uD83E\uDD49\u2B07\uFE0F"
    };
    public final static String[] lbSlipBelow3SubTexts = {
            "You just dropped below Rank 3. Play now to reclaim your spot!"
    };

    /**
     * Read by lb_slip_between_4_to_19_header; only index 0 exists.
     */
    public final static String[] lbSlipBetween4And19Headers = {
            "Dropping Fast \u26A1"
    };
    public final static String[] lbSlipBetween4And19SubTexts = {
            "Your rank's in danger. Time to strike back is NOW!"
    };

    // Pack notification variables........................................
    public final static String[] morningPackHeaders = {
            "\uD83E\uDDE9 Puzzles a Twist!"
    };
    /**
     * Pairs with morningPackHeaders at index 0.
     */
    public final static String[] morningPackSubTexts = {
            "Discover new pack puzzles and see the story unfold."
    };

    public final static String[] eveningPackHeaders = {
            "Piece It Together \u2728"
    };
    /**
     * Pairs with eveningPackHeaders; it is returned by evening_pack_subText.
     */
    public final static String[] eveningPackSubTexts = {
            "Complete the jigsaw by solving themed puzzles and unveil surprises!"
    };

    // Daily Goal Notifications........................................
    public final static String[] eveningDailyGoalsUnclaimedHeaders = {
            "Keep Collecting, Keep Winning!\uD83D\uDDDD\uFE0F"
    };
    /**
     * Pairs with eveningDailyGoalsUnclaimedHeaders at index 0.
     */
    public final static String[] eveningDailyGoalsUnclaimedSubTexts = {
            "Collect your Treasure Hunt keys!"
    };

    public final static String[] eveningDailyGoalsNearCompletionHeaders = {
            "Almost There! \uD83C\uDFAF"
    };
    /**
     * Pairs with eveningDailyGoalsNearCompletionHeaders at index 0.
     */
    public final static String[] eveningDailyGoalsNearCompletionSubTexts = {
            "Just a few more steps to earn your Treasure Hunt keys!"
    };

    //Race Event Notifications........................................
    public final static String[] morningRaceEventHeaders = {
            "Race is almost up!"
    };
    /**
     * The morning race pair has the same strings as the evening race pair, so either getter shows
     * the same text.
     */
    public final static String[] morningRaceEventSubTexts = {
            "Your race is almost over. Time to beat 'em and win!"
    };
    public final static String[] eveningRaceEventHeaders = {
            "Race is almost up!"
    };
    public final static String[] eveningRaceEventSubTexts = {
            "Your race is almost over. Time to beat 'em and win!"
    };


    /**
     * Index must be 0 to 6. For example, Index 6 returns the wake-up header, and Index 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public String morning_notif_header(int Index) {
        return morningNotifHeaders[Index];
    }

    /**
     * Use the same Index as morning_notif_header to get the matching body; Index 3 gives the
     * recharge-your-week text.
     */
    @Override
    public String morning_notif_subText(int Index) {
        return morningNotifSubTexts[Index];
    }

    @Override
    public String evening_notif_header(int Index) {
        return eveningNotifHeaders[Index];
    }

    /**
     * Reads the seven-entry evening sub-texts; Index 5 gives the show-them-who's-the-boss text.
     */
    @Override
    public String evening_notif_subText(int Index) {
        return eveningNotifSubTexts[Index];
    }

    @Override
    public String morning_dc_start_header(int Index) {
        return morningDcStartHeaders[Index];
    }

    @Override
    public String morning_dc_start_subText(int Index) {
        return morningDcStartSubTexts[Index];
    }

    /**
     * Returns the template with %x% and %s% unreplaced; Index must be 0.
     */
    @Override
    public String morning_dc_streak_header(int Index) {
        return morningDcStreakHeaders[Index];
    }

    @Override
    public String morning_dc_streak_subText(int Index) {
        return morningDcStreakSubTexts[Index];
    }

    @Override
    public String morning_dbc_claim_header(int Index) {
        return morningDbcClaimHeaders[Index];
    }

    @Override
    public String morning_dbc_claim_subText(int Index) {
        return morningDbcClaimSubTexts[Index];
    }

    @Override
    public String evening_dc_start_header(int Index) {
        return eveningDcStartHeaders[Index];
    }

    @Override
    public String evening_dc_start_subText(int Index) {
        return eveningDcStartSubTexts[Index];
    }

    /**
     * Same template behaviour as morning_dc_streak_header, but it reads the evening array.
     */
    @Override
    public String evening_dc_streak_header(int Index) {
        return eveningDcStreakHeaders[Index];
    }

    @Override
    public String evening_dc_streak_subText(int Index) {
        return eveningDcStreakSubTexts[Index];
    }

    @Override
    public String evening_dbc_claim_header(int Index) {
        return eveningDbcClaimHeaders[Index];
    }

    @Override
    public String evening_dbc_claim_subText(int Index) {
        return eveningDbcClaimSubTexts[Index];
    }

    @Override
    public String morning_milestone_header(int Index) {
        return morningMilestoneHeaders[Index];
    }

    @Override
    public String morning_milestone_subText(int Index) {
        return morningMilestoneSubTexts[Index];
    }

    @Override
    public String evening_milestone_header(int Index) {
        return eveningMilestoneHeaders[Index];
    }

    @Override
    public String evening_milestone_subText(int Index) {
        return eveningMilestoneSubTexts[Index];
    }

    @Override
    public String lb_in_top_3_header(int Index) {
        return lbInTop3Headers[Index];
    }

    @Override
    public String lb_in_top3_subText(int Index) {
        return lbInTop3SubTexts[Index];
    }

    /**
     * Reads lbSlipToe3Headers, not a field named lbSlipTo3Headers; only Index 0 is valid.
     */
    @Override
    public String lb_slip_to_3_header(int Index) {
        return lbSlipToe3Headers[Index];
    }

    @Override
    public String lb_slip_to_3_subText(int Index) {
        return lbSlipTo3SubTexts[Index];
    }

    @Override
    public String lb_slip_below_3_header(int Index) {
        return lbSlipBelow3Headers[Index];
    }

    @Override
    public String lb_slip_below_3_subText(int Index) {
        return lbSlipBelow3SubTexts[Index];
    }

    /**
     * Returns the single lbSlipBetween4And19Headers entry; any Index other than 0 throws.
     */
    @Override
    public String lb_slip_between_4_to_19_header(int Index) {
        return lbSlipBetween4And19Headers[Index];
    }

    @Override
    public String lb_slip_between_4_to_19_subText(int Index) {
        return lbSlipBetween4And19SubTexts[Index];
    }

    @Override
    public String morning_pack_header(int Index) {
        return morningPackHeaders[Index];
    }

    @Override
    public String morning_pack_subText(int Index) {
        return morningPackSubTexts[Index];
    }

    @Override
    public String evening_pack_header(int Index) {
        return eveningPackHeaders[Index];
    }

    @Override
    public String evening_pack_subText(int Index) {
        return eveningPackSubTexts[Index];
    }

    /**
     * Evening only: no morning daily-goal getter exists in this class.
     */
    @Override
    public String evening_daily_goals_unclaimed_header(int Index) {
        return eveningDailyGoalsUnclaimedHeaders[Index];
    }

    @Override
    public String evening_daily_goals_unclaimed_subText(int Index) {
        return eveningDailyGoalsUnclaimedSubTexts[Index];
    }

    @Override
    public String evening_daily_goals_near_completion_header(int Index) {
        return eveningDailyGoalsNearCompletionHeaders[Index];
    }

    @Override
    public String evening_daily_goals_near_completion_subText(int Index) {
        return eveningDailyGoalsNearCompletionSubTexts[Index];
    }

    /**
     * Returns the same string as evening_race_event_header when Index is 0.
     */
    @Override
    public String morning_race_event_header(int Index) {
        return morningRaceEventHeaders[Index];
    }

    @Override
    public String morning_race_event_subText(int Index) {
        return morningRaceEventSubTexts[Index];
    }

    @Override
    public String evening_race_event_header(int Index) {
        return eveningRaceEventHeaders[Index];
    }

    /**
     * Reads eveningRaceEventSubTexts; Index 0 is the only valid value.
     */
    @Override
    public String evening_race_event_subText(int Index) {
        return eveningRaceEventSubTexts[Index];
    }
}
