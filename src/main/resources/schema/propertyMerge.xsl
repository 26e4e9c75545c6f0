<?xml version="1.0" encoding="UTF-8"?>
<!-- Merges two .prx files of the same name: the input is the file of the higher-precedence
     component and wins; the properties of $mergeFileName whose name it lacks are added. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:param name="mergeFileName"/>
  <xsl:param name="reportDeprecation"/>

  <xsl:template match="/root">
    <xsl:variable name="main" select="."/>
    <root>
      <xsl:copy-of select="@*|node()"/>
      <xsl:copy-of select="document(string($mergeFileName))/root/property[not(@name = $main/property/@name)]"/>
    </root>
  </xsl:template>

</xsl:stylesheet>
