/*
 * Upserts a PuzzleClearData for the given date and puzzle number with its flag set to false.
 */
package app.historical

internal suspend fun savePuzzleClear(puzzleNo: Int, date: String, historicalClient: HistoricalClient3) {
    val puzzleClearData = PuzzleClearData(date, puzzleNo.toLong(), false)
    historicalClient.repository!!.upsertPuzzleClearData(puzzleClearData)
}
