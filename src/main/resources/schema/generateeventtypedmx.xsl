<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the EVENTTYPE data (DMX) of an event definition file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/events">
    <table name="EVENTTYPE">
      <column name="EVENTCLASS" type="text"/>
      <column name="EVENTTYPE" type="text"/>
      <column name="IDENTIFIER" type="text"/>
      <xsl:for-each select="event-class/event-type">
        <row>
          <attribute name="EVENTCLASS"><value><xsl:value-of select="../@value"/></value></attribute>
          <attribute name="EVENTTYPE"><value><xsl:value-of select="@value"/></value></attribute>
          <attribute name="IDENTIFIER"><value><xsl:value-of select="@identifier"/></value></attribute>
        </row>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
