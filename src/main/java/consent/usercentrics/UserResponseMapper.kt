/*
 * Maps a predefined UI response to the consent user response, converting the interaction and
 * passing consents and controller id through.
 */
@file:JvmName("UserResponseMapper")

package consent.usercentrics

import com.usercentrics.sdk.ui.PredefinedUIResponse

fun PredefinedUIResponse.toUserResponse(): UsercentricsConsentUserResponse = UsercentricsConsentUserResponse(
    this.userInteraction.toUsercentricsUserInteraction(),
    this.consents,
    this.controllerId,
)
