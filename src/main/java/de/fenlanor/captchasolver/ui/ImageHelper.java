/*
 * Declares an empty class with no fields or methods.
 */
package de.fenlanor.captchasolver.ui;

public class ImageHelper {
}
