package net.selrelio

// Entry comparison and hash for StringValues implementations (ktor keeps its own private).
internal fun entriesEquals(a: Set<Map.Entry<String, List<String>>>, b: Set<Map.Entry<String, List<String>>>): Boolean = a == b

internal fun entriesHashCode(entries: Set<Map.Entry<String, List<String>>>, seed: Int): Int = seed * 31 + entries.hashCode()
