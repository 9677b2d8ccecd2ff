// Stands in for ErrorResult of the ImageFileSelector library (com.sw926.imagefileselector), which
// Maven Central does not serve. A small stand-in: the reasons a pick or photo can fail.
package com.sw926.imagefileselector;

/**
 * Why ImageFileSelector gave no file.
 */
public enum ErrorResult {
    canceled,
    error
}
