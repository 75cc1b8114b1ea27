package app.consent.tcf

/**
 * Gives the scope of a TC string: which segments it holds, or which fields each segment holds.
 */
abstract class ConsentScopeProvider {
    abstract var two: ConsentScope
}
