/*
 * Holds a fixed read-only list of two code strings, "3" and "13".
 */
package app.ads2;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class CodeLists {
    public static final List<String> codes = CollectionsKt.listOf("3", "13");

    static {
        // 结果未被使用
        SetsKt.setOf("1", "4", "6", "11", "12");
    }
}
