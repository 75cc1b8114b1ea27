/*
 * Re-runs VastParser.parseVast until it completes, raising wrapperDepth on each retry and
 * returning parser.ad at depth 5; starting from depth 3, at most two parses run.
 */
package app.tracking.events

internal suspend fun pollUntilParsed(parser: VastParser): Any? {
    if (parser.wrapperDepth >= 5) return parser.ad
    var completed = VastParser.parseVast(parser)
    while (!completed) {
        parser.wrapperDepth++
        if (parser.wrapperDepth >= 5) return parser.ad
        completed = VastParser.parseVast(parser)
    }
    return parser.ad
}
