/*
 * Counts ad impressions per unit id within a time window taken from
 * sessionRepository.frequencyCap.duration, read as milliseconds. The first counted impression
 * starts a coroutine timer. When the timer fires, every count is cleared and each reset callback
 * runs. A duration under one second disables counting entirely.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.repositories.SessionRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.Closeable

class FrequencyCapService(
    private val sessionRepository: SessionRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : Closeable {

    var onFrequencyCapResetCallbacks: MutableList<() -> Unit> = mutableListOf()

    private val unitImpressions = mutableMapOf<String, Int>()
    private var timerJob: Job? = null

    /**
     * Integer division: 1500 ms gives 1 s, while 999 ms gives 0, which turns counting off.
     */
    private fun getFrequencyCapDurationInSeconds() = sessionRepository.frequencyCap.duration/1000

    private fun startTimer(durationInSeconds: Int) {
        timerJob?.cancel()
        timerJob = CoroutineScope(dispatcher).launch {
            try {
                // The value is widened to Long before multiplying, so large second counts cannot
                // overflow Int. A non-positive duration exits without resetting.
                val durationInMillis = durationInSeconds * 1000L
                if (durationInMillis > 0) {
                    delay(durationInMillis)
                } else return@launch
                resetAllCounters()
            } catch (e: Exception) {
                resetAllCounters()
            }
        }
    }

    private fun resetAllCounters() {
        timerJob?.cancel()
        // Nulling the job lets the next impression start a fresh window.
        timerJob = null
        unitImpressions.clear()
        onFrequencyCapResetCallbacks.forEach { it.invoke() }
    }

    override fun close() {
        resetAllCounters()
    }

    val totalAdCounts get() = unitImpressions.values.sum()

    fun getAdCountForUnit(unitId: String) = unitImpressions[unitId] ?: 0

    /**
     * Empty ids are ignored. With duration 60000, the first impression starts a 60 s window, and
     * later impressions in that window do not extend it.
     */
    fun updateImpressions(unitId: String) {
        if (unitId.isEmpty()) return

        val duration = getFrequencyCapDurationInSeconds()
        if (duration > 0) {
            if (timerJob == null) {
                startTimer(duration)
            }
            unitImpressions[unitId] = (unitImpressions[unitId] ?: 0) + 1
        }
    }
}
