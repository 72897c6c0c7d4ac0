<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the config document that ConfigParser makes of a SAS config file back into its text:
  a commentBlock is written as it is; any other element is an option, written as "-" and the
  names of the element and its nested elements, then its value; an element with a size attribute
  is a list option, written as NAME, its separator, "(", one entry or location a line and ")".
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>

	<xsl:template match="config">
		<xsl:apply-templates select="*" mode="option"/>
	</xsl:template>

	<xsl:template match="commentBlock" mode="option">
		<xsl:value-of select="."/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="*" mode="option">
		<xsl:text>-</xsl:text>
		<xsl:apply-templates select="." mode="words"/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="*" mode="words">
		<xsl:value-of select="name()"/>
		<xsl:choose>
			<xsl:when test="@size">
				<xsl:value-of select="@separator"/>
				<xsl:text>(</xsl:text>
				<xsl:for-each select="*">
					<xsl:text>&#10;        </xsl:text>
					<xsl:value-of select="."/>
				</xsl:for-each>
				<xsl:text>&#10;        )</xsl:text>
			</xsl:when>
			<xsl:otherwise>
				<xsl:for-each select="*">
					<xsl:text> </xsl:text>
					<xsl:apply-templates select="." mode="words"/>
				</xsl:for-each>
				<xsl:if test="text()">
					<xsl:text> </xsl:text>
					<xsl:value-of select="text()"/>
				</xsl:if>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
