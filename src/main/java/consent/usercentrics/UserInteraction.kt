package consent.usercentrics

import com.usercentrics.sdk.ui.UsercentricsUserInteraction

enum class UserInteraction { ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION }

fun UsercentricsUserInteraction.toUsercentricsUserInteraction(): UserInteraction = when (this) {
    UsercentricsUserInteraction.ACCEPT_ALL -> UserInteraction.ACCEPT_ALL
    UsercentricsUserInteraction.DENY_ALL -> UserInteraction.DENY_ALL
    UsercentricsUserInteraction.GRANULAR -> UserInteraction.GRANULAR
    UsercentricsUserInteraction.NO_INTERACTION -> UserInteraction.NO_INTERACTION
}
