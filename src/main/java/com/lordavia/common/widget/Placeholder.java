/*
 * Declares an empty public class with no fields or methods.
 */
package com.lordavia.common.widget;

public class Placeholder {

}
