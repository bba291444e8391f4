/*
 * Stand-in for the toolkit's removal dates: not this project's code.
 */
package com.beldetia.common.annotations;

public enum RemovalDate {
    JUL_01_2025
}
