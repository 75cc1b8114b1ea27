/*
 * Two power modes, LOW_POWER and HIGH_SPEED, carrying no other data.
 */
package app.device;

public enum PowerMode {
    LOW_POWER,
    HIGH_SPEED
}
