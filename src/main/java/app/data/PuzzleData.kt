package app.data

/**
 * The puzzle in play, as the game last reported it (puzzleLeftWords -1: not reported).
 */
class PuzzleData {
    var puzzle: Int = 0
    var puzzleType: String = ""
    var puzzleOpenTime: Long = 0L
    var puzzleClearTime: Int = 0
    var puzzleLeftWords: Int = -1
    var puzzleClearThresholdStatus: Boolean = false
}
