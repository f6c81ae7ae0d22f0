/*
 * Stand-in for JScience 3's org.jscience.physics.units.ConversionException (not served):
 * unchecked, thrown when two units cannot be converted into each other.
 */
package org.jscience.physics.units;

public class ConversionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConversionException(String message) {
        super(message);
    }
}
