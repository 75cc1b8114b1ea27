/*
 * Combines a double's hash code with two ints as (hash + intermediate) × preset.
 */
package app.ads2;

/**
 * 哈希功能支持类
 */
public abstract class HashUtil {
    // 通过给定的中间哈希值和两个值来求得最终的哈希值
    public static int hashCombine(double hash, int intermediateHash, int presetHash) {
        return (Double.hashCode(hash) + intermediateHash) * presetHash;
    }
}
