package app.auth;

/**
 * The password as sent with uph=1: the lowercase hex MD5 of its UTF-8 bytes (TextCodec.hash).
 */
public class AuthHelper {

    public static String encodePassword(String password) {
        return new TextCodec().hash(password == null ? "" : password, "MD5");
    }
}
