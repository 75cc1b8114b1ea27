/*
 * Stores a CommandQueue, an optional IResponseCallback and an expiration flag as a plain
 * TimeProvider subtype.
 */
package app.response

import api.command.CommandQueue
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

class SendQueryCommand(
    val commandCompleteListener: CommandQueue,
    val responseCallback: IResponseCallback?,
    val shouldHandleExpiration: Boolean
) : TimeProvider()
