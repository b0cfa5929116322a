/*
 * Stand-in for MPAndroidChart's Legend. Only its on/off switch is kept; this stand-in draws no
 * legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
