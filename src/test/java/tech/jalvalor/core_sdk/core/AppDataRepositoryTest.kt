package tech.jalvalor.core_sdk.core

import app.ads2.AdCacheManager
import app.ads2.FrequencyCapper
import app.ads2.ValdeRiaTracker
import app.ads2.mergeIntoCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDataRepositoryTest {

    @Test
    fun savedStateIsReadBackAndEmptyStateClearsItsKey() = runBlocking {
        val repository = AppDataRepository(RuntimeEnvironment.getApplication())
        AdCacheManager.userData = UserData(123L, mutableListOf(UserAdUnitData("unit", lastRequestTime = 2)))
        ValdeRiaTracker.stats = SessionState(name = "1.0.2")
        ValdeRiaTracker.inHouseStats = SegmentList2(mutableListOf(Counter("a", 1, 0), Counter("idle", 0, 0)))
        FrequencyCapper.capRecords = SegmentList(mutableListOf(Segment("p", mutableListOf(5L))))
        val bid = Bid(1.5, 99L, "5", "token", "unit", true)
        BidManager2.cacheBidSet.clear()
        BidManager2.cacheBidSet += listOf(bid, Bid(2.0, 99L, "3", Any(), "unit", true), Bid(3.0, 99L, "6", "x", "unit", false))

        repository.updateValues()

        assertEquals(AdCacheManager.userData, repository.getUserInfo())
        assertEquals("1.0.2", repository.getSdkData().name)
        // Counters with nothing counted are not kept.
        assertEquals(listOf(Counter("a", 1, 0)), repository.getServerData().items)
        assertEquals(listOf(5L), repository.getFrequencyCap().segments.single().ids)
        // Only valid bids with a String payload are kept, and they come back as the same bid.
        BidManager2.cacheBidSet.clear()
        repository.getInAppBid().mergeIntoCache()
        assertEquals(setOf(bid), BidManager2.cacheBidSet.toSet())

        ValdeRiaTracker.inHouseStats = SegmentList2()
        BidManager2.cacheBidSet.clear()
        repository.updateValues()
        assertTrue(repository.getServerData().items.isEmpty())
        assertTrue(repository.getInAppBid().records.isEmpty())
    }
}
