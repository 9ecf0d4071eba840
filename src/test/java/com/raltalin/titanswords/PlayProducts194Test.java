/*
 * Checks PlayProducts194's two static checks. ticket accepts only a lower-case hex id in five dash
 * groups, and rejects upper case, extra characters, empty and null. known and subscription sort
 * product ids into unknown, one-time and subscription.
 */
package com.raltalin.titanswords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class PlayProducts194Test {
    @Test
    public void ticketIsWholeLowerCaseHexInFiveGroups() {
        assertTrue(PlayProducts194.ticket("0123abcd-0000-4a5b-9c8d-00112233aabb"));
        assertFalse(PlayProducts194.ticket("0123ABCD-0000-4A5B-9C8D-00112233AABB"));
        // One character more fails, so the match covers the whole string, not just a prefix.
        assertFalse(PlayProducts194.ticket("0123abcd-0000-4a5b-9c8d-00112233aabb0"));
        assertFalse(PlayProducts194.ticket(""));
        assertFalse(PlayProducts194.ticket(null));
    }

    @Test
    public void productsAreSubscriptionsOrOneTime() {
        assertFalse(PlayProducts194.known(null));
        assertFalse(PlayProducts194.known("ti75"));
        assertTrue(PlayProducts194.known("ti100") && !PlayProducts194.subscription("ti100"));
        assertTrue(PlayProducts194.known("artisan194") && PlayProducts194.subscription("artisan194"));
    }
}
