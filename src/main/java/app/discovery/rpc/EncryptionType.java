/*
 * Wraps an int code in shared constants, reports it through getValue, and maps constant names back
 * to those constants.
 */
package app.discovery.rpc;

import java.io.Serializable;

public class EncryptionType implements j.a.a.f_2, Serializable {

    public static final EncryptionType NO_ENCRYPTION = new EncryptionType(0);
    public static final EncryptionType EXTERNAL_ENCRYPTION = new EncryptionType(1);
    public static final EncryptionType SERVICE_ENCRYPTION = new EncryptionType(2);
    public static final EncryptionType INTERNAL_ENCRYPTION = new EncryptionType(4);
    public static final EncryptionType AUTHENTICATED = new EncryptionType(8);
    /**
     * 9 is AUTHENTICATED's 8 plus EXTERNAL_ENCRYPTION's 1; the other codes are 0 and distinct
     * powers of two.
     */
    public static final EncryptionType AUTHENTICATED_EXTERNAL_ENCRYPTION = new EncryptionType(9);

    public final int value;

    public EncryptionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Matches only the exact, case-sensitive constant names and returns the shared instance; any
     * other name, null included, gives null.
     */
    public static EncryptionType findByName(String name) {
        if ("NO_ENCRYPTION".equals(name)) return NO_ENCRYPTION;
        if ("EXTERNAL_ENCRYPTION".equals(name)) return EXTERNAL_ENCRYPTION;
        if ("SERVICE_ENCRYPTION".equals(name)) return SERVICE_ENCRYPTION;
        if ("INTERNAL_ENCRYPTION".equals(name)) return INTERNAL_ENCRYPTION;
        if ("AUTHENTICATED".equals(name)) return AUTHENTICATED;
        if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name)) return AUTHENTICATED_EXTERNAL_ENCRYPTION;
        return null;
    }

}
