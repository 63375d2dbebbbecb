<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the full diagnostics result (diagnosticsResult.xml) as a page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="/diagnostics">
        <html>
            <body>
                <h2><xsl:value-of select="devicetype"/> <xsl:value-of select="time"/></h2>
                <table border="1">
                    <tr><th>Host</th><th>State</th><th>Success</th><th>Failure</th><th>Average</th><th>Minimum</th><th>Maximum</th></tr>
                    <xsl:for-each select="ping">
                        <tr>
                            <td><xsl:value-of select="Host"/></td>
                            <td><xsl:value-of select="DiagnosticsState"/></td>
                            <td><xsl:value-of select="SuccessCount"/></td>
                            <td><xsl:value-of select="FailureCount"/></td>
                            <td><xsl:value-of select="AverageResponseTime"/></td>
                            <td><xsl:value-of select="MinimumResponseTime"/></td>
                            <td><xsl:value-of select="MaximumResponseTime"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
                <table border="1">
                    <tr><td>CPU</td><td><xsl:value-of select="cpu_usage"/></td></tr>
                    <tr><td>Memory free</td><td><xsl:value-of select="memery_usage"/></td></tr>
                    <tr><td>Memory total</td><td><xsl:value-of select="MemoryToltal"/></td></tr>
                    <tr><td>RAM</td><td><xsl:value-of select="PhyMemSize"/></td></tr>
                    <tr><td>Storage</td><td><xsl:value-of select="StorageSize"/></td></tr>
                </table>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
