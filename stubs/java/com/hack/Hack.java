/*
 * Stand-in for com.hack.Hack, the class that the hot-patch tool keeps in a separate dex so that
 * the app's classes are not pre-verified. The code names only its class literal.
 */
package com.hack;

public class Hack {
}
