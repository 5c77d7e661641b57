/*
 * Defines three fixed constants with no fields or methods.
 */
package org.beltevia;

public enum FinishLogo {
    /**
     * Declaration order gives ordinal() values 0, 1 and 2.
     */
    完成,未完成,未下载,
}
