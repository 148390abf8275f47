package com.telratec.m.utils;

/**
 * An empty public class in the utils package, with no fields or methods.
 */
public class ImageLoaderUtil {
}
