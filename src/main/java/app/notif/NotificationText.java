/*
 * Holds the French text for push notifications as paired arrays of headers and sub-texts, one pair
 * per occasion such as morning and evening reminders, daily puzzle streaks, bonus claims,
 * leaderboard moves, packs, daily goals and race events. Each accessor method returns one element
 * of its array at the index it is given, with no bounds check, formatting or fallback. Callers
 * must therefore pick an index inside the array. Every header array has the same length as its
 * matching sub-text array, so one index serves both halves of a message.
 */
package app.notif;

public class NotificationText implements NotificationText2{
	/**
	 * Seven entries, so morning_notif_header accepts indices 0 through 6. The sub-text at the same
	 * index in morningNotifSubTexts completes the message; for example, index 4 pairs the revenge
	 * header with the opponent-is-ready sub-text.
	 */
	public static final String[] morningNotifHeaders = {
	    	"🤔 Plus futé, mieux épeler, mieux jouer!",
		    	"Dominez la semaine !",
		    	"Attention, maître des mots !",
		    	"Boost puzzle mi-semaine ! 🚀",
		    	"🏆 Revanche ou vengeance ?",
		    	"En mode réflexion ? 🎓",
		    	"Réveille-toi et joue ! 🌄"
	    };
	/**
	 * Same length as morningNotifHeaders. Adding or removing an entry here without doing the same
	 * there makes an index valid for the header but out of range for the sub-text.
	 */
	public static final String[] morningNotifSubTexts = {
	    	"Ton adversaire pense avoir l'avantage... Montre-lui le contraire !🚀💡",
		    	"Démarre la semaine en force avec un nouveau défi qui t'attend !",
		    	"Envie de gagner des points de puzzle ? Nous, toujours !",
		    	"Boost ta semaine avec les puzzles du jour. Prêt à jouer ?",
		    	"Ton adversaire est prêt—et toi ? Reviens et prends ta revanche !⚡",
		    	"Résous une énigme et offre un petit défi à tes neurones !",
		    	"Démarre ton week-end avec une session de mots croisés!"
	    };
	/**
	 * Seven evening headers, valid at indices 0 to 6, paired by position with
	 * eveningNotifSubTexts.
	 */
	public static final String[] eveningNotifHeaders = {
	    	"C'est l'heure de GO ! 🚀",
		    	"Puzzle avant de dormir ! 🌙",
		    	"Détente = Puzzle ! 📖",
		    	"🎯 Un coup peut tout changer !",
		    	"Prêt ? 🎉",
		    	"À toi de jouer ! Fais ton coup !",
		    	"Épelle pour gagner ! 🎮"
	    };
	/**
	 * Headers and sub-texts are paired only by position, so reordering either array changes which
	 * two texts appear together in a message.
	 */
	public static final String[] eveningNotifSubTexts = {
	    	"Meilleure façon de finir le week-end ! Joue ! ✨",
		    	"Termine ta journée en beauté ! Joue maintenant !",
		    	"Fais ton coup et reste au top ! 🚀🏅",
		    	"Joue maintenant et passe en tête !🏆🔥",
		    	"Ton adversaire t'attend. Joue ! ⚡🔠",
		    	"Plonge dans le puzzle et montre-leur qui est le boss. On joue !✨",
		    	"Le plateau est prêt, les mots t'attendent—fonce ! 🚀🔠"
	    };

	/**
	 * A single-entry array like this one accepts only index 0. Any other value makes the accessor
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] morningDcStartHeaders = {
	    	"Ton Mots croisés du jour t'attendent ! 🗓️ ⏱️"
	    };
	public static final String[] morningDcStartSubTexts = {
	    	"Termine les Mots croisés du jour et lance ta série ! 😍 📈"
	    };
	    
	/**
	 * The %x% and %s% tokens are returned unchanged by morning_dc_streak_header. The caller has to
	 * replace both tokens before display, because nothing in this class substitutes them.
	 */
	public static final String[] morningDcStreakHeaders = {
	    	"Ta série de %x% jour%s% est précieuse ! 🔥"
	    };
	public static final String[] morningDcStreakSubTexts = {
	    	"Joue aux Mots croisés du jour pour prolonger ta série ! 📈"
	    };
	    
	/**
	 * The morning and evening bonus-claim texts are identical strings, kept in separate arrays so
	 * each time of day has its own accessor.
	 */
	public static final String[] morningDbcClaimHeaders = {
	    	"Un clic pour garder ta série ! ✅"
	    };
	public static final String[] morningDbcClaimSubTexts = {
	    	"Ton bonus quotidien est là ! Récupère-le avant minuit !🏆"
	    };

	public static final String[] eveningDcStartHeaders = {
	    	"Les Mots croisés du jour t'attendent ! 🗓️ ⏱️"
	    };
	public static final String[] eveningDcStartSubTexts = {
	    	"Termine les Mots croisés du jour et lance ta série ! 😍 📈"
	    };
	    
	/**
	 * Uses the same %x% and %s% tokens as the morning streak header, which are also left for the
	 * caller to replace.
	 */
	public static final String[] eveningDcStreakHeaders = {
	    	"Série %x% jour%s% en danger 🔥"
	    };
	public static final String[] eveningDcStreakSubTexts = {
	    	"Joue aux Mots croisés du jour pour prolonger ta série ! 📈"
	    };
	    
	public static final String[] eveningDbcClaimHeaders = {
	    	"Un clic pour garder ta série ! ✅"
	    };
	public static final String[] eveningDbcClaimSubTexts = {
	    	"Ton bonus quotidien est là ! Récupère-le avant minuit !🏆"
	    };
	    
	/**
	 * Milestone texts have one header and one sub-text per time of day, both reachable only with
	 * index 0.
	 */
	public static final String[] morningMilestoneHeaders = {
	    	"Votre coup puissant commence maintenant 💥"
	    };
	public static final String[] morningMilestoneSubTexts = {
	    	"Tu es à deux pas du prochain niveau. Prêt à grimper ?"
	    };
	    
	public static final String[] eveningMilestoneHeaders = {
	    	"Encore un petit effort 🌠"
	    };
	public static final String[] eveningMilestoneSubTexts = {
	    	"Une partie suffit ! Monte de rang !"
	    };
	    
	/**
	 * The leaderboard arrays have no morning or evening split; each of the four leaderboard cases
	 * has one header and one sub-text.
	 */
	public static final String[] leaderboardInTop3Headers = {
	    	"Tu l'as fait ! 🏆"
	    };
	public static final String[] leaderboardInTop3SubTexts = {
	    	"Tu es dans le top 3 du classement ! Rejoins-nous pour fêter ta victoire !"
	    };
	    
	public static final String[] leaderboardSlipTo3Headers = {
	    	"Attention ! 👀"
	    };
	public static final String[] leaderboardSlipTo3SubTexts = {
	    	"Tu as chuté à la 3e place ! Joue maintenant pour stopper la chute !"
	    };
	    
	public static final String[] leaderboardSlipBelow3Headers = {
	    	"Hors du podium ! 🥉⬇️"
	    };
	public static final String[] leaderboardSlipBelow3SubTexts = {
	    	"Tu es sorti du Top 3 ! Joue maintenant pour récupérer ta place ! ⚡"
	    };
	    
	public static final String[] leaderboardSlipBetween4To19Headers = {
	    	"Ça chute vite ! ⚡"
	    };
	public static final String[] leaderboardSlipBetween4To19SubTexts = {
	    	"Ton rang est menacé. Riposte maintenant !"
	    };
	    
	public static final String[] morningPackHeaders = {
	    	"🧩 Puzzles avec une touche spéciale !"
	    };
	public static final String[] morningPackSubTexts = {
	    	"Découvre de nouveaux puzzles de pack et regarde l'histoire se dérouler."
	    };
	    
	public static final String[] eveningPackHeaders = {
	    	"Assemble les pièces ✨"
	    };
	public static final String[] eveningPackSubTexts = {
	    	"Complète le puzzle en résolvant des énigmes thématiques et découvre des surprises !"
	    };
	    
	/**
	 * Daily-goal texts exist only for the evening, with no morning arrays or accessors.
	 */
	public static final String[] eveningDailyGoalsUnclaimedHeaders = {
	    	"Continuez à collecter, continuez à gagner !🗝️"
	    };
	public static final String[] eveningDailyGoalsUnclaimedSubTexts = {
	    	"Collectez vos clés de Chasse au trésor !"
	    };
	    
	public static final String[] eveningDailyGoalsNearCompletionHeaders = {
	    	"Presque fini ! 🎯"
	    };
	public static final String[] eveningDailyGoalsNearCompletionSubTexts = {
	    	"Encore quelques étapes pour gagner vos clés de Chasse au trésor !"
	    };
	    
	/**
	 * The morning and evening race texts are identical, and each header repeats the opening of its
	 * sub-text.
	 */
	public static final String[] morningRaceEventHeaders = {
	    	"La course est presque terminée!"
	    };
	public static final String[] morningRaceEventSubTexts = {
	    	"La course est presque terminée. Il est temps de les battre et de gagner !"
	    };
	    
	public static final String[] eveningRaceEventHeaders = {
	    	"La course est presque terminée!"
	    };
	public static final String[] eveningRaceEventSubTexts = {
	    	"La course est presque terminée. Il est temps de les battre et de gagner !"
	    };

	/**
	 * Each accessor below returns its array element directly. A negative n, or one at or past the
	 * array length, throws ArrayIndexOutOfBoundsException rather than returning null or a default.
	 */
	@Override
	public String evening_daily_goals_near_completion_header(int n) {
		return eveningDailyGoalsNearCompletionHeaders[n];
	}


	@Override
	public String evening_daily_goals_near_completion_subText(int n) {
		return eveningDailyGoalsNearCompletionSubTexts[n];
	}


	@Override
	public String evening_daily_goals_unclaimed_header(int n) {
		return eveningDailyGoalsUnclaimedHeaders[n];
	}


	@Override
	public String evening_daily_goals_unclaimed_subText(int n) {
		return eveningDailyGoalsUnclaimedSubTexts[n];
	}


	@Override
	public String evening_dbc_claim_header(int n) {
		return eveningDbcClaimHeaders[n];
	}


	@Override
	public String evening_dbc_claim_subText(int n) {
		return eveningDbcClaimSubTexts[n];
	}


	@Override
	public String evening_dc_start_header(int n) {
		return eveningDcStartHeaders[n];
	}


	@Override
	public String evening_dc_start_subText(int n) {
		return eveningDcStartSubTexts[n];
	}


	/**
	 * Returns the raw template with %x% and %s% still in place.
	 */
	@Override
	public String evening_dc_streak_header(int n) {
		return eveningDcStreakHeaders[n];
	}


	@Override
	public String evening_dc_streak_subText(int n) {
		return eveningDcStreakSubTexts[n];
	}


	@Override
	public String evening_milestone_header(int n) {
		return eveningMilestoneHeaders[n];
	}


	@Override
	public String evening_milestone_subText(int n) {
		return eveningMilestoneSubTexts[n];
	}


	/**
	 * Valid for n from 0 to 6. For example, n = 2 returns the relaxation header, while n = 7
	 * throws.
	 */
	@Override
	public String evening_notif_header(int n) {
		return eveningNotifHeaders[n];
	}


	@Override
	public String evening_notif_subText(int n) {
		return eveningNotifSubTexts[n];
	}


	@Override
	public String evening_pack_header(int n) {
		return eveningPackHeaders[n];
	}


	@Override
	public String evening_pack_subText(int n) {
		return eveningPackSubTexts[n];
	}


	@Override
	public String evening_race_event_header(int n) {
		return eveningRaceEventHeaders[n];
	}


	@Override
	public String evening_race_event_subText(int n) {
		return eveningRaceEventSubTexts[n];
	}


	/**
	 * Reads the top-3 sub-text array. The matching header comes from lb_in_top_3_header with the
	 * same index, 0.
	 */
	@Override
	public String lb_in_top3_subText(int n) {
		return leaderboardInTop3SubTexts[n];
	}


	@Override
	public String lb_in_top_3_header(int n) {
		return leaderboardInTop3Headers[n];
	}


	@Override
	public String lb_slip_below_3_header(int n) {
		return leaderboardSlipBelow3Headers[n];
	}


	@Override
	public String lb_slip_below_3_subText(int n) {
		return leaderboardSlipBelow3SubTexts[n];
	}


	/**
	 * Returns the only header for this leaderboard case, so n must be 0. Deciding which
	 * leaderboard case applies is left to the caller.
	 */
	@Override
	public String lb_slip_between_4_to_19_header(int n) {
		return leaderboardSlipBetween4To19Headers[n];
	}


	@Override
	public String lb_slip_between_4_to_19_subText(int n) {
		return leaderboardSlipBetween4To19SubTexts[n];
	}


	@Override
	public String lb_slip_to_3_header(int n) {
		return leaderboardSlipTo3Headers[n];
	}


	@Override
	public String lb_slip_to_3_subText(int n) {
		return leaderboardSlipTo3SubTexts[n];
	}


	@Override
	public String morning_dbc_claim_header(int n) {
		return morningDbcClaimHeaders[n];
	}


	@Override
	public String morning_dbc_claim_subText(int n) {
		return morningDbcClaimSubTexts[n];
	}


	@Override
	public String morning_dc_start_header(int n) {
		return morningDcStartHeaders[n];
	}


	@Override
	public String morning_dc_start_subText(int n) {
		return morningDcStartSubTexts[n];
	}


	/**
	 * Like its evening counterpart, returns the template with %x% and %s% unreplaced.
	 */
	@Override
	public String morning_dc_streak_header(int n) {
		return morningDcStreakHeaders[n];
	}


	@Override
	public String morning_dc_streak_subText(int n) {
		return morningDcStreakSubTexts[n];
	}


	@Override
	public String morning_milestone_header(int n) {
		return morningMilestoneHeaders[n];
	}


	@Override
	public String morning_milestone_subText(int n) {
		return morningMilestoneSubTexts[n];
	}


	/**
	 * The array has seven elements, so n must lie in 0..6: n = 0 gives the first header and n = 6
	 * the last.
	 */
	@Override
	public String morning_notif_header(int n) {
		return morningNotifHeaders[n];
	}


	/**
	 * Pass the same n used for morning_notif_header so the sub-text matches its header.
	 */
	@Override
	public String morning_notif_subText(int n) {
		return morningNotifSubTexts[n];
	}


	@Override
	public String morning_pack_header(int n) {
		return morningPackHeaders[n];
	}


	@Override
	public String morning_pack_subText(int n) {
		return morningPackSubTexts[n];
	}


	@Override
	public String morning_race_event_header(int n) {
		return morningRaceEventHeaders[n];
	}


	/**
	 * Returns the same string as evening_race_event_subText at index 0, since both arrays hold
	 * identical text.
	 */
	@Override
	public String morning_race_event_subText(int n) {
		return morningRaceEventSubTexts[n];
	}
}
