/*
 * Holds German notification texts as fixed string arrays, one header array and one subtext array
 * for each notification kind, and serves them through the NotificationText2 interface. Each getter
 * reads its array directly, with no range check, clamping or fallback. A caller must therefore
 * pass an index from 0 to the array length minus one, and any other index throws
 * ArrayIndexOutOfBoundsException. The arrays are built once when the class is initialized, and no
 * method here writes to them. NotificationStrings registers one instance under the key "de" and
 * reaches every text through it.
 */
package app.notif;

public class GermanStrings implements NotificationText2 {

    /**
     * Seven entries, the same count as morningNotifSubTexts, so any index from 0 to 6 is valid for
     * both arrays. Adding a header without a matching subtext would make a lookup that pairs them
     * by index fail on the subtext side. Because the field is public, other code can overwrite an
     * element, and morning_notif_header would then return the new value.
     */
    public static final String[] morningNotifHeaders = {
            "\ud83e\udd14 \u00dcberlisten, Buchstabieren, Triumphieren!",
            "Erobere die Woche!",
            "Aufgepasst, Wortmeister!",
            "Mittwochs-Puzzle-Boost! \ud83d\ude80",
            "\ud83c\udfc6 Revanche oder Rache?",
            "Denkerm\u00fctze auf?\ud83c\udf93",
            "Aufwachen und loslegen!\ud83c\udf04"
    };

    /**
     * Non-ASCII characters are written as Unicode escapes, which Java translates before parsing. A
     * character outside the Basic Multilingual Plane takes two escapes, a surrogate pair.
     * Splitting a pair or dropping half of it leaves a broken character in the returned text.
     */
    public static final String[] morningNotifSubTexts = {
            "Dein Gegner glaubt, er h\u00e4tte die Oberhand \u2026 Beweise das Gegenteil!\ud83d\ude80\ud83d\udca1",
            "Starte stark mit einer frischen Herausforderung, die auf dich wartet!",
            "Zeit, ein paar Punkte zu erspielen? Unsere Antwort: immer!",
            "Lade deine Woche mit den heutigen R\u00e4tseln auf. Bereit zu spielen?",
            "Dein Gegner ist bereit\u2014bist du es auch? Steig ein und mach den Punkt!\u26a1",
            "L\u00f6se ein R\u00e4tsel und fordere dein Gehirn heraus!",
            "Starte dein Wochenende mit einem Puzzle!"
    };

    /**
     * Seven entries, matching eveningNotifSubTexts in length, so evening_notif_header and
     * evening_notif_subText both accept indices 0 through 6.
     */
    public static final String[] eveningNotifHeaders = {
            "Es ist GO-Zeit!\ud83d\ude80",
            "R\u00e4tsel dich ins Bett!\ud83c\udf19",
            "Entspannungszeit = Puzzlezeit! \ud83d\udcd6",
            "\ud83c\udfaf Ein Zug kann alles \u00e4ndern!",
            "Bist du bereit?\ud83c\udf89",
            "\ud83c\udfc6 Du bist dran! Mach deinen Zug!",
            "Buchstabiere deinen Sieg!\ud83c\udfae"
    };

    public static final String[] eveningNotifSubTexts = {
            "Perfekter Abschluss f\u00fcrs Wochenende! Jetzt spielen! \u2728",
            "Beende den Tag mit einem Sieg! Jetzt spielen!",
            "Mach deinen Zug und bleib oben! \ud83d\ude80\ud83c\udfc5",
            "Jetzt spielen und f\u00fchren! \ud83c\udfc6\ud83d\udd25",
            "Dein Gegner wartet. Jetzt spielen! \u26a1\ud83d\udd20",
            "Tauche ins R\u00e4tsel ein und zeig, wer hier das Sagen hat. Los geht's!\u2728",
            "Das Spielfeld wartet \u2013 steig jetzt ein!\ud83d\ude80\ud83d\udd20"
    };

    /**
     * From here on, most arrays hold a single entry, so only index 0 works for them. The trailing
     * comma after the entry is legal Java and adds no element.
     */
    public static final String[] morningDcStartHeaders = {
            "Dein t\u00e4gliches R\u00e4tsel wartet! \ud83d\uddd3\ufe0f \u23f1\ufe0f",
    };

    public static final String[] morningDcStartSubTexts = {
            "L\u00f6se es und halte deine Serie am Laufen! \ud83d\ude0d \ud83d\udcc8",
    };

    /**
     * The %x% and %s% tokens stay in the text exactly as written. Nothing in this class replaces
     * them, so morning_dc_streak_header returns them untouched.
     */
    public static final String[] morningDcStreakHeaders = {
            "Deine %x%-Tage%s%-Serie ist wertvoll! \ud83d\udd25",
    };

    public static final String[] morningDcStreakSubTexts = {
            "L\u00f6se die heutige Herausforderung und verl\u00e4ngere deine Serie! \ud83d\udcc8",
    };

    public static final String[] morningDbcClaimHeaders = {
            "Ein Tipp, um deine Serie zu halten!\u2705",
    };

    public static final String[] morningDbcClaimSubTexts = {
            "Dein t\u00e4glicher Bonus ist da! Hol ihn dir, bevor der Tag endet!\ud83c\udfc6",
    };

    public static final String[] eveningDcStartHeaders = {
            "Deine t\u00e4gliche Herausforderung wartet! \ud83d\uddd3\ufe0f \u23f1\ufe0f",
    };

    public static final String[] eveningDcStartSubTexts = {
            "Vervollst\u00e4ndige das t\u00e4gliche Puzzle und starte deine Serie! \ud83d\ude0d \ud83d\udcc8",
    };

    /**
     * Carries the same %x% and %s% tokens as morningDcStreakHeaders, and evening_dc_streak_header
     * returns them unchanged.
     */
    public static final String[] eveningDcStreakHeaders = {
            "%x%-Tage%s%-Serie in Gefahr \ud83d\udd25",
    };

    public static final String[] eveningDcStreakSubTexts = {
            "Spiel die heutige Herausforderung und verl\u00e4ngere deine Serie! \ud83d\udcc8",
    };

    public static final String[] eveningDbcClaimHeaders = {
            "Mit einem Tippen deine Serie sichern!!\u2705",
    };

    public static final String[] eveningDbcClaimSubTexts = {
            "Dein Tagesbonus wartet! Hol ihn dir jetzt!\ud83c\udfc6",
    };

    /**
     * Unlike the streak and claim arrays above, this one has no trailing comma, but it still holds
     * exactly one element.
     */
    public static final String[] morningMilestoneHeaders = {
            "Dein Power-Move beginnt jetzt \ud83d\udca5"
    };
    public static final String[] morningMilestoneSubTexts = {
            "Du stehst kurz vor deinem n\u00e4chsten Rang. Bereit zum Aufstieg?"
    };
    public static final String[] eveningMilestoneHeaders = {
            "Nur noch ein kleiner Schubs \ud83c\udf20"
    };
    public static final String[] eveningMilestoneSubTexts = {
            "Ein gutes Spiel reicht! Jetzt aufsteigen!"
    };

    public static final String[] lbInTop3Headers = {
            "Du hast es geschafft! \ud83c\udfc6"
    };

    public static final String[] lbInTop3SubTexts = {
            "Du bist in den Top 3! Feier mit uns deinen Sieg!"
    };

    /**
     * The brackets follow the field name here, which in Java declares the same String[] type as
     * the other fields.
     */
    public static final String lbSlipTo3Headers[] = {
            "Pass auf! \ud83d\udc40"
    };

    public static final String lbSlipTo3SubTexts[] = {
            "Dein Rang ist gerade auf 3 gefallen. Spiel jetzt, um den Abstieg zu stoppen!"
    };

    public static final String lbSlipBelow3Headers[] = {
            "Vom Podium gefallen! \ud83e\udd49\u2b07\ufe0f"
    };

    public static final String lbSlipBelow3SubTexts[] = {
            "Du bist gerade unter Rang 3 gerutscht. Spiel jetzt, um dir deinen Platz zur\u00fcckzuholen!"
    };

    public static final String lbSlipBetween4To19Headers[] = {
            "Schneller Abstieg \u26a1"
    };

    public static final String lbSlipBetween4To19SubTexts[] = {
            "Dein Rang ist in Gefahr. Schlag jetzt zur\u00fcck!"
    };

    public static final String morningPackHeaders[] = {
            "\ud83e\udde9 R\u00e4tsel mit einer Wendung!"
    };

    public static final String morningPackSubTexts[] = {
            "Entdecke neue Pack-R\u00e4tsel und sieh die Geschichte entfalten."
    };

    public static final String eveningPackHeaders[] = {
            "Setze es zusammen \u2728"
    };

    public static final String eveningPackSubTexts[] = {
            "Vervollst\u00e4ndige das Puzzle, indem du thematische R\u00e4tsel l\u00f6st und \u00dcberraschungen enth\u00fcllst!"
    };

    public static final String eveningDailyGoalsUnclaimedHeaders[] = {
            "Sammle weiter, gewinne weiter!\ud83d\udddd\ufe0f"
    };

    public static final String eveningDailyGoalsUnclaimedSubTexts[] = {
            "Sammle deine Schatzsuche-Schl\u00fcssel!"
    };

    public static final String eveningDailyGoalsNearCompletionHeaders[] = {
            "Fast geschafft! \ud83c\udfaf"
    };

    public static final String eveningDailyGoalsNearCompletionSubTexts[] = {
            "Nur noch wenige Schritte bis zu deinen Schatzsuche-Schl\u00fcsseln!"
    };

    /**
     * Holds the same single text as eveningRaceEventHeaders, so a German race message reads the
     * same in the morning and the evening.
     */
    public static final String morningRaceEventHeaders[] = {
            "Das Rennen ist fast vorbei!"
    };

    public static final String morningRaceEventSubTexts[] = {
            "Das Rennen ist fast vorbei. Zeit, sie zu schlagen und zu gewinnen!"
    };

    public static final String eveningRaceEventHeaders[] = {
            "Das Rennen ist fast vorbei!"
    };

    /**
     * Identical to morningRaceEventSubTexts. Changing one array does not change the other.
     */
    public static final String eveningRaceEventSubTexts[] = {
            "Das Rennen ist fast vorbei. Zeit, sie zu schlagen und zu gewinnen!"
    };

    /**
     * Each getter below is a single array read: the interface method picks the array, and the
     * index picks the entry. For example, evening_daily_goals_near_completion_header(0) returns
     * the only element, while passing 1 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String evening_daily_goals_near_completion_header(int index) {
        return eveningDailyGoalsNearCompletionHeaders[index];
    }

    @Override
    public String evening_daily_goals_near_completion_subText(int index) {
        return eveningDailyGoalsNearCompletionSubTexts[index];
    }

    @Override
    public String evening_daily_goals_unclaimed_header(int index) {
        return eveningDailyGoalsUnclaimedHeaders[index];
    }

    @Override
    public String evening_daily_goals_unclaimed_subText(int index) {
        return eveningDailyGoalsUnclaimedSubTexts[index];
    }

    @Override
    public String evening_dbc_claim_header(int index) {
        return eveningDbcClaimHeaders[index];
    }

    @Override
    public String evening_dbc_claim_subText(int index) {
        return eveningDbcClaimSubTexts[index];
    }

    @Override
    public String evening_dc_start_header(int index) {
        return eveningDcStartHeaders[index];
    }

    @Override
    public String evening_dc_start_subText(int index) {
        return eveningDcStartSubTexts[index];
    }

    @Override
    public String evening_dc_streak_header(int index) {
        return eveningDcStreakHeaders[index];
    }

    @Override
    public String evening_dc_streak_subText(int index) {
        return eveningDcStreakSubTexts[index];
    }

    @Override
    public String evening_milestone_header(int index) {
        return eveningMilestoneHeaders[index];
    }

    @Override
    public String evening_milestone_subText(int index) {
        return eveningMilestoneSubTexts[index];
    }

    /**
     * Accepts 0 through 6. For example, passing 3 returns the fourth evening header.
     */
    @Override
    public String evening_notif_header(int index) {
        return eveningNotifHeaders[index];

    }

    @Override
    public String evening_notif_subText(int index) {
        return eveningNotifSubTexts[index];
    }

    @Override
    public String evening_pack_header(int index) {
        return eveningPackHeaders[index];
    }

    @Override
    public String evening_pack_subText(int index) {
        return eveningPackSubTexts[index];
    }

    @Override
    public String evening_race_event_header(int index) {
        return eveningRaceEventHeaders[index];
    }

    @Override
    public String evening_race_event_subText(int index) {
        return eveningRaceEventSubTexts[index];
    }

    @Override
    public String lb_in_top3_subText(int index) {
        return lbInTop3SubTexts[index];
    }

    @Override
    public String lb_in_top_3_header(int index) {
        return lbInTop3Headers[index];
    }

    @Override
    public String lb_slip_below_3_header(int index) {
        return lbSlipBelow3Headers[index];
    }

    @Override
    public String lb_slip_below_3_subText(int index) {
        return lbSlipBelow3SubTexts[index];
    }

    @Override
    public String lb_slip_between_4_to_19_header(int index) {
        return lbSlipBetween4To19Headers[index];
    }

    @Override
    public String lb_slip_between_4_to_19_subText(int index) {
        return lbSlipBetween4To19SubTexts[index];
    }

    /**
     * Returns the single lbSlipTo3Headers entry. Any index other than 0 throws.
     */
    @Override
    public String lb_slip_to_3_header(int index) {
        return lbSlipTo3Headers[index];
    }

    @Override
    public String lb_slip_to_3_subText(int index) {
        return lbSlipTo3SubTexts[index];
    }

    @Override
    public String morning_dbc_claim_header(int index) {
        return morningDbcClaimHeaders[index];
    }

    @Override
    public String morning_dbc_claim_subText(int index) {
        return morningDbcClaimSubTexts[index];
    }

    @Override
    public String morning_dc_start_header(int index) {
        return morningDcStartHeaders[index];
    }

    @Override
    public String morning_dc_start_subText(int index) {
        return morningDcStartSubTexts[index];
    }

    /**
     * Returns the streak header with its raw %x% and %s% tokens, as stored in
     * morningDcStreakHeaders.
     */
    @Override
    public String morning_dc_streak_header(int index) {
        return morningDcStreakHeaders[index];
    }

    @Override
    public String morning_dc_streak_subText(int index) {
        return morningDcStreakSubTexts[index];
    }

    @Override
    public String morning_milestone_header(int index) {
        return morningMilestoneHeaders[index];
    }

    @Override
    public String morning_milestone_subText(int index) {
        return morningMilestoneSubTexts[index];
    }

    /**
     * Valid indices run from 0 to 6. For example, passing 0 returns the first of the seven morning
     * headers.
     */
    @Override
    public String morning_notif_header(int index) {
        return morningNotifHeaders[index];
    }

    @Override
    public String morning_notif_subText(int index) {
        return morningNotifSubTexts[index];
    }

    @Override
    public String morning_pack_header(int index) {
        return morningPackHeaders[index];
    }

    @Override
    public String morning_pack_subText(int index) {
        return morningPackSubTexts[index];
    }

    @Override
    public String morning_race_event_header(int index) {
        return morningRaceEventHeaders[index];
    }

    /**
     * Reads morningRaceEventSubTexts, whose text matches the evening variant, so both methods
     * return equal strings for index 0.
     */
    @Override
    public String morning_race_event_subText(int index) {
        return morningRaceEventSubTexts[index];
    }
}
