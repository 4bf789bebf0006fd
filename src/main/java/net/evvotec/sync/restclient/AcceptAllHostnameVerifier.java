/*
 * Host name check whose verify returns true for every host and session; the single INSTANCE is
 * kept for callers to reuse.
 */
package net.evvotec.sync.restclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name; goes with TrustAllManager.
 */
public class AcceptAllHostnameVerifier implements HostnameVerifier {

    public static final AcceptAllHostnameVerifier INSTANCE = new AcceptAllHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
