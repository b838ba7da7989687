package app.net;

import android.content.Context;
import android.util.Base64;

import com.braleria.OAM.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The SOAP protocol's encoding: the header and the body travel as Base64 text of their
// AES/CBC/PKCS5 cipher, with the key and IV held as the string resources "key" and "IV".
public class CryptoUtil {

    public static String encryptHeader(String xml, String soapAction, Context context) {
        return encrypt(xml, context);
    }

    public static String encryptBody(String xml, String soapAction, Context context) {
        return encrypt(xml, context);
    }

    // iv and key name the string resources that hold them
    public static String decrypt(String cipherText, String iv, String key, String soapAction, Context context) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, resource(context, key), resource(context, iv));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }

    private static String encrypt(String xml, Context context) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, context.getString(R.string.key), context.getString(R.string.IV));
            return Base64.encodeToString(cipher.doFinal(xml.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
