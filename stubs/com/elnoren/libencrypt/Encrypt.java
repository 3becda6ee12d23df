// Stand-in for the app's native encryption library (libencrypt), whose native code and key can't be
// had: DES (ECB, PKCS5 padding) over Base64 text, with the stand-in key below, which the stand-in
// server uses for the secrets it hands out (the IM password).
package com.elnoren.libencrypt;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    /** The stand-in key (DES takes 8 bytes). */
    public static final String STANDIN_KEY = "standin!";

    private static boolean ready;

    public static void native_init(Application application) {
        ready = true;
    }

    /** Decrypts Base64 DES text; null when the library isn't initialised or the text doesn't decrypt. */
    public static String desDecrypt(int type, String data) {
        if (!ready || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(STANDIN_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
