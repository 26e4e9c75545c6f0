package norvora.util.tools.generator.model.ext;

/**
 * A server module without a specific stereotype.
 */
public class UMLComponent extends UMLServerComponent {

  public UMLComponent(String name, String stereotype, String documentation,
      String annotation) {
    // Holds no state; the class type alone marks the module kind.
    super(name, stereotype, documentation, annotation);
  }
}
