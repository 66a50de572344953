/*
 * Immutable record of a proxy's type, host, port and credentials, set once by the constructor and
 * read through the public final fields or the getters.
 */
package com.galvilor.libdc;

public final class ProxyServer {
    public final ProxyServerType mType;

    public final String mHostname;

    /**
     * A signed short holds -32768 to 32767, so a port such as 50000 is stored as 50000 - 65536 =
     * -15536.
     */
    public final short mPort;

    public final String mUsername;

    public final String mPassword;

    public ProxyServer(ProxyServerType type, String hostname, short port, String username, String password) {
        mType = type;
        mHostname = hostname;
        mPort = port;
        mUsername = username;
        mPassword = password;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getPassword() {
        return mPassword;
    }

    public short getPort() {
        return mPort;
    }

    public ProxyServerType getType() {
        return mType;
    }

    public String getUsername() {
        return mUsername;
    }

    @Override
    public String toString() {
        // Lists all five fields, the password among them.
        return "ProxyServer{" + "mType=" + mType + "," + "mHostname=" + mHostname + "," + "mPort=" + mPort + "," + "mUsername=" + mUsername + "," + "mPassword=" + mPassword + "}";
    }
}
