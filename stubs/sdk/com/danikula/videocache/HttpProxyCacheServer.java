/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache, not served
 * here): no local caching proxy runs; getProxyUrl returns the address it is given, so players
 * stream straight from it.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
