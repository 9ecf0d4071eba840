/*
 * Holds a fixed list of Play product ids, split into subscriptions and one-time products, plus a
 * format check for purchase tickets. PlayStore.buy uses ticket and known to reject a request
 * before any network call, and uses subscription to choose between the SUBS and INAPP product
 * types.
 */
package com.raltalin.titanswords;

import java.util.Set;

final class PlayProducts194 {
    /**
     * Ids sold as subscriptions; buy looks for a monthly base plan for these.
     */
    private static final Set<String> SUBSCRIPTIONS = Set.of("artisan194", "burdenbearer194", "champion194", "companion194", "essentials194", "explorer194", "familiar194", "forgeguard194", "geneweaver194", "herald194", "insight194",
        "land_rent", "masterarms194", "moonwell194", "oakheart194", "pass176", "patron194", "quartermaster194", "royal194", "royalblessings194", "royalevolution194", "scout194", "sovereign194", "stylist194", "twins194",
        "vip194", "wardrobe194");
    /**
     * Ids sold as one-time products; buy uses the first one-time offer for these.
     */
    private static final Set<String> ONE_TIME = Set.of("burdenbearer194_90", "familiar194_90", "festival194", "forgeguard194_90", "geneweaver194_90", "insight194_90", "land_citadel", "land_citadel_upgrade", "land_keep",
        "moonwell194_90", "oakheart194_90", "royal194_90", "ti100", "ti1000", "ti250", "ti50", "ti500", "titanium_unit", "vip194_90days");

    static boolean subscription(String id) {
        return SUBSCRIPTIONS.contains(id);
    }

    /**
     * The null test must come first, because sets built by Set.of throw NullPointerException from
     * contains(null); subscription has no such guard.
     */
    static boolean known(String id) {
        return id != null && (SUBSCRIPTIONS.contains(id) || ONE_TIME.contains(id));
    }

    /**
     * matches needs the whole string to fit: lowercase hex in 8-4-4-4-12 groups, for example
     * "0123abcd-0000-4a5b-9c8d-00112233aabb" passes, while the same text in uppercase or an empty
     * string fails.
     */
    static boolean ticket(String ticket) {
        return ticket != null && ticket.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}");
    }
}
