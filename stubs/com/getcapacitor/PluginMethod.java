/*
 * Stand-in for Capacitor's annotation that opens a plug-in method to the web layer.
 */
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {}
