package com.gardavex.photo.util;

/**
 * The pictures GalleryActivity pages through, set by the screen that opens it.
 */
public class Bimp {
	public static String[] imagePaths;
}
