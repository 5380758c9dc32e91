// Replacement for xUtils 2's OnItemLongClick annotation, written from this app's calls.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method (AdapterView<?>, View, int, long) returning boolean, called on a long click of an item of the AdapterView with this id. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemLongClick {
	int value();
}
