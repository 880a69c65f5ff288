/*
 * Lazily created single instance that forwards every request to Utility.openUrl along with the
 * access token it holds. Its constructor sets a gzip Accept-Encoding header through Utility once,
 * when the instance is first made.
 */
package com.dalretra.book.c000000283824.net;

import android.content.Context;

public class NetService {

    private AccessToken mAccessToken;
    /**
     * Read once when the class loads; the system property "cartoonbook.server" overrides the
     * built-in address.
     */
    public static String SERVER = System.getProperty("cartoonbook.server", "http://203.0.113.35:8091/cartoonbook/service");
    private static NetService mNetServiceInstance = null;

    private NetService() {
        mAccessToken = null;
        Utility.setRequestHeader("Accept-Encoding","gzip");
    }

    public static NetService getInstance() {
        if (mNetServiceInstance == null) {
            mNetServiceInstance = new NetService();
        }
        return mNetServiceInstance;
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public String request(Context context, String url, NetParameters params, String httpMethod) throws  NetException {

        // The token is null until setAccessToken is called and is passed along as it is.
        return Utility.openUrl(context, url, httpMethod, params, mAccessToken);
    }


}
