/*
 * Builds pairing tokens from a Base64 X.509 RSA public key. generateTokens first decodes and
 * parses the key; a missing or unparsable key yields an empty list. Otherwise it makes two tokens,
 * each getting the next counter value from the shared Config, a 30-byte random nonce with no zero
 * bytes, the Base64 text of the counter, and the nonce encrypted with RSA-OAEP under the key and
 * Base64-encoded. Errors within a token are logged and leave that field null rather than dropping
 * the token.
 */
package app.capture;

import android.util.Base64;

import app.capture.codec.Config;
import app.common.log.Logger2;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;

public class TokenGenerator
{
    /**
     * Its limit field is the running counter; it advances by two on every call that gets past key
     * parsing, so counters keep increasing across calls on the same generator.
     */
    public Config sequence = new Config();

    public ArrayList<PairingToken> generateTokens(String publicKey)
    {
        try
        {
            PublicKey key = null;
            {
                // A null publicKey skips parsing and falls through to the "Invalid public Key"
                // exception; decode or parse errors are logged and also end with key set to null.
                if (publicKey != null)
                {
                    try
                    {
                        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);

                        X509EncodedKeySpec keySpec = null;
                        {
                            if (keyBytes != null)
                                keySpec = new X509EncodedKeySpec(keyBytes);
                        }

                        key = null;
                        {
                            if (keySpec != null)
                            {
                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                key = keyFactory.generatePublic(keySpec);
                            }
                        }

                        if (key == null)
                            throw new Exception();
                    }
                    catch (Exception e)
                    {
                        Logger2.logException(e);
                        key = null;
                    }
                }
            }

            // Every bad-key case ends here, and the outer catch then returns a new empty list
            // instead of throwing to the caller.
            if (key == null)
                throw new Exception("Invalid public Key");

            ArrayList<PairingToken> answer = new ArrayList<>();
            answer.clear();

            for (int i = 0; i < 2; i++)
            {
                PairingToken token = new PairingToken();
                {
                    // The post-increment uses the current limit and then advances it: with limit
                    // at 5, the two tokens get counters 5 and 6 and limit ends at 7. The byte cast
                    // keeps only the low 8 bits, so 256 gives 0 again.
                    token.counter = new byte[] { (byte)sequence.limit++ };

                    byte[] nonceBytes = new byte[30];
                    {
                        try
                        {
                            new SecureRandom().nextBytes(nonceBytes);
                        }
                        catch (Exception e)
                        {
                            // If SecureRandom throws, the nonce is filled with 0,1,...,29 instead;
                            // the zero at index 0 is then replaced by the loop below.
                            Logger2.logException(e);
                            {
                                for (int n = 0; n < 30; n++)
                                    nonceBytes[n] = (byte)n;
                            }
                        }

                        // The nonce must not contain zero bytes
                        for (int n = 0; n < 30; n++)
                        {
                            // Each zero byte becomes 0x63, so the resulting nonce is never
                            // all-zero and contains no zero byte whatever the source.
                            if (nonceBytes[n] == 0)
                                nonceBytes[n] = (byte)0x63;
                        }
                    }
                    token.nonce = nonceBytes;

                    String counterData = null;
                    {
                        try
                        {
                            if (token.counter == null) throw new Exception("Invalid data");
                            // Base64.DEFAULT appends a trailing newline, so this string ends in a
                            // line break.
                            counterData = Base64.encodeToString(token.counter, Base64.DEFAULT);
                        }
                        catch (Exception e)
                        {
                            Logger2.logException(e);
                        }
                    }

                    // nonceBase64 receives the encoded counter byte, not the nonce; it stays null
                    // if the encoding failed.
                    token.nonceBase64 = counterData;

                    try
                    {
                        if (nonceBytes == null) throw new Exception("Invalid data");
                        // The 30-byte nonce is encrypted whole in one doFinal call with OAEP
                        // padding over SHA-1, which fits well inside one RSA block for common key
                        // sizes.
                        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
                        rsaCipher.init(Cipher.ENCRYPT_MODE, key);

                        String encoded64 = Base64.encodeToString(rsaCipher.doFinal(nonceBytes), Base64.DEFAULT);

                        token.encryptedNonce = encoded64;
                    }
                    catch (Exception e)
                    {
                        Logger2.logException(e);
                        {
                            // A token whose encryption failed is still added to the list, with
                            // encryptedNonce null, so callers can get two tokens with one or both
                            // of them lacking the encrypted value.
                            token.encryptedNonce = null;
                        }
                    }

                    answer.add(token);
                }
            }

            return answer;
        }
        catch (Exception e)
        {
            Logger2.logException(e);
        }

        return new ArrayList<>();
    }
}
