package notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.notif.GameData;
import app.notif.NotifContent;
import app.notif.NotificationScheduler;
import app.notif.NotificationStrings;
import res.DrawableIds;
import res.IconIds;

/**
 * Static holder for the notification scheduler. Callers must set context through setContext before
 * leaderboard limits can pass; handleMorningNotif and handleEveningNotif refresh state.
 */
public class IgniteHandler {
    public static Context context;
    public static GameData state;
    /**
     * Keys are looked up by 1-based id, so the position of each entry is its notification id.
     * Reordering or inserting entries changes every analytics key after that point.
     */
    public static final String[] notifKeys = {
            "morning_default",          // 1
            "evening_default",          // 2
            "dc_start",                 // 3
            "dc_streak",                // 4
            "dbc_claim",                // 5
            "milestone",                // 6
            "lb_in_top_3",             // 7
            "lb_slip_below_3",         // 8
            "lb_slip_to_3",            // 9
            "lb_slip_between_4_to_19", // 10
            "pack",                     // 11
            "dg_unclaimed",            // 12
            "dg_near_completion",      // 13
            "race_event_almost_up",    // 14
    };

    /**
     * Priority order for the morning slot: the first due id wins. Id 1 is always due and sits
     * last, so it is the fallback whenever nothing earlier qualifies.
     */
    public static List morningNotifIds = new ArrayList(Arrays.asList(3, 4, 7,14, 6, 9, 8, 10, 11, 1));
    /**
     * Priority order for the evening slot. Id 2 is always due and sits last as the fallback.
     * Leaderboard ids 7 to 10 are only reached after 14 and 5 are not due.
     */
    public static List eveningNotifIds = new ArrayList(Arrays.asList(14,5, 4, 7, 6, 12, 13, 9, 8, 10, 11, 2));

    /**
     * Returns the notification key for a given notification type and ID
     * @param notifIndex The notification type (1: morning, 2: evening)
     * @param id The notification ID
     * @return The corresponding notification key, or null if ID is out of range
     */
    public static String getNotifKey(int notifIndex, int id) {
        // Ensure ID is between 1 and number of keys
        if (id <= 0 || id > notifKeys.length) {
            // Ids outside 1..notifKeys.length give a null analytics key instead of an index error.
            // For example, 0 and 15 both return null. notifIndex does not affect the result.
            return null;
        }

        // ID is 1-based, array is 0-based
        return notifKeys[id - 1];
    }

    public static String getNotifSubText(int notifIndex, int id) {


        String subText = null;
        String langugage = state.getCurrentLanguage();
        // The weekday value is shifted down by one to pick the default text for ids 1 and 2. All
        // other ids pass 0.
        int defaultTitleIndex = NotificationScheduler.getDayOfWeek() - 1;

        // Only slots 1 and 2 are handled. Any other slot, or an id without a branch in its slot,
        // returns null.
        if (notifIndex == 1) {
            if (id == 1) {
                subText = NotificationStrings.morning_notif_subText(langugage, defaultTitleIndex);
            } else if (id == 14) {
                subText = NotificationStrings.morning_race_event_subText(langugage, 0);
            } else if (id == 3) {
                subText = NotificationStrings.morning_dc_start_subText(langugage, 0);
            } else if (id == 4) {
                subText = NotificationStrings.morning_dc_streak_subText(langugage, 0);
            } else if (id == 6) {
                subText = NotificationStrings.morning_milestone_subText(langugage, 0);
            } else if (id == 7) {
                subText = NotificationStrings.lb_in_top3_subText(langugage, 0);
            } else if (id == 8) {
                subText = NotificationStrings.lb_slip_below_3_subText(langugage, 0);
            } else if (id == 9) {
                subText = NotificationStrings.lb_slip_to_3_subText(langugage, 0);
            } else if(id == 10) {
                subText = NotificationStrings.lb_slip_between_4_to_19_subText(langugage, 0);
            }
            else if (id == 11) {
                subText = NotificationStrings.morning_pack_subText(langugage, 0);
            }
        } else if (notifIndex == 2) {
            if (id == 2) {
                subText = NotificationStrings.evening_notif_subText(langugage, defaultTitleIndex);
            } else if (id == 3) {
                subText = NotificationStrings.evening_dc_start_subText(langugage, 0);
            } else if (id == 4) {
                subText = NotificationStrings.evening_dc_streak_subText(langugage, 0);
            } else if (id == 5) {
                subText = NotificationStrings.evening_dbc_claim_subText(langugage, 0);
            } else if (id == 6) {
                subText = NotificationStrings.evening_milestone_subText(langugage, 0);
            } else if (id == 7) {
                subText = NotificationStrings.lb_in_top3_subText(langugage, 0);
            }  else if (id == 8) {
                subText = NotificationStrings.lb_slip_below_3_subText(langugage, 0);
            } else if (id == 9) {
                subText = NotificationStrings.lb_slip_to_3_subText(langugage, 0);
            } else if(id == 10) {
                subText = NotificationStrings.lb_slip_between_4_to_19_subText(langugage, 0);
            } else if (id == 11) {
                subText = NotificationStrings.evening_pack_subText(langugage, 0);
            } else if (id == 12) {
                subText = NotificationStrings.evening_daily_goals_unclaimed_subText(langugage, 0);
            } else if (id == 13) {
                subText = NotificationStrings.evening_daily_goals_near_completion_subText(langugage, 0);
            } else if (id == 14) {
                subText = NotificationStrings.evening_race_event_subText(langugage, 0);
            }
        }
        return subText;
    }


    public static String getNotifHeader(int notifIndex, int index) {


        String header = null;
        String langugage = state.getCurrentLanguage();
        // The weekday value is shifted down by one to pick the default header for ids 1 and 2.
        int defaultTitleIndex = NotificationScheduler.getDayOfWeek() - 1;

        if (notifIndex == 1) {
            if (index == 1) {
                header = NotificationStrings.morning_notif_header(langugage, defaultTitleIndex);
            } else if (index == 14) {
                header = NotificationStrings.morning_race_event_header(langugage, 0);
            } else if (index == 3) {
                header = NotificationStrings.morning_dc_start_header(langugage, 0);
            } else if (index == 4) {
                int streakCount = state.getCurrentDCStreak();
                // "%x%" becomes the streak count and "%s%" becomes "s" only when the count is
                // above 1. A streak of 3 fills "3" and "s"; a streak of 1 fills "1" and "".
                header = NotificationStrings.morning_dc_streak_header(langugage, 0).replace("%x%", String.valueOf(streakCount)).replace("%s%", streakCount > 1 ? "s" : "");
            } else if (index == 6) {
                header = NotificationStrings.morning_milestone_header(langugage, 0);
            } else if (index == 7) {
                header = NotificationStrings.lb_in_top_3_header(langugage, 0);
            } else if (index == 8) {
                header = NotificationStrings.lb_slip_below_3_header(langugage, 0);
            } else if (index == 9) {
                header = NotificationStrings.lb_slip_to_3_header(langugage, 0);
            } else if(index == 10) {
                header = NotificationStrings.lb_slip_between_4_to_19_header(langugage, 0);
            } else if (index == 11) {
                header = NotificationStrings.morning_pack_header(langugage, 0);
            } else {
                // Other morning ids use the evening headers
                notifIndex = 2;
            }
        }
        if (notifIndex == 2) {
            if (index == 2) {
                header = NotificationStrings.evening_notif_header(langugage, defaultTitleIndex);
            }  else if (index == 3) {
                header = NotificationStrings.evening_dc_start_header(langugage, 0);
            } else if (index == 4) {
                int streakCount = state.getCurrentDCStreak();
                header = NotificationStrings.evening_dc_streak_header(langugage, 0).replace("%x%", String.valueOf(streakCount)).replace("%s%", streakCount > 1 ? "s" : "");
            } else if (index == 5) {
                header = NotificationStrings.evening_dbc_claim_header(langugage, 0);
            } else if (index == 6) {
                header = NotificationStrings.evening_milestone_header(langugage, 0);
            } else if (index == 7) {
                header = NotificationStrings.lb_in_top_3_header(langugage, 0);
            } else if (index == 8) {
                header = NotificationStrings.lb_slip_below_3_header(langugage, 0);
            } else if (index == 9) {
                header = NotificationStrings.lb_slip_to_3_header(langugage, 0);
            } else if(index == 10) {
                header = NotificationStrings.lb_slip_between_4_to_19_header(langugage, 0);
            } else if (index == 11) {
                header = NotificationStrings.evening_pack_header(langugage, 0);
            } else if (index == 12) {
                header = NotificationStrings.evening_daily_goals_unclaimed_header(langugage, 0);
            } else if (index == 13) {
                header = NotificationStrings.evening_daily_goals_near_completion_header(langugage, 0);
            } else if (index == 14) {
                header = NotificationStrings.evening_race_event_header(langugage, 0);
            }
        }
        return header;
    }

    public static NotifContent buildNotif(int notifIndex, int id) {
        String header = getNotifHeader(notifIndex, id);
        String subText = getNotifSubText(notifIndex, id);

        // No image is attached; both fields are passed on empty.
        String imgName = "";
        String imgLink = "";

        String analyticsKey = getNotifKey(notifIndex, id);

        // Header and subtext may be null here if the id has no branch for this slot.
        Log.d("Crossword GO!", "Notif header "+header + " "+ subText + " "+ notifIndex +" "+id);

        return new NotifContent(header, subText, analyticsKey, imgName, imgLink,getNotifChannel(notifIndex, id), DrawableIds.notifDrawable);
    }

    public static NotifContent handleMorningNotif(){

        try {
            // If loading fails, state keeps whatever value it had before, which may be null.
            state = GameData.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Integer id : (List<Integer>) morningNotifIds) {
            // Leaderboard ids must also be under the daily limit. Other ids skip the counter check
            // entirely.
            if(isMorningNotifDue(id) && (!isLeaderboardEventType(id) || isUnderDailyLimit(id, 1))){
                // Leaderboard notifications are counted against their limits
                if (isLeaderboardEventType(id)) {
                    // The counters are incremented before the notification is built, so a returned
                    // leaderboard notification always counts against the limits.
                    incrementNotifCounters(id, 1);
                }
                return buildNotif(1, id);
            }
        }

        // Returned only if no id in the list is due. Since id 1 is always due, this normally
        // happens only when it has been removed from the list.
        return null;
    }

    public static NotifContent handleEveningNotif(){

        try {
            state = GameData.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Integer id : (List<Integer>) eveningNotifIds) {
            if(isNotifTypeDue(id) && (!isLeaderboardEventType(id) || isUnderDailyLimit(id, 2))){
                // Leaderboard notifications are counted against their limits
                if (isLeaderboardEventType(id)) {
                    incrementNotifCounters(id, 2);
                }
                // Built with slot 2, so header and subtext come from the evening strings.
                return buildNotif(2, id);
            }
        }

        return null;
    }

    public static boolean isMorningNotifDue(int id){
        // Morning due checks. Leaderboard ids 7 to 10 are checked with slot 1. Ids 2, 12 and 13
        // are never due in the morning.
        switch (id){
            case 1:
                return true;
            case 3 :
                return isDCStartDue(state);
            case 4:
                return isDCStreakDue(state);
            case 5:
                return isDBCClaimDue(state);
            case 6:
                return isMilestoneDue(state);
            case  7 :
                return canSendLeaderboardNotif(state, id, 1);
            case 8 :
                return canSendLeaderboardNotif(state, id, 1);
            case 9 :
                return canSendLeaderboardNotif(state, id, 1);
            case 10:
                return canSendLeaderboardNotif(state, id, 1);
            case 11 :
                return isPackNotifDue(state);
            case  14 :
                return isRaceEventNotifDue(state);
            default:
                return false;
        }
    }

    /**
     * Checks if LB Rank 4 Slip notification is due.
     * Returns true when:
     * 1. Rank 4 slip timestamp is set
     * 2. Event has ended
     * 3. Event end is not after the rank 4 slip timestamp
     *
     * @param state GameData instance containing leaderboard info
     * @return true if notification should be sent, false otherwise
     */
    public static boolean isRank4SlipDue(GameData state) {
        // A timestamp of -1 means not set. Due only after the event end has passed, and only when
        // the event ended at or before the rank 4 slip time.
        return (
                state.getLeaderboardRank4SlipTimestamp()!=-1 &&
                        state.getLeaderboardEventEndTimestamp() <= NotificationScheduler.getCurrentTimestamp() &&
                        state.getLeaderboardEventEndTimestamp() <= state.getLeaderboardRank4SlipTimestamp()
        );
    }

    /**
     * Checks if rank 4 slip timestamp has been reached.
     * Used for rank slip notifications.
     */
    public static boolean isRank4SlipReached(GameData state) {
        return (
                state.getLeaderboardRank4SlipTimestamp()!=-1 &&
                        state.getLeaderboardRank4SlipTimestamp() <= NotificationScheduler.getCurrentTimestamp()
        );
    }

    /**
     * Checks if top 4 to 19 slip timestamp has been reached.
     * Used for rank slip notifications below 3rd position.
     */
    public static boolean isTop4To19SlipReached(GameData state) {
        return (
                state.getLeaderboardTop4To19SlipTimestamp()!=-1 &&
                        state.getLeaderboardTop4To19SlipTimestamp() <= NotificationScheduler.getCurrentTimestamp()
        );
    }

    public static boolean isRank3SlipReached(GameData state) {
        return (
                state.getLeaderboardRank3SlipTimestamp()!=-1 &&
                        state.getLeaderboardRank3SlipTimestamp() <= NotificationScheduler.getCurrentTimestamp()
        );
    }

    /**
     * Determines whether a leaderboard event notification can be sent at the current time.
     *
     * Daily counters are reset first when a new day has started. The method returns false when:
     * - the leaderboard event has ended and the notification is not the win type (ID 7)
     * - the limits for this notification type are reached
     *
     * Otherwise the result depends on the notification ID:
     * - ID 7: due if the event has ended and the rank 4 slip timestamp is set and not before the event end
     * - ID 8: due if the rank 4 slip timestamp has been reached
     * - ID 9: due if the rank 3 slip timestamp has been reached
     * - ID 10: due if the top 4 to 19 slip timestamp has been reached
     *
     * @param state The current game state containing leaderboard information
     * @param id The notification ID to check
     * @param slot Time slot (1 = morning, 2 = evening)
     * @return true if the notification should be sent, false otherwise
     */
    public static boolean canSendLeaderboardNotif(GameData state,int id, int slot){
        // All leaderboard timestamps are compared against this value in seconds.
        long currentTimestamp = NotificationScheduler.getCurrentTimestamp();
        
        // Reset daily counters if it's a new day
        resetDailyCountersIfNewDay(currentTimestamp);
        
        // Check if this is a win type notification (allowed to show after the event ends)
        boolean isWinType = isWinType(id, slot);
        
        // Non-win types are only sent while the event is still active
        if (!isWinType && currentTimestamp >= state.getLeaderboardEventEndTimestamp()) {
            // Only id 7 may pass after the event end; ids 8, 9 and 10 stop at the end timestamp,
            // inclusive.
            return false;
        }
        
        // Check if we're under daily event limits
        if (!isUnderDailyLimit(id, slot)) {
            return false;
        }
        
        // Check specific notification conditions
        switch (id) {
            case 7:
                return isRank4SlipDue(state);
            case 9:
                return isRank3SlipReached(state);
            case 8:
                return isRank4SlipReached(state);
            case 10:
                return isTop4To19SlipReached(state);
            default:
                return false;
        }
    }

    // ============================================
    // Daily Counter Reset
    // ============================================

    /**
     * Resets daily counters if a new day has started
     * @param currentTimestamp Current timestamp in seconds
     */
    public static void resetDailyCountersIfNewDay(long currentTimestamp) {
        // Get shared preferences from context
        Context context = IgniteHandler.context;
        // Without a context no reset happens, and the stored counts stay as they are.
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("notif_counters", Context.MODE_PRIVATE);
        
        // Calculate current day (day of year)
        Calendar cal = Calendar.getInstance();
        // The timestamp is in seconds, so it is scaled to milliseconds. The day is taken in the
        // device's default time zone.
        cal.setTimeInMillis(currentTimestamp * 1000L);
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        
        // Get the last reset day
        int lastResetDay = prefs.getInt("last_reset_day", -1);
        
        // Only inequality is compared, so the change from the last day of one year to the first
        // day of the next also triggers a reset.
        if (lastResetDay != currentDay) {
            // New day! Reset daily counters for all events
            SharedPreferences.Editor editor = prefs.edit();
            
            // Get all shared preference keys
            Map<String, ?> allKeys = prefs.getAll();
            
            // Reset all daily and per-slot counters for all events
            for (String key : allKeys.keySet()) {
                // Keys containing "_daily_" and the per-slot slip and win counts are cleared.
                // lb_total_count and the per-slot lb counts keep their values across days and are
                // cleared only when the event id changes in incrementNotifCounters.
                if (key.contains("_daily_") || key.endsWith("_morning_count") || key.endsWith("_evening_count")) {
                    editor.remove(key);
                }
            }
            
            editor.putInt("last_reset_day", currentDay);
            editor.apply();
        }
    }
    
    /**
     * Check if we're under daily event limits
     * @param id Notification ID
     * @param slot Time slot
     * @return true if daily limit not reached
     */
    public static boolean isUnderDailyLimit(int id, int slot) {
        Context context = IgniteHandler.context;
        // Without a context every leaderboard notification is treated as over the limit.
        if (context == null) return false;
        
        // Get current event ID
        int currentEventId = 0;
        // If state cannot be loaded, counts fall back to event id 0, giving the prefix "event_0_".
        try {
            if (state == null) {
                state = GameData.get();
            }
            currentEventId = state.getLeaderboardEventId();
        } catch (Exception e) {
            // Use default
        }
        
        // Counts are stored per event, for example "event_12_lb_slip_daily_count" for event id 12.
        String eventPrefix = "event_" + currentEventId + "_";
        SharedPreferences prefs = context.getSharedPreferences("notif_counters", Context.MODE_PRIVATE);
        
        // Check event-specific limits based on notification type
        if (isSlipType(id, slot)) {
            // Slip types have their own limits (1 per time slot per day)
            if (slot == 1) {
                int morningSlipCount = prefs.getInt(eventPrefix + "lb_slip_morning_count", 0);
                // At most one slip per slot. Together with the daily slip count, a slip sent in
                // the morning blocks the evening slip on the same day.
                if (morningSlipCount >= 1) return false;
            } else if (slot == 2) {
                int eveningSlipCount = prefs.getInt(eventPrefix + "lb_slip_evening_count", 0);
                if (eveningSlipCount >= 1) return false;
            }
            // Check overall daily slip limit (1 per day total)
            int dailySlipCount = prefs.getInt(eventPrefix + "lb_slip_daily_count", 0);
            if (dailySlipCount >= 1) return false;
        } else if (isWinType(id, slot)) {
            // Win types have their own separate limits
            if (slot == 1) {
                // The win counts mirror the slip counts, but are stored under separate keys, so a
                // slip and a win can both be sent on the same day.
                int morningWinCount = prefs.getInt(eventPrefix + "lb_win_morning_count", 0);
                if (morningWinCount >= 1) return false;
            } else if (slot == 2) {
                int eveningWinCount = prefs.getInt(eventPrefix + "lb_win_evening_count", 0);
                if (eveningWinCount >= 1) return false;
            }
            // Check overall daily win limit (1 per day total)
            int dailyWinCount = prefs.getInt(eventPrefix + "lb_win_daily_count", 0);
            if (dailyWinCount >= 1) return false;
        } else {
            // General leaderboard notifications
            int dailyCount = prefs.getInt(eventPrefix + "lb_daily_count", 0);
            if (dailyCount >= 1) return false;
            
            int totalCount = prefs.getInt(eventPrefix + "lb_total_count", 0);
            if (totalCount >= 2) return false;
        }
        
        return true;
    }

    public static boolean isLoggedInOnDay(GameData state, int day){
        // Exact equality with the stored last login; callers pass day-of-year minus one.
        return state.getLastLogin() == day;
    }

    public static int getNotifChannel(int notifIndex, int notifId){
        // Every branch assigns IconIds.notifIcon, so the result is the same for any slot and id.
        int iconId = IconIds.notifIcon;
        if (notifIndex == 1 ) {
            if ((notifId == 1 || notifId == 11 || notifId == 14 || notifId == 3 || notifId == 4 || notifId == 5 || notifId == 6)) {
                iconId = IconIds.notifIcon;
            }
        } else if (notifIndex == 2) {
            if (notifId == 2 || notifId == 3 || notifId == 4 || notifId == 5 || notifId == 6) {
                iconId = IconIds.notifIcon;
            } else if (notifId == 11 ||notifId == 12 || notifId==13 || notifId ==14){
                iconId = IconIds.notifIcon;
            }

        }

        return iconId;
    }

    /**
     * Checks if DC start notification is due.
     * Returns true when:
     * 1. Player is eligible for DC
     * 2. Current DC streak is below 1
     *
     * @param state GameData instance containing player state
     * @return true if DC start notification should be sent, false otherwise
     */
    public static boolean isDCStartDue(GameData state) {
        if (!state.isElgbForDC()) {
            return false;
        }

        int currentStreak = state.getCurrentDCStreak();
        return currentStreak < 1; // Send if no active streak
    }

    /**
     * Checks if DC streak notification is due.
     * Returns true when:
     * 1. Player is eligible for DC
     * 2. Current DC streak is greater than 0 (player has active streak)
     * 3. Player hasn't logged in today, or the current DC level is below 1
     *
     * @param state GameData instance containing player state
     * @return true if DC streak notification should be sent, false otherwise
     */
    public static boolean isDCStreakDue(GameData state) {
        // Shifted by one to match how the last login day is compared in isLoggedInOnDay.
        int today = NotificationScheduler.getDayOfYear()-1;

        if (!state.isElgbForDC()) return false; // Must be eligible

        int streakSize = state.getCurrentDCStreak();
        if (streakSize <= 0) return false; // Must have active streak

        int dcLevel = state.getCurrentDCLevel();
        boolean notLoggedInToday = !isLoggedInOnDay(state, today);
        // With an active streak, due if the player has not logged in today or the current level is
        // below 1.
        return notLoggedInToday || (dcLevel < 1);
    }

    /**
     * Checks if DBC claim notification is due.
     * Returns true when:
     * 1. Player is eligible for DBC
     * 2. Player hasn't logged in today, or hasn't claimed the DBC reward today
     *
     * @param state GameData instance containing player state
     * @return true if DBC claim notification should be sent, false otherwise
     */
    public static boolean isDBCClaimDue(GameData state) {
        int today = NotificationScheduler.getDayOfYear()-1;
        if (!state.getIsElgbForDBC()) return false; // Must be eligible

        // If not logged in today, notification is due
        if (!isLoggedInOnDay(state, today)) {
            return true;
        }
        boolean alreadyClaimedToday = state.checkIfDBCAlreadyClaimedToday();
        boolean notClaimedToday = !alreadyClaimedToday;
        return notClaimedToday; // Due if haven't claimed today
    }

    /**
     * Checks if milestone notification is due.
     * Simply delegates to getIsMilestoneNotifEligible() from GameData.
     *
     * @param state GameData instance containing player state
     * @return true if milestone notification should be sent, false otherwise
     */
    public static boolean isMilestoneDue(GameData state){
        return state.getIsMilestoneNotifEligible();
    }

    /**
     * Checks if Pack notification is due.
     * Delegates to shouldShowPackNotif() from GameData.
     *
     * @param state GameData instance containing player state
     * @return true if Pack notification should be sent, false otherwise
     */
    public static boolean isPackNotifDue(GameData state) {
        return state.shouldShowPackNotif();
    }

    /**
     * Checks if Race Event notification is due.
     *
     * Conditions:
     * 1. Race event info must be available as a positive end timestamp
     * 2. Current timestamp >= (raceEventEndTime - 3600)
     * 3. Current timestamp <= raceEventEndTime
     *
     * @param state GameData instance containing player state
     * @return true if Race Event notification should be sent, false otherwise
     */
    public static boolean isRaceEventNotifDue(GameData state) {
        String raceEventInfo = state.getRaceEventNotifInfo();
        
        // Check if race event info is available
        if (raceEventInfo == null || raceEventInfo.isEmpty()) {
            return false; // Race event info not available
        }
        
        // Parse timestamp string to long
        long raceEventEndTime;
        try {
            // The info holds an end timestamp in seconds as text. Surrounding whitespace is
            // allowed, while non-numeric text, zero or negative values mean not due.
            raceEventEndTime = Long.parseLong(raceEventInfo.trim());
            if (raceEventEndTime <= 0) {
                return false; // Invalid timestamp
            }
        } catch (NumberFormatException e) {
            return false; // Failed to parse timestamp
        }
        
        long currentTime = NotificationScheduler.getCurrentTimestamp();
        
        // Notification window: from (raceEventEndTime - 3600) to raceEventEndTime
        long notificationStartTime = raceEventEndTime - 3600; // 1 hour before event end
        
        // Show if we're within the notification window
        return currentTime >= notificationStartTime && currentTime <= raceEventEndTime;
    }

    /**
     * Checks if daily goals almost completion notification is due.
     *
     * Returns true when all conditions are met:
     * 1. User must be eligible for daily goals feature
     * 2. There are no unclaimed daily goals rewards
     * 3. At least one daily goal is near completion
     *
     * @param gameData GameData instance containing player state
     * @return true if notification should be sent, false otherwise
     */
    public static boolean isDailyGoalsNearCompletionDue(GameData gameData) {
        // Check if user is eligible for daily goals
        if (!gameData.isEligibleForDailyGoalsFeature()) {
            return false;
        }
        
        // If there are unclaimed daily goals rewards, don't show this notification
        if (gameData.hasUnclaimedDailyGoalsRewards()) {
            return false;
        }
        
        // Check if at least one daily goal is close to completion
        return gameData.hasDailyGoalsGoalNearCompletion();
    }

    /**
     * Check if any of the evening notifs are due
     */
    public static boolean isNotifTypeDue(int id){
        // Evening due checks. Ids without a case, including 1, return false below.
        switch (id) {
            case 2:
                return true;
            case 3:
                return isDCStartDue(state);          // DC start
            case 4:
                return isDCStreakDue(state);         // DC streak
            case 5:
                return isDBCClaimDue(state);         // DBC claim
            case 6:
                return isMilestoneDue(state);        // Milestone

            case 7, 8, 9, 10:
                // The same leaderboard rules as the morning slot, but counted against the evening
                // slot limits.
                return canSendLeaderboardNotif(state, id, 2); // Leaderboard (2 = evening time slot)
            case 11:
                return isPackNotifDue(state);     // Pack notification
            case 14:
                return isRaceEventNotifDue(state);
            case 12:
                return hasUnclaimedDailyGoalsDue(state); // Daily goals unclaimed rewards
            case 13:
                return isDailyGoalsNearCompletionDue(state); // Daily goals near completion

        }

        return false;
    }

    /**
     * Checks if daily goals unclaimed rewards notification is due.
     *
     * Returns true when all conditions are met:
     * 1. User must be eligible for daily goals feature
     * 2. There are unclaimed daily goals rewards
     *
     * @param gameData GameData instance containing player state
     * @return true if notification should be sent, false otherwise
     */
    public static boolean hasUnclaimedDailyGoalsDue(GameData gameData) {
        // Check if user is eligible for daily goals
        if (!gameData.isEligibleForDailyGoalsFeature()) {
            return false;
        }
        
        // Check if there are unclaimed daily goals rewards
        return gameData.hasUnclaimedDailyGoalsRewards();
    }

    /**
     * Checks if the notification type is a leaderboard event notification.
     *
     * @param notifType Notification ID
     * @return true for leaderboard event notifications (7, 8, 9 or 10)
     */
    public static boolean isLeaderboardEventType(int notifType) {
        // Leaderboard event notifications are 7, 8, 9, and 10
        return notifType == 7 || notifType == 9 || notifType == 8 || notifType == 10;
    }

    /**
     * Increment notification counters for the current event
     * @param id Notification ID
     * @param slot Time slot (1 = morning, 2 = evening)
     */
    public static void incrementNotifCounters(int id, int slot) {
        Context context = IgniteHandler.context;
        // Without a context nothing is counted.
        if (context == null) return;
        
        // Get current event ID
        int currentEventId = 0;
        try {
            if (state == null) {
                state = GameData.get();
            }
            // If state cannot be loaded, counts go under event id 0.
            currentEventId = state.getLeaderboardEventId();
        } catch (Exception e) {
            // Use default
        }
        
        String eventPrefix = "event_" + currentEventId + "_";
        SharedPreferences prefs = context.getSharedPreferences("notif_counters", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // Check if event ID has changed and reset counters if needed
        int lastEventId = prefs.getInt("last_event_id", -1);
        // A new event id removes every "event_" key and resets the unprefixed counters. These
        // edits share the editor with the increments below and are applied together.
        if (lastEventId != currentEventId) {
            // Event ID changed, reset all counters
            Map<String, ?> allKeys = prefs.getAll();
            for (String key : allKeys.keySet()) {
                if (key.startsWith("event_")) {
                    editor.remove(key);
                }
            }
            // Also reset general counters
            editor.putInt("lb_daily_count", 0);
            editor.putInt("morning_lb_count", 0);
            editor.putInt("evening_lb_count", 0);
            editor.putInt("lb_total_count", 0);
            editor.putInt("last_event_id", currentEventId);
        }
        
        // Increment counter based on notification type
        if (isSlipType(id, slot)) {
            // Increment slip-specific counters (per time slot)
            if (slot == 1) {
                int currentCount = prefs.getInt(eventPrefix + "lb_slip_morning_count", 0);
                editor.putInt(eventPrefix + "lb_slip_morning_count", currentCount + 1);
            } else if (slot == 2) {
                int currentCount = prefs.getInt(eventPrefix + "lb_slip_evening_count", 0);
                editor.putInt(eventPrefix + "lb_slip_evening_count", currentCount + 1);
            }
            // Increment overall daily slip counter
            int dailySlipCount = prefs.getInt(eventPrefix + "lb_slip_daily_count", 0);
            editor.putInt(eventPrefix + "lb_slip_daily_count", dailySlipCount + 1);
        } else if (isWinType(id, slot)) {
            // Increment win-specific counters (per time slot)
            if (slot == 1) {
                int currentCount = prefs.getInt(eventPrefix + "lb_win_morning_count", 0);
                editor.putInt(eventPrefix + "lb_win_morning_count", currentCount + 1);
            } else if (slot == 2) {
                int currentCount = prefs.getInt(eventPrefix + "lb_win_evening_count", 0);
                editor.putInt(eventPrefix + "lb_win_evening_count", currentCount + 1);
            }
            // Increment overall daily win counter
            int dailyWinCount = prefs.getInt(eventPrefix + "lb_win_daily_count", 0);
            editor.putInt(eventPrefix + "lb_win_daily_count", dailyWinCount + 1);
        }
        
        // Increment daily count
        int dailyCount = prefs.getInt(eventPrefix + "lb_daily_count", 0);
        editor.putInt(eventPrefix + "lb_daily_count", dailyCount + 1);
        
        // Increment total count
        int totalCount = prefs.getInt(eventPrefix + "lb_total_count", 0);
        editor.putInt(eventPrefix + "lb_total_count", totalCount + 1);
        
        // Update per-slot counters
        if (slot == 1) {
            int morningCount = prefs.getInt(eventPrefix + "morning_lb_count", 0);
            editor.putInt(eventPrefix + "morning_lb_count", morningCount + 1);
        } else if (slot == 2) {
            int eveningCount = prefs.getInt(eventPrefix + "evening_lb_count", 0);
            editor.putInt(eventPrefix + "evening_lb_count", eveningCount + 1);
        }
        
        // The changes are written asynchronously with apply; reads made afterwards through the
        // same SharedPreferences instance see the new values.
        editor.apply();
    }
    
    /**
     * Check if notification type is a slip type
     */
    public static boolean isSlipType(int id, int slot) {
        // The slot argument does not affect the result.
        return id == 9 || id == 8 || id == 10; // slip types
    }
    
    /**
     * Check if notification type is a win type
     */
    public static boolean isWinType(int id, int slot) {
        // Only id 7 counts as a win; the slot argument does not affect the result.
        return id == 7; // win types
    }

    /**
     * Sets the context for this class.
     *
     * @param context The application context
     */
    public static void setContext(Context context) {
        IgniteHandler.context = context;
    }
}
