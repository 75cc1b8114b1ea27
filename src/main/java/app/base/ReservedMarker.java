/*
 * Empty generic class with a type parameter T and no members.
 */
package app.base;

public class ReservedMarker<T> {

}
