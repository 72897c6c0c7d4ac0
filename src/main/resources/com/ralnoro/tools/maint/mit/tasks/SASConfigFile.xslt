<?xml version="1.0" encoding="UTF-8"?>
<!-- SASConfigFile.writeConfigFile: turns the config DOM that ConfigParser reads (and SASConfigFile edits) back
     into the text of a SAS config file. A commentBlock is written as it stands; an element with a separator
     attribute is a list option, "-NAME (" with one entry a line and ")"; an element holding other elements is a
     prefix such as SET; any other element is an option "-NAME value", its prefixes named before it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>

  <xsl:template match="/">
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="config" priority="2">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="commentBlock" priority="2">
    <xsl:value-of select="."/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="*[@separator]" priority="1">
    <xsl:text>-</xsl:text>
    <xsl:call-template name="name"/>
    <xsl:value-of select="@separator"/>
    <xsl:text>(&#10;</xsl:text>
    <xsl:for-each select="*">
      <xsl:text>        </xsl:text>
      <xsl:value-of select="."/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>        )&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="*[*]">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="*">
    <xsl:text>-</xsl:text>
    <xsl:call-template name="name"/>
    <xsl:if test="string-length(.) &gt; 0">
      <xsl:text> </xsl:text>
      <xsl:value-of select="."/>
    </xsl:if>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template name="name">
    <xsl:for-each select="ancestor-or-self::*[not(self::config)]">
      <xsl:if test="position() &gt; 1">
        <xsl:text> </xsl:text>
      </xsl:if>
      <xsl:value-of select="name()"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
