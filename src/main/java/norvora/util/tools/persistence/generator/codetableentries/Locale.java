/*
 * Pairs a language and an optional country with a description text set after construction;
 * toString gives "en_GB", or just "en" when country is null.
 */
package norvora.util.tools.persistence.generator.codetableentries;

class Locale {

  private final String country;

  private String descriptionText;

  private final String language;

  public Locale(final String language, final String country) {

    this.language = language;
    this.country = country;
  }

  public String getDescriptionText() {

    return descriptionText;
  }

  public void setDescriptionText(final String value) {

    this.descriptionText = value;
  }

  @Override
  public String toString() {

    return language + (country == null ? "" : "_" + country);
  }


}
