/*
 * Pairs a CommandQueue with an optional ErrorCallback as a TimeProvider subtype.
 */
package app.response

import api.command.CommandQueue
import app.install2.ErrorCallback

class SendCallbackCommand(val commandCompleteListener: CommandQueue,val callback: ErrorCallback?) : TimeProvider()
