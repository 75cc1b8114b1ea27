/*
 * Bundles UsercentricsSettings with a service list and a separately stored service count.
 */
package app.promo.template

import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

data class NewSettingsData(val data: UsercentricsSettings, val services: List<UsercentricsService>, val servicesCount: Int)
