package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.model.UMLClass;

/**
 * Gives access to the AuditMappings class of the model, the unstereotyped
 * class listing the audit fields.
 */
public final class UMLAuditmappingsClassWrapper {

  /**
   * Created eagerly. The wrapper holds no state, so one instance serves every caller.
   */
  private static final UMLAuditmappingsClassWrapper stInstance =
    new UMLAuditmappingsClassWrapper();

  private UMLAuditmappingsClassWrapper() {
  }

  public static UMLAuditmappingsClassWrapper getInstance() {
    return stInstance;
  }

  /**
   * @return true if the model has an AuditMappings class
   */
  public boolean isAuditMappingsAvailable() {
    return getAuditMappings() != null;
  }

  /**
   * @return the AuditMappings class, or null if the model has none
   */
  public UMLClass getAuditMappings() {
    // Looked up on every call and never cached, so the answer follows the current contents of the
    // default model.
    return UMLModelExt.getDefaultModel().getUniqueClassByName(
      UMLModelConstants.kAuditMappingsClassName);
  }
}
