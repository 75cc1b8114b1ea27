/*
 * Adds no members, so it requires only what BaseContract requires.
 */
package contracts;

public interface ExtendedContract extends BaseContract {
}
