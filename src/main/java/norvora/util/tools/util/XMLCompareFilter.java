package norvora.util.tools.util;

/**
 * Abstract XMLCompare filter. The XMLCompare class calls this filter when it
 * detects a difference between two elements. If the isDifferent method
 * returns "true", the difference will be reported. If it returns "false",
 * the difference will not be reported.
 *
 */
public abstract class XMLCompareFilter {

  /**
   * Decides whether a detected difference is reported.
   * <p>
   * @param e1 - One of the elements.
   * @param e2 - The other element.
   * @param attributeName - The differing attribute, or null.
   * @return <code>true</code> if different
   */
  abstract public boolean isDifferent(XMLCompare.ElemInfo e1,
    XMLCompare.ElemInfo e2, String attributeName);
}
