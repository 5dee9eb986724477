/*
 * Declares an empty class that carries no fields or behavior.
 */
package com.hq.tutor.floatwindow;

public class FloatWindowEvent {
}
