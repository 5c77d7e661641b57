/*
 * Defines two fixed constants with no behavior.
 */
package org.beltevia;

public enum StopLogo {
    /**
     * STOP has ordinal 0 and START has ordinal 1.
     */
    STOP,START,
}
