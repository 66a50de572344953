package app.network;

/**
 * The SHA-256 pin of the API server's public key, from the setting SAM_SERVER_PIN. Pins apply to
 * HTTPS only.
 */
public final class CertPins {
    public static String serverPin() {
        String pin = System.getenv("SAM_SERVER_PIN");
        return pin != null ? pin : "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    }
}
