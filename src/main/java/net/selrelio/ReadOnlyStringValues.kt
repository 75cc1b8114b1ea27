/*
 * Implements Ktor's StringValues for exactly one name and its list of values. Every lookup
 * compares its argument with that single name, ignoring case when caseInsensitiveName is set.
 * entries and forEach expose the one pair through a private Map.Entry, which equality, hashing and
 * toString also use.
 */
package net.selrelio

import io.ktor.util.StringValues

open class ReadOnlyStringValues(override val caseInsensitiveName: Boolean, val name: String, val values: List<String>) :
    StringValues {

    override fun forEach(body: (String, List<String>) -> Unit) {
        body(name, values)
    }

    override fun names(): Set<String> = setOf(name)

    /**
     * Reports non-empty even when values is an empty list, because the name itself is still
     * present.
     */
    override fun isEmpty(): Boolean = false

    override fun entries(): Set<Map.Entry<String, List<String>>> {
        return setOf(ValueEntry(this))
    }

    override operator fun get(name: String): String? {
        // Returns the first value on a match, and null both for other names and for an empty
        // values list.
        return if (name.equals(this.name, ignoreCase = caseInsensitiveName)) values.firstOrNull() else null
    }

    override fun getAll(name: String): List<String>? {
        return if (this.name.equals(name, ignoreCase = caseInsensitiveName)) values else null
    }

    override fun contains(name: String): Boolean {
        return name.equals(this.name, ignoreCase = caseInsensitiveName)
    }

    override fun contains(name: String, value: String): Boolean {
        return name.equals(this.name, ignoreCase = caseInsensitiveName) && value in values
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is StringValues &&
            (caseInsensitiveName == other.caseInsensitiveName) &&
            entriesEquals(entries(), other.entries())
    }

    override fun hashCode(): Int {
        // Seeds the entries hash with the case flag's hash times 31, so the case setting feeds
        // into the result.
        return entriesHashCode(entries(), caseInsensitiveName.hashCode() * 31)
    }

    override fun toString(): String {
        return "StringValues(case=${!caseInsensitiveName}) ${this.entries()}"
    }

    private class ValueEntry(owner: ReadOnlyStringValues) :
        Map.Entry<String, List<String>> {
        override val key: String = owner.name
        override val value: List<String> = owner.values

        override fun equals(other: Any?): Boolean {
            if (other !is Map.Entry<*, *>) return false
            return other.key == key && other.value == value
        }

        override fun hashCode(): Int {
            // Key hash xor value hash follows the java.util.Map.Entry hashCode contract, so these
            // entries hash consistently with standard map entries.
            return key.hashCode() xor value.hashCode()
        }

        override fun toString(): String = "$key=$value"
    }
}
