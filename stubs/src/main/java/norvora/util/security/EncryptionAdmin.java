/*
 * Stand-in for the server's password encryption (not part of this project; its algorithm is not
 * known): a one-way SHA-256 digest, Base64 encoded, that RMIAuthentication compares against.
 */
package norvora.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class EncryptionAdmin {

  private EncryptionAdmin() {}

  public static String encryptPassword(String password) throws NoSuchAlgorithmException {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(
      String.valueOf(password).getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(digest);
  }
}
