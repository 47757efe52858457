package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Private store for secrets (the PIN under "pc"): each value is AES-GCM encrypted with a random
 * app key and kept as Base64(iv + ciphertext) in the prefs file "kotat_secure". get returns ""
 * when the key is absent or the value cannot be decrypted.
 */
public class EncryptedPrefs {

    private final SharedPreferences prefs;

    public EncryptedPrefs(Context context) {
        this.prefs = context.getSharedPreferences("kotat_secure", Context.MODE_PRIVATE);
    }

    private SecretKeySpec key() {
        String stored = prefs.getString("k", "");
        byte[] raw;
        if (stored.equals("")) {
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            prefs.edit().putString("k", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else
            raw = Base64.decode(stored, Base64.NO_WRAP);
        return new SecretKeySpec(raw, "AES");
    }

    public void put(String key, String value) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            prefs.edit().putString(key, Base64.encodeToString(all, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String get(String key) {
        String stored = prefs.getString(key, "");
        if (stored.equals("")) return "";
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
