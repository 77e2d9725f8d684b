package com.welvavan.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The DNS that HTTP requests resolve host names with. The default one asks the system resolver.
 */
public class HttpDnsProvider implements Dns {
    private static final HttpDnsProvider DEFAULT = new HttpDnsProvider();

    public static HttpDnsProvider getDefault() {
        return DEFAULT;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
