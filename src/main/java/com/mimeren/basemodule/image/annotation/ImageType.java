/*
 * Marker annotation with no elements, kept only in source and dropped by the compiler.
 */
package com.mimeren.basemodule.image.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageType {
}
