/*
 * Declares the type only, with no fields or methods.
 */
package com.cyrero.view;

public class SwipeMenu {
}
