/*
 * buildKey reads the four tokens in turn and normalizes each one. It then intersects their
 * character sets, keeps only characters found literally in every raw token, and reads out the
 * characters at a listed set of positions.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * Builds a string from the characters that all four tokens share,
 * picked at a fixed list of positions.
 */
internal object KeyBuilder {

    @Keep
    internal fun buildKey(): String {
        val partOneToken = TokenPartOne.token()
        val charCodeToken = CharCodeTokenBuilder.token()
        val charNameToken = SubstringTokenBuilder.token()
        val base64Token = Base64TokenDecoder.token()

        // Digits are mapped to letters before lowercasing. The later filter checks the raw tokens
        // with case-sensitive contains, so it drops any character that matched only through that
        // mapping or through case.
        val commonCharacters: List<Char> =
            listOf(
                partOneToken,
                charCodeToken,
                charNameToken,
                base64Token
            )
                .map { token ->
                    token
                        .replace("1", "i")
                        .replace("3", "e")
                        .replace("8", "b")
                        .trim()
                        .lowercase()
                }
                .map { it.toSet() }
                .reduce { acc, set ->
                    acc.intersect(set)
                }
                .filter { subTokens ->
                    listOf(
                        partOneToken,
                        charCodeToken,
                        charNameToken,
                        base64Token
                    ).all { it.contains(subTokens) }
                }

        // Characters keep their order of first appearance in the first token, because intersect
        // preserves the receiver's order.
        val commonChars = commonCharacters.joinToString(separator = "")
        // Positions past the end are dropped, so five shared characters keep only 1, 2, 4, 4 and
        // 2. Repeated positions repeat characters in the result.
        val indices =
            listOf(1, 2, 4, 5, 7, 10, 12, 11, 4, 2, 5, 6, 11, 12, 13, 6)
                .filter {
                    it < commonChars.length
                }

        return indices.mapNotNull {
            commonChars.getOrNull(it)
        }
            .map { it.lowercaseChar() }
            .map { it -> it.toString().repeat(2).toCharArray().first() }
            .joinToString(separator = "")
    }
}
