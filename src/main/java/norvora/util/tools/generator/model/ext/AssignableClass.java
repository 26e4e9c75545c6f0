package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.code.server.ConversionPair;

import java.util.HashMap;

/**
 * A class whose instances can be assigned to and from other assignable
 * classes.
 */
public interface AssignableClass {

  /**
   * @param conversionPair a source/target pair to generate assign code for
   */
  void addConversionPair(ConversionPair conversionPair);

  /**
   * @return the conversion pairs keyed by their pair key
   */
  HashMap<String, ConversionPair> getConversionPairsMap();
}
