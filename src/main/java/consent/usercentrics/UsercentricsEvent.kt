package consent.usercentrics

/**
 * What the user did on the consent screens, for the SDK's analytics.
 */
enum class UsercentricsEvent {
    CMP_SHOWN,
    ACCEPT_ALL_FIRST_LAYER,
    DENY_ALL_FIRST_LAYER,
    SAVE_SECOND_LAYER,
    MORE_INFORMATION_LINK,
}
