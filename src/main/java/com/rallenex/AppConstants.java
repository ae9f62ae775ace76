/*
 * A final class with no members or constants.
 */
package com.rallenex;

public final class AppConstants {
}
