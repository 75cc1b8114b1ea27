/*
 * Carries a CommandQueue and an expiration flag as a TimeProvider subtype.
 */
package app.response

import api.command.CommandQueue

class CompleteNotifyCommand(
    val commandCompleteListener: CommandQueue,
    val shouldHandleExpiration: Boolean
) : TimeProvider()
