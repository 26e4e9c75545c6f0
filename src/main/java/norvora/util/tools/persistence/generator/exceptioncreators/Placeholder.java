/*
 * Value object for one parsed placeholder, holding its index, type character and accepted argument
 * classes, plus names built from them for generated code; index 2 with type 'd' gives argument
 * arg2 and text %2d.
 */
package norvora.util.tools.persistence.generator.exceptioncreators;

/**
 * Models the argument placeholder in a given string. For example, "%1s" would
 * be one potential placeholder.
 */
class Placeholder {

  final private int index;

  final private Class<?>[] messageArgClasses;

  final private char token;

  public Placeholder(int index, char token, Class<?>[] messageArgClasses) {
    this.index = index;
    this.token = token;
    this.messageArgClasses = messageArgClasses;
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof Placeholder) {
      Placeholder placeholder = (Placeholder) rhs;
      // The class array is compared by reference; placeholders built by Locale share the array
      // stored for each type character, so placeholders of the same type compare equal.
      return placeholder.index == index && placeholder.token == token
          && placeholder.messageArgClasses == messageArgClasses;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  public String getArgumentName() {
    return "arg" + index;
  }

  public int getIndex() {
    return index;
  }

  public Class<?>[] getMessageArgClasses() {
    return messageArgClasses;
  }

  public String getPlaceholderName() {
    return "%" + index + token;
  }

  public char getToken() {
    return token;
  }
}
