/*
 * Holds one code table code with its per-locale descriptions and writes it into the generated
 * entry class as a documented public static final constant. The content handler creates it, adds
 * locales while parsing, then calls write once at the code's end tag.
 */
package norvora.util.tools.persistence.generator.codetableentries;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Code {

  private final String codetableFullClassName;

  private final String generatedFullClassName;

  private final String javaIdentifier;

  /**
   * Kept in the order added, which is the order the javadoc lines are written.
   */
  private final List<Locale> locales = new ArrayList<Locale>();

  private final boolean removed;

  private final String value;

  public Code(final String codetableFullClassName,
      final String generatedFullClassName, final String value,
      final String javaIdentifier, final boolean removed) {

    this.codetableFullClassName = codetableFullClassName;
    this.generatedFullClassName = generatedFullClassName;
    this.value = value;
    this.javaIdentifier = javaIdentifier;
    this.removed = removed;
  }


  public void addLocale(final Locale locale) {

    locales.add(locale);
  }


  public void write(final OutputFileWriter writer) throws IOException {

    // Nothing is written for a removed code or for one whose identifier is null or blank; an
    // identifier of "  " trims to empty and is skipped.
    if (javaIdentifier != null && javaIdentifier.trim().length() != 0
        && !removed) {

      writer.write("  /**\n");
      writer.write("   * " + value + ". \n");

      // One line per locale, for example "en_GB = text".
      for (final Locale locale : locales)
        writer.write("   * " + locale.toString() + " = "
            + locale.getDescriptionText() + " \n");

      writer.write("   */\n");
      // The constant is trimmed as get() trims, but built with the constructor: get() validates,
      // which may need a database transaction that class initialisation does not have.
      writer.write("  public static final " + generatedFullClassName + " "
          + javaIdentifier + " = new " + generatedFullClassName
          + "(norvora.util.type.StringHelper.trimExternal(" + codetableFullClassName + "."
          + javaIdentifier + "));\n");
      writer.write("\n");

    }
  }

}
