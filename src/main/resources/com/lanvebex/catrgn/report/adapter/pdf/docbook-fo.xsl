<?xml version="1.0" encoding="UTF-8"?>
<!-- DocBook (as written by the DocBook XML generator) to XSL-FO, for the PDF output. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" encoding="UTF-8" indent="no"/>
  <xsl:param name="page.orientation" select="'portrait'"/>
  <xsl:param name="img.src.path" select="''"/>

  <xsl:template match="/">
    <fo:root font-family="sans-serif" font-size="10pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" margin="2cm">
          <xsl:choose>
            <xsl:when test="$page.orientation = 'landscape'">
              <xsl:attribute name="page-width">297mm</xsl:attribute>
              <xsl:attribute name="page-height">210mm</xsl:attribute>
            </xsl:when>
            <xsl:otherwise>
              <xsl:attribute name="page-width">210mm</xsl:attribute>
              <xsl:attribute name="page-height">297mm</xsl:attribute>
            </xsl:otherwise>
          </xsl:choose>
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body">
          <fo:block>
            <xsl:apply-templates/>
          </fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="articleinfo|colspec"/>

  <xsl:template match="article|section|abstract|multicolumn|mediaobject|tgroup">
    <fo:block><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="title">
    <xsl:variable name="depth" select="count(ancestor::section)"/>
    <fo:block font-weight="bold" space-before="8pt" space-after="4pt" keep-with-next.within-page="always">
      <xsl:attribute name="font-size">
        <xsl:choose>
          <xsl:when test="parent::table">10pt</xsl:when>
          <xsl:when test="$depth &lt;= 0">20pt</xsl:when>
          <xsl:when test="$depth = 1">16pt</xsl:when>
          <xsl:when test="$depth = 2">13pt</xsl:when>
          <xsl:otherwise>11pt</xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="subtitle|caption">
    <fo:block font-style="italic" space-after="4pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="para">
    <fo:block space-after="4pt">
      <xsl:if test="@alignment = 'center'"><xsl:attribute name="text-align">center</xsl:attribute></xsl:if>
      <xsl:if test="@alignment = 'right'"><xsl:attribute name="text-align">end</xsl:attribute></xsl:if>
      <xsl:if test="@alignment = 'justify'"><xsl:attribute name="text-align">justify</xsl:attribute></xsl:if>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="literallayout">
    <fo:block white-space-collapse="false" linefeed-treatment="preserve" white-space-treatment="preserve">
      <xsl:if test="@clazz = 'Monospaced' or @Class_ = 'Monospaced'"><xsl:attribute name="font-family">monospace</xsl:attribute></xsl:if>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="beginpage">
    <fo:block break-before="page"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="emphasis">
    <fo:inline>
      <xsl:if test="@Role = 'strong'"><xsl:attribute name="font-weight">bold</xsl:attribute></xsl:if>
      <xsl:if test="@Role = 'italic'"><xsl:attribute name="font-style">italic</xsl:attribute></xsl:if>
      <xsl:if test="@Role = 'underline'"><xsl:attribute name="text-decoration">underline</xsl:attribute></xsl:if>
      <xsl:if test="@Role = 'deleted'"><xsl:attribute name="text-decoration">line-through</xsl:attribute></xsl:if>
      <xsl:if test="@Color"><xsl:attribute name="color"><xsl:value-of select="@Color"/></xsl:attribute></xsl:if>
      <xsl:if test="@Highlight"><xsl:attribute name="background-color"><xsl:value-of select="@Highlight"/></xsl:attribute></xsl:if>
      <xsl:apply-templates/>
    </fo:inline>
  </xsl:template>

  <xsl:template match="literal|computeroutput|userinput">
    <fo:inline font-family="monospace"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="superscript">
    <fo:inline baseline-shift="super" font-size="75%"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="subscript">
    <fo:inline baseline-shift="sub" font-size="75%"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="ulink">
    <fo:basic-link external-destination="url('{@url}')" color="blue" text-decoration="underline"><xsl:apply-templates/></fo:basic-link>
  </xsl:template>

  <xsl:template match="link">
    <fo:basic-link internal-destination="{@linkend}" color="blue"><xsl:apply-templates/></fo:basic-link>
  </xsl:template>

  <xsl:template match="anchor">
    <fo:inline id="{@id}"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="footnote">
    <xsl:variable name="n" select="count(preceding::footnote) + 1"/>
    <fo:footnote>
      <fo:inline baseline-shift="super" font-size="75%"><xsl:value-of select="$n"/></fo:inline>
      <fo:footnote-body>
        <fo:block font-size="8pt"><xsl:value-of select="$n"/>. <xsl:apply-templates/></fo:block>
      </fo:footnote-body>
    </fo:footnote>
  </xsl:template>

  <xsl:template match="itemizedlist|orderedlist">
    <fo:list-block provisional-distance-between-starts="1.5em" space-after="4pt">
      <xsl:apply-templates select="listitem"/>
    </fo:list-block>
  </xsl:template>

  <xsl:template match="listitem">
    <fo:list-item>
      <fo:list-item-label end-indent="label-end()">
        <fo:block>
          <xsl:choose>
            <xsl:when test="parent::orderedlist"><xsl:number count="listitem" format="1."/></xsl:when>
            <xsl:otherwise>&#x2022;</xsl:otherwise>
          </xsl:choose>
        </fo:block>
      </fo:list-item-label>
      <fo:list-item-body start-indent="body-start()">
        <fo:block><xsl:apply-templates/></fo:block>
      </fo:list-item-body>
    </fo:list-item>
  </xsl:template>

  <xsl:template match="table">
    <fo:block space-after="6pt">
      <xsl:apply-templates select="title"/>
      <fo:table table-layout="fixed" width="100%" border-collapse="collapse">
        <xsl:for-each select="tgroup[1]/colspec">
          <fo:table-column column-width="proportional-column-width(1)"/>
        </xsl:for-each>
        <xsl:apply-templates select="tgroup/thead"/>
        <xsl:apply-templates select="tgroup/tbody"/>
      </fo:table>
    </fo:block>
  </xsl:template>

  <xsl:template match="thead">
    <fo:table-header font-weight="bold"><xsl:apply-templates select="row"/></fo:table-header>
  </xsl:template>

  <xsl:template match="tbody">
    <fo:table-body><xsl:apply-templates select="row"/></fo:table-body>
  </xsl:template>

  <xsl:template match="row">
    <fo:table-row><xsl:apply-templates select="entry"/></fo:table-row>
  </xsl:template>

  <xsl:template match="entry">
    <fo:table-cell border="0.5pt solid black" padding="2pt">
      <xsl:if test="@colspan &gt; 1"><xsl:attribute name="number-columns-spanned"><xsl:value-of select="@colspan"/></xsl:attribute></xsl:if>
      <xsl:if test="@rowspan &gt; 1"><xsl:attribute name="number-rows-spanned"><xsl:value-of select="@rowspan"/></xsl:attribute></xsl:if>
      <xsl:if test="@backgroundColor"><xsl:attribute name="background-color"><xsl:value-of select="@backgroundColor"/></xsl:attribute></xsl:if>
      <fo:block><xsl:apply-templates/></fo:block>
    </fo:table-cell>
  </xsl:template>

  <xsl:template match="imageobject|inlinemediaobject">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <!-- An image with an xref layer: a block as wide as the image holding it, and the layer's items
       (x, y, width, height in points from the image's top left) as block-containers over it. -->
  <xsl:template match="para[@role = 'xrefLayerContainer'][not(@x)]">
    <fo:block-container width="{descendant::imagedata[1]/@width}"><xsl:apply-templates/></fo:block-container>
  </xsl:template>

  <xsl:template match="para[@role = 'xrefLayerContainer'][@x]">
    <fo:block-container absolute-position="absolute" left="{@x}pt" top="{@y}pt" width="{@width}pt" height="{@height}pt" overflow="hidden">
      <xsl:if test="contains(para/@style, 'visible')"><xsl:attribute name="overflow">visible</xsl:attribute></xsl:if>
      <xsl:copy-of select="para/anchor/@id"/>
      <xsl:apply-templates/>
    </fo:block-container>
  </xsl:template>

  <!-- a layer's anchor: its id is on its box (an empty inline has no position of its own) -->
  <xsl:template match="anchor[parent::para/@role = 'xrefLayerWrapper']"/>

  <xsl:template match="para[@role = 'xrefLayerWrapper']">
    <fo:block><xsl:apply-templates/></fo:block>
  </xsl:template>

  <!-- The link fills its box: an inline-container of the box's width and line height, on a line of no font. -->
  <xsl:template match="ulink[@role = 'xrefLayerHyperlink']">
    <fo:block font-size="0pt">
      <fo:basic-link external-destination="url('{@url}')">
        <fo:inline-container inline-progression-dimension="{../../@width}pt" block-progression-dimension="{@line-height}pt"><fo:block/></fo:inline-container>
      </fo:basic-link>
    </fo:block>
  </xsl:template>

  <xsl:template match="imagedata">
    <xsl:variable name="mime">
      <xsl:choose>
        <xsl:when test="@format = 'jpg' or @format = 'jpeg'">image/jpeg</xsl:when>
        <xsl:when test="@format = 'svg'">image/svg+xml</xsl:when>
        <xsl:when test="@format"><xsl:value-of select="concat('image/', @format)"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="@mime-type"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <fo:external-graphic content-width="scale-to-fit" content-height="scale-to-fit" scaling="uniform">
      <xsl:if test="@width"><xsl:attribute name="width"><xsl:value-of select="@width"/></xsl:attribute></xsl:if>
      <xsl:if test="@height"><xsl:attribute name="height"><xsl:value-of select="@height"/></xsl:attribute></xsl:if>
      <xsl:attribute name="src">
        <xsl:choose>
          <xsl:when test="@fileref"><xsl:value-of select="concat('url(', $img.src.path, @fileref, ')')"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="concat('url(data:', $mime, ';base64,', normalize-space(.), ')')"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
    </fo:external-graphic>
  </xsl:template>

  <xsl:template match="annotation|xreflayer"/>
</xsl:stylesheet>
