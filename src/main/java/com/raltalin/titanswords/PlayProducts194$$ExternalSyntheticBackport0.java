/*
 * Empty public final class with no fields or methods.
 */
package com.raltalin.titanswords;

public final class PlayProducts194$$ExternalSyntheticBackport0 {}
