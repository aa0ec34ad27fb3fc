/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.qualedex.vampire;

public final class Game$$ExternalSyntheticBackport0 {
}
