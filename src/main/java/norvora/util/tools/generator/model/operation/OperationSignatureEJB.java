package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;

/**
 * Java method signatures of operations for the generated EJB classes.
 */
public final class OperationSignatureEJB {

  /**
   * Appended to every generated signature, so each skeleton method declares the application
   * exception.
   */
  private static final String kThrows =
    " throws norvora.util.exception.AppException";

  private OperationSignatureEJB() {
  }

  /**
   * @return "public type name(type arg, ...) throws ..." of the operation
   */
  public static String getSignatureForSkeletonImplementation(UMLOperationExt op) {
    // Parameters are joined with ", " and have no trailing separator; an operation without
    // parameters gives "name()".
    StringBuilder args = new StringBuilder();
    for (int i = 0; i < op.getParameters().size(); i++) {
      UMLParameter p = op.getParameter(i);
      if (i > 0) {
        args.append(", ");
      }
      args.append(getJavaType(p.getParameterTypeClass(),
        p.getTypeFullQualifiedName())).append(' ').append(p.getName());
    }
    String returnType = op.isVoid() ? "void"
      : getJavaType(op.getTypeClass(), op.getTypeFullQualifiedName());
    return "public " + returnType + " " + op.getName() + "(" + args + ")"
      + kThrows;
  }

  /**
   * @return the signature of a message style web service operation, which
   *         takes and returns a W3C document
   */
  public static String getSignatureForSkeletonMsgStyleWSImpl(UMLOperationExt op) {
    return "public org.w3c.dom.Document " + op.getName()
      + "(org.w3c.dom.Document xmlMessage)" + kThrows;
  }

  /**
   * A domain class is written as its Java mapping rather than its model name; any other type keeps
   * its fully qualified name.
   */
  private static String getJavaType(UMLClass typeClass, String qualifiedName) {
    if (typeClass instanceof UMLDomainClass) {
      return ((UMLDomainClass) typeClass).getJavaMapping();
    }
    return qualifiedName;
  }
}
