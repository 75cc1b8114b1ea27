/*
 * Builds an AppDataRepository from the given activity and calls its updateValues inside a suspend
 * function.
 */
package app.ads2

import android.app.Activity
import tech.jalvalor.core_sdk.core.AppDataRepository

suspend fun activityAdLoaderCoroutine(activity: Activity) {
    AppDataRepository(activity).updateValues()
}
