/*
 * Plain holder that TokenGenerator fills: a counter byte, a raw nonce and two Base64 strings.
 */
package app.capture;

public class PairingToken
{
    public byte[] counter;
    public byte[] nonce;

    public String nonceBase64;
    public String encryptedNonce;
}
