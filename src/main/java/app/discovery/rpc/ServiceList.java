/*
 * Declares only one field descriptor: services, with id 1 and type code 15.
 */
package app.discovery.rpc;

import java.io.Serializable;

public class ServiceList implements Serializable {
    public static final j.a.a.l.d_2 SERVICES_FIELD = new j.a.a.l.d_2("services", (byte) 15, (short) 1);
}
