/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android key store under one
 * fixed alias, and passes the ciphertext around as Base64 text. getKeyStore loads the store and
 * creates the pair if the alias is absent. encrypt uses the public key from the pair's
 * certificate, and decrypt uses the private key. All three methods are synchronized on the class,
 * so concurrent first callers cannot both generate the pair.
 */
package app.logincache;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class RsaCrypto {
    public static final String KEY_ALIAS = "cx_login_alias";

    // Loads the Android key store, creating the RSA key pair on first use
    public static synchronized KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The store must be loaded before it can be queried, and the Android key store takes
            // no stream or password.
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                // The pair's certificate is valid from now until 100 years from now.
                endDate.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(AppManager.getInstance().getApp())
                        .setAlias(KEY_ALIAS)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(startDate.getTime())
                        .setEndDate(endDate.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                // The returned pair is not kept, because generation stores it under the alias,
                // where containsAlias and getEntry find it later.
                generator.generateKeyPair();
            }
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means some step failed, and encrypt and decrypt both check for it and return an
        // empty string.
        return null;
    }

    /**
     * Blank input, a null key store or any exception gives an empty string. With PKCS#1 padding,
     * input longer than the key's modulus size minus 11 bytes fails and also gives an empty
     * string.
     */
    public static synchronized String encrypt(String text) {
        if (CommonUtils2.isNotBlank(text)) {
            try {
                KeyStore keyStore = getKeyStore();
                if (keyStore != null) {
                    // The entry is read without a password and cast to a private key entry.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
                    Cipher cipher;
                    // From Android P on, the cipher is requested from the AndroidOpenSSL provider,
                    // and earlier versions use the default provider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                    } else {
                        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    }
                    cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                    byte[] encryptBytes = cipher.doFinal(text.getBytes("UTF-8"));
                    // Base64.DEFAULT may insert line breaks, and decrypt decodes with the same
                    // flag.
                    return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reverses encrypt by Base64-decoding, decrypting with the private key and reading the bytes
     * as UTF-8. Blank, malformed or foreign input gives an empty string.
     */
    public static synchronized String decrypt(String text) {
        if (CommonUtils2.isNotBlank(text)) {
            try {
                KeyStore keyStore = getKeyStore();
                if (keyStore != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
                    // Here the default provider is used on every Android version.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                    byte[] decryptBytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
                    return new String(decryptBytes, 0, decryptBytes.length, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
