/*
 * Declares an empty public class with no fields or methods.
 */
package com.telratec.m.skin;

public class SkinnableColorStateList {

}
