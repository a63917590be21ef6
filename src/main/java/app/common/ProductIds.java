/*
 * Fixed list of in-app product ids; Arrays.asList makes it fixed-size, so add or remove throws
 * UnsupportedOperationException.
 */
package app.common;

import java.util.Arrays;
import java.util.List;

public final class ProductIds {
    public static final List<String> productIds = Arrays.asList(
            "talkwoo_33",
            "talkwoo_170",
            "talkwoo_330",
            "talkwoo_670",
            "talkwoo_1690",
            "talkwoo_3290");
}
