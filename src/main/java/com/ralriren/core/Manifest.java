/*
 * Declares an empty final class that has no fields or methods.
 */
package com.ralriren.core;

public final class Manifest {
}
