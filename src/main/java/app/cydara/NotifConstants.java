/*
 * Holds two fixed arrays of eleven entries each, package names and integer ids, plus two source
 * tag strings.
 */
package app.cydara;

public class NotifConstants {
    public static final String[] packageNames = {"in.example.wordtrip", 
                                           "in.example.tripcross",
                                           "in.crossy.daily_crossword",
                                           "in.WordSearch.WordBliss",
                                           "in.cardgame.solitaire",
                                           "com.sample.wordpal",
                                           "in.crossword.wordplanet",
                                           "in.daily_puzzle.crossword",
                                           "in.example.wordbingo",
                                           "in.tripeaks.solitaire",
                                           "in.example.wordsearch"};

    /**
     * Has the same length as packageNames, eleven entries.
     */
    public static final int[] gameIds =  {9,11,8,14,16,10,15,17,20,18,22};

    /**
     * Not final, so any code can reassign these tags.
     */
    public static String notifSourcePush = "push_notif";

    public static String notifSourceOthers = "others";


}
