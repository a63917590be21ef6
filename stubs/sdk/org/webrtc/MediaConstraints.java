/*
 * Stand-in for WebRTC's MediaConstraints (its served build needs Android native libraries): the
 * key/value options given to sources, offers and answers ("OfferToReceiveVideo" = "true", ...).
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * Whether a mandatory or optional pair gives the key the value "true".
     */
    boolean isTrue(String key) {
        for (List<KeyValuePair> pairs : java.util.Arrays.asList(mandatory, optional)) {
            for (KeyValuePair pair : pairs) {
                if (pair.getKey().equals(key)) {
                    return "true".equalsIgnoreCase(pair.getValue());
                }
            }
        }
        return false;
    }
}
