<?xml version="1.0" encoding="UTF-8"?>
<!--
  Merges two component files of the same name (messages, code tables, events,
  handler registrations, properties). The input is the file of the higher-precedence
  component; $mergeFileName is the URL of the lower-precedence one.

  An entry is an element identified by its name plus the attributes name,
  value, identifier, language, country, event-class, event-type and class
  (value only where it has no identifier).
  An entry of the input wins over the same entry of the other file, and its
  children are merged the same way (so a localised component adds locales to
  a message or code it does not redefine); entries only in the other file are
  added, with the processing instruction (norvora-deprecated) right before them.
  An entry marked removed="true" is kept as it is and hides the other's entry.
  With $reportDeprecation, overriding an entry the other file deprecates is
  reported by xsl:message (handed to the transformer's error listener).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:param name="mergeFileName"/>
  <xsl:param name="reportDeprecation" select="false()"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*" mode="merge">
      <xsl:with-param name="other" select="document(string($mergeFileName))/*"/>
    </xsl:apply-templates>
  </xsl:template>

  <xsl:template match="*" mode="merge">
    <xsl:param name="other"/>
    <xsl:variable name="main" select="."/>
    <xsl:variable name="pi" select="$other/preceding-sibling::node()[not(self::text())][1]"/>
    <xsl:if test="string($reportDeprecation) = 'true' and $pi[self::processing-instruction()][name() = 'norvora-deprecated']">
      <xsl:message>Deprecated <xsl:value-of select="concat(name(), ' ', @name, @value, @identifier)"/>
        is overridden in a higher-precedence component.</xsl:message>
    </xsl:if>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:for-each select="node()">
        <xsl:variable name="m" select="."/>
        <xsl:choose>
          <xsl:when test="self::* and not($main/@removed = 'true')">
            <xsl:apply-templates select="." mode="merge">
              <xsl:with-param name="other" select="$other/*[name() = name($m)
                and string(@name) = string($m/@name) and (string(@value) = string($m/@value) or $m/@identifier)
                and string(@identifier) = string($m/@identifier)
                and string(@language) = string($m/@language) and string(@country) = string($m/@country)
                and string(@event-class) = string($m/@event-class)
                and string(@event-type) = string($m/@event-type)
                and string(@class) = string($m/@class)][1]"/>
            </xsl:apply-templates>
          </xsl:when>
          <xsl:otherwise>
            <xsl:copy-of select="."/>
          </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
      <xsl:for-each select="$other/*[not($main/@removed = 'true')]">
        <xsl:variable name="o" select="."/>
        <xsl:if test="not($main/*[name() = name($o)
            and string(@name) = string($o/@name) and (string(@value) = string($o/@value) or $o/@identifier)
            and string(@identifier) = string($o/@identifier)
            and string(@language) = string($o/@language) and string(@country) = string($o/@country)
            and string(@event-class) = string($o/@event-class)
            and string(@event-type) = string($o/@event-type)
            and string(@class) = string($o/@class)])">
          <xsl:text>&#10;</xsl:text>
          <xsl:for-each select="preceding-sibling::node()[not(self::text())][1][self::processing-instruction()]">
            <xsl:copy-of select="."/>
            <xsl:text>&#10;</xsl:text>
          </xsl:for-each>
          <xsl:copy-of select="."/>
        </xsl:if>
      </xsl:for-each>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
