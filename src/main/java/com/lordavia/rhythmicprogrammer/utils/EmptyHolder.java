/*
 * Declares a public class that has no members of its own.
 */
package com.lordavia.rhythmicprogrammer.utils;

public class EmptyHolder {
}
