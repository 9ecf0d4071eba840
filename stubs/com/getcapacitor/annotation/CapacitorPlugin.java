/*
 * Stand-in for Capacitor's plug-in annotation (no Maven artifact of Capacitor is served): the name
 * the web layer calls the plug-in by.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name();
}
