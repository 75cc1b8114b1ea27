/*
 * Holds the game name and builds the experiment and runtime file names from the environment
 * string.
 */
package app.notif;

public class AdmonConfig {
    public static String gameName = "Crossword";
    /**
     * Built once when the class loads, e.g. env "x" gives "39-x-PSUserExperiment.json".
     */
    public final static String userExperimentFileName = "39-"+NotificationScheduler.getEnvString()+"-PSUserExperiment.json";
    public final static String runtimeFileName = "39-"+NotificationScheduler.getEnvString()+"-PSRuntime.json";
}
