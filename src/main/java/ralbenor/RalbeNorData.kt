package ralbenor

/**
 * The rewarded-video-after-reward popup's counters kept across sessions.
 */
class RalbeNorData {
    var popupShownPuzzleGap: Int = 0
    var numW2eDoneFromPopupForDay: Int = 0
}
