package norvora.util.tools.generator.code;

import norvora.util.tools.generator.Generator;

import java.util.Hashtable;

/**
 *
 * The TokenTable extends Hashtable and hashes key/value pairs of Tokens/Strings.
 * It is used to replace Tokens with strings.
 *
 */

public final class TokenTable extends Hashtable<Token, String> {

  private static final long serialVersionUID = 1L;

  private static final char kTokDelimChar = '\u00a3';
  /**
   * The initial buffer capacity is 64 * 64 = 4096 characters.
   */
  private static int stTokenBufSize = 64 * 64;
  /**
   * This is the single shared table. Values put by one generator step remain visible to every
   * later replaceToken call.
   */
  private static TokenTable stTokenTable = new TokenTable();
  private static boolean stDiscardTokenBuffer = false;

  private StringBuffer tokenBuf;

  /**
   * Initial size of the Hashtable is equal to the number of static tokens that
   * exist in the Token class times 2. Multiply by 2 so as to ensure a sensible
   * initial capacity.
   */
  private TokenTable() {
    // The starting capacity is twice the token count. For example, 150 tokens give a capacity of
    // 300, so filling every token stays under the default 0.75 load factor and avoids a rehash.
    super(Token.getNumberOfTokens() * 2);
    tokenBuf = new StringBuffer(stTokenBufSize);
  }

  public static TokenTable getInstance() {
    return stTokenTable;
  }

  private String getToken(String tokenName) {
    // The String key finds the Token entry because Token.equals matches on the name's String hash
    // code.
    return get(tokenName);
  }

  public void putToken(Token tokenName, String tokenValue) {
    put(tokenName, tokenValue);
  }

  public String replaceToken(String input) {
    int inLen = input.length();

    int inIndx = 0; // input index

    // The buffer is reused across calls, so the returned String must be taken before the next
    // call. When the discard flag is set, a fresh buffer replaces a grown one.
    if (stDiscardTokenBuffer) {
      tokenBuf = new StringBuffer(stTokenBufSize);
    } else {
      tokenBuf.setLength(0);
    }

    int tokStartIndx, tokEndIndx;

    while (inIndx <= inLen) {
      tokStartIndx = input.indexOf(kTokDelimChar, inIndx);

      // When no delimiter remains, the rest of the input is copied as is. Input with no tokens
      // comes back unchanged.
      if (tokStartIndx == -1 || tokStartIndx == inLen) {
        tokenBuf.append(input.substring(inIndx));
        break;
      }

      tokenBuf.append(input.substring(inIndx, tokStartIndx));

      // find end-token
      tokEndIndx = input.indexOf(kTokDelimChar, tokStartIndx + 1);
      // An unmatched opening delimiter and everything after it are copied literally.
      if (tokEndIndx == -1) {
        tokenBuf.append(input.substring(tokStartIndx));
        break;
      }

      String tokenName = input.substring(tokStartIndx + 1, tokEndIndx);
      // For example, "££" outputs a single "£".
      if (tokenName.length() == 0) {
        // two token delimiters after each other
        tokenBuf.append(kTokDelimChar);
      } else {
        String tokValue = getToken(tokenName);
        // An unset token is dropped from the output unless unset-token reporting is on. When it is
        // on, the delimited reference is kept and a warning plus a stack trace are printed.
        if (tokValue == null) {
          if (Generator.isShowUnsetTokens()) {
            tokenBuf.append(input.substring(tokStartIndx, tokEndIndx + 1));
            System.err.println("Token '" + tokenName
              + "' has not been set in '" + input + "'.");
            new Exception("Dummy Exception for stack tracing")
              .printStackTrace(System.out);
          }
        } else {
          // The value is inserted without rescanning, so delimiters inside a value stay literal.
          // For example, "a£CLASSNAME£b" with CLASSNAME set to "Foo" gives "aFoob".
          tokenBuf.append(tokValue);
        }
      }
      // Scanning resumes after the closing delimiter, so the same delimiter is never used to open
      // a new token.
      inIndx = tokEndIndx + 1;
    }
    return tokenBuf.toString();
  }
}
