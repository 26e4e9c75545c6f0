package norvora.util.rules.functor;

/**
 * Node names of the custom function metadata XML: a root element of any name
 * holding one {@value #kCustomFunctionNode} element per function, named by its
 * {@value #kNameAttribute} attribute. Whatever a function element contains is
 * its metadata and is carried over as it is.
 */
public interface CustomFunctionNodes {

  /** Element describing one custom function. */
  String kCustomFunctionNode = "CustomFunction";

  /** Attribute holding the function name. */
  String kNameAttribute = "name";
}
