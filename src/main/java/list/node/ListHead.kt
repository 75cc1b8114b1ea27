/*
 * Sentinel head of a circular lock-free linked list from kotlinx.coroutines internals, which it
 * reaches by suppressing visibility checks. The head can never be removed, and forEach walks the
 * nodes until it comes back to the head.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package list.node

import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal open class ListHead internal constructor() : LockFreeLinkedListNode() {
    override fun remove(): Nothing {
        error("head cannot be removed")
    }

    override val isRemoved: Boolean
        get() = false

    inline fun <reified T : LockFreeLinkedListNode> forEach(block: (T) -> Unit) {
        var node = next as LockFreeLinkedListNode
        while (node != this) {
            if (node is T) block(node)
            node = node.nextNode
        }
    }

    val isEmpty: Boolean get() = next === this
}
