/*
 * Turns a colon-separated runtime string into five parallel lists that describe no-ads packs, and
 * exposes them through getters. loadRuntimes splits the string into segments and parses each
 * segment's underscore-separated numbers. validateAndSort then checks that the four pack lists
 * line up and contain no -1 entries, and reorders them together by position. Until a call
 * succeeds, every getter returns an empty list. A call that returns false can still leave the
 * lists holding values parsed during that call.
 */
package zentenor

import app.net2.AdUtils
import app.net2.Logger2

class ZenteNorConfig() {
    private var noAdsPackPos = listOf<Int>()
    private var noAdsPackDuration = listOf<Int>()
    private var noAdsPackCoins = listOf<Int>()
    private var noAdsPackPrice = listOf<Double>()
    private var noAdsPopupSwitch = listOf<Int>()

    /**
     * For example, "1_2:30_7:100_50:0.99_1.99:1" yields pos [1, 2], duration [30, 7], coins [100,
     * 50], price [0.99, 1.99] and switch [1]. Segments beyond the fifth are ignored. A non-numeric
     * or empty entry throws, and the throw is caught as false.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!AdUtils.isValidString(runtimeString)) {
            return false
        }
        try {
            val runtimes = runtimeString.split(":")
            // For example, "1:2:3:4" has only four segments and is rejected.
            if (runtimes.size < 5) {
                Logger2.d("Feature:", "zenteNor: runtime length less ${runtimes.size}")
                return false
            }
            this.noAdsPackPos = runtimes[0].split("_").map { it.toInt() }
            this.noAdsPackDuration = runtimes[1].split("_").map { it.toInt() }
            this.noAdsPackCoins = runtimes[2].split("_").map { it.toInt() }
            this.noAdsPackPrice = runtimes[3].split("_").map { it.toDouble() }
            this.noAdsPopupSwitch = runtimes[4].split("_").map { it.toInt() }
            Logger2.d("Feature:", "zenteNor: noAdsPackPos: ${this.noAdsPackPos}")
            Logger2.d("Feature:", "zenteNor: noAdsPackDuration ${this.noAdsPackDuration}")
            Logger2.d("Feature:", "zenteNor: noAdsPackCoins ${this.noAdsPackCoins}")
            Logger2.d("Feature:", "zenteNor: noAdsPackPrice ${this.noAdsPackPrice}")
            Logger2.d("Feature:", "zenteNor: noAdsPopupSwitch ${this.noAdsPopupSwitch}")
            // Everything assigned above is only raw parsed input, so the result depends on the
            // checks and the reordering done here.
            return validateAndSort()
        } catch (e: Exception) {
            Logger2.e("Feature:", "zenteNor: exception in parsing runtimes $e")
            return false
        }
    }

    // Checks that the pack lists line up and hold no -1 entries, then orders all of them by position
    private fun validateAndSort(): Boolean {
        // noAdsPopupSwitch is left out of both the length check and the sort, so its length can
        // differ from the pack lists.
        val size = this.noAdsPackPos.size
        if (this.noAdsPackDuration.size != size
            || this.noAdsPackCoins.size != size
            || this.noAdsPackPrice.size != size
        ) {
            return false
        }
        if (this.noAdsPackPos.contains(-1)) return false
        if (this.noAdsPackDuration.contains(-1)) return false
        if (this.noAdsPackCoins.contains(-1)) return false
        // The price list holds Doubles, so the check uses -1.0 to match its element type.
        if (this.noAdsPackPrice.contains(-1.0)) return false
        try {
            val noAdsPack = mutableListOf<NoAdsPackData>()
            for (i in this.noAdsPackPos.indices) {
                noAdsPack.add(
                    NoAdsPackData(
                        pos = this.noAdsPackPos[i],
                        duration = this.noAdsPackDuration[i],
                        coins = this.noAdsPackCoins[i],
                        price = this.noAdsPackPrice[i]
                    )
                )
            }
            // The sort is stable, so packs with equal positions keep their input order. For
            // example, pos [3, 1] with duration [30, 7] becomes pos [1, 3] with duration [7, 30].
            val sortedPack = noAdsPack.sortedWith(PackPosComparator())
            // Every list is rebuilt from the same sorted sequence, so index i still refers to one
            // pack across all four lists.
            this.noAdsPackPos = sortedPack.map { it.pos }
            this.noAdsPackDuration = sortedPack.map { it.duration }
            this.noAdsPackCoins = sortedPack.map { it.coins }
            this.noAdsPackPrice = sortedPack.map { it.price }
        } catch (e: Exception) {
            Logger2.e("Feature:", "zenteNor: exception while parsing runtimes $e")
            return false
        }
        return true
    }

    /**
     * Each getter returns whatever the last load assigned, which is sorted after a successful
     * load.
     */
    fun getNoAdsPackPos(): List<Int> {
        return this.noAdsPackPos
    }

    fun getNoAdsPackDuration(): List<Int> {
        return this.noAdsPackDuration
    }

    fun getNoAdsPackCoins(): List<Int> {
        return this.noAdsPackCoins
    }

    fun getNoAdsPackPrice(): List<Double> {
        return this.noAdsPackPrice
    }

    fun getNoAdsPopupSwitch(): List<Int> {
        return this.noAdsPopupSwitch
    }

    data class NoAdsPackData(val pos: Int, val duration: Int, val coins: Int, val price: Double)

    private class PackPosComparator: Comparator<NoAdsPackData> {
        override fun compare(o1: NoAdsPackData, o2: NoAdsPackData): Int {
            return o1.pos.compareTo(o2.pos)
        }
    }

    /**
     * The lists are joined with ":" using their list form, for example "[1, 2]:[30, 7]:...". The
     * result cannot be passed back to loadRuntimes.
     */
    override fun toString(): String {
        return "${this.noAdsPackPos}:${this.noAdsPackDuration}:${this.noAdsPackCoins}:${this.noAdsPackPrice}:${this.noAdsPopupSwitch}"
    }
}
