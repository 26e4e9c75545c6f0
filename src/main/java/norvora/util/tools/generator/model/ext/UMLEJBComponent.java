/*
 * Tells ejb server modules apart by type only, passing construction unchanged to
 * UMLServerComponent.
 */
package norvora.util.tools.generator.model.ext;

/**
 * A server module stereotyped &lt;&lt;ejb&gt;&gt;.
 */
public class UMLEJBComponent extends UMLServerComponent {

  public UMLEJBComponent(String name, String stereotype, String documentation,
      String annotation) {
    super(name, stereotype, documentation, annotation);
  }
}
