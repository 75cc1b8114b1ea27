package app.data

/**
 * The limited-ad-types phases kept across sessions: phaseLogicToRun -1 means none is due.
 */
class CrashData {
    var currentPhase: Int = 0
    var previousPhase: Int = 0
    var phaseLogicToRun: Int = -1
}
