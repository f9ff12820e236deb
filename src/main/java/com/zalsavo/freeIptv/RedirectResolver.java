package com.zalsavo.freeIptv;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class RedirectResolver{
    /**
     * Returns where the link redirects to, without following it. NO_PROXY bypasses any system
     * proxy.
     */
    private static String resolveRedirect(String link) throws IOException{
        // Open connection to the shortlink and turn off auto redirect following:
        URL url = new URL(link);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(false);

        // Read the "Location" header from the 30* response which contains the URL
        // that the shortlink *would* point to:
        String actualUrl = conn.getHeaderField("Location");

        //Clean up:
        conn.disconnect();

        // getHeaderField sends the request. With no Location header, for example on a 200, this is
        // null.
        return actualUrl;
    }

    /**
     * Resolves one fixed short link and prints the result to standard output.
     */
    public static void printShortLinkTarget(String[] args) throws IOException{
        String actualUrl = resolveRedirect("http://goo.gl/WT6eFw");

        // Demonstrate if it worked:
        System.out.println("http://goo.gl/WT6eFw-->" + actualUrl);
    }
}
