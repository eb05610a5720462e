/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 text, and returns the
 * ciphertext as Base64 text.
 */
package com.syvitra.cc_avenue.utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    /**
     * The key text is Base64-decoded, parsed as an X.509 public key, then used with PKCS#1 v1.5
     * padding on the UTF-8 bytes. Any exception is printed and the method returns null, so callers
     * must check for null.
     */
    public static String encrypt(String plainText, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));

            // get an RSA cipher object
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            String encryptedBase64 = Base64.encodeToString(cipherText, Base64.DEFAULT);

            return encryptedBase64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
