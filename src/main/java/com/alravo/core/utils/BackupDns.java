/*
 * Resolves a host by combining the non-loopback results of the delegate lookup with one optional
 * fixed address. A failed or empty delegate lookup leaves only the alternative address, and an
 * alternative that can't be resolved is printed and skipped, so the returned list can be empty.
 */
package com.alravo.core.utils;

import h.t;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BackupDns implements t {
    public final String alternativeIp;

    public BackupDns(String alternativeIp) {
        this.alternativeIp = alternativeIp;
    }

    @Override // h.t
    public List<InetAddress> lookup(String hostname) {
        List list;
        f.m.b.d_2.d(hostname, "hostname");
        ArrayList arrayList = new ArrayList();
        try {
            list = t.b.lookup(hostname);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            list = null;
        }
        // Loopback addresses from the delegate are left out.
        if (!(list == null || list.isEmpty())) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                InetAddress inetAddress = (InetAddress) it.next();
                if (!inetAddress.isLoopbackAddress()) {
                    arrayList.add(inetAddress);
                }
            }
        }
        // The alternative address is added last, after any delegate results; a literal IP string
        // is parsed by InetAddress.getByName without a network query.
        String ip = this.alternativeIp;
        if (ip != null) {
            try {
                InetAddress byName = InetAddress.getByName(ip);
                f.m.b.d_2.c(byName, "getByName(alternativeIp)");
                arrayList.add(byName);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }
}
