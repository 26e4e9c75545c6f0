<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the Java class of one event-class element (the input root); $package names its package. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="package"/>

  <xsl:template match="/event-class">
    <xsl:if test="string($package)">package <xsl:value-of select="$package"/>;
</xsl:if>
/**
 * Generated event class <xsl:value-of select="@value"/>.
 */
public final class <xsl:value-of select="@identifier"/> {

  /** The event class. */
  public static final String kEventClass = "<xsl:value-of select="@value"/>";
<xsl:for-each select="event-type">
  /** Event type <xsl:value-of select="@value"/>. */
  public static final String <xsl:value-of select="@identifier"/> = "<xsl:value-of select="@value"/>";
</xsl:for-each>
  private <xsl:value-of select="@identifier"/>() {
  }
}
</xsl:template>
</xsl:stylesheet>
