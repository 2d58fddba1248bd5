/*
 * Declares an empty utility class with no members.
 */
package com.syvelio.at.utils.jpos;

public class JPOSUtils {
}
