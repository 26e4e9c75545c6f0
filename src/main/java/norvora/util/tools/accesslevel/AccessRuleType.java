package norvora.util.tools.accesslevel;

/**
 * The definition of the different types of access rules. External classes and
 * operations are accessible, internal ones are discouraged and restricted ones
 * are not accessible.
 * 
 */
public enum AccessRuleType {

  // ___________________________________________________________________________
  // Enumerated type value
  /**
   * Indicates it is benign to access.
   */
  ACCESSIBLE {

    // _______________________________________________________________________
    // Method
    /**
     * Returns "accessible"
     * 
     * @return "accessible"
     * 
     */
    @Override
    public String toString() {
      // These lowercase strings are also the keywords matched case-insensitively in a jar's
      // default access rule file, so renaming them changes how that file is parsed.
      return "accessible";
    }
  },
  // ___________________________________________________________________________
  // Enumerated type value
  /**
   * Indicates not advisable to access.
   */
  DISCOURAGED {

    // _______________________________________________________________________
    // Method
    /**
     * Returns "discouraged"
     * 
     * @return "discouraged"
     * 
     */
    @Override
    public String toString() {
      return "discouraged";
    }
  },
  // ___________________________________________________________________________
  // Enumerated type value
  /**
   * Indicates it is not benign to access.
   */
  NONACCESSIBLE {

    // _______________________________________________________________________
    // Method
    /**
     * Returns "nonaccessible"
     * 
     * @return "nonaccessible"
     * 
     */
    @Override
    public String toString() {
      return "nonaccessible";
    }
  }
}
