<#if unhealthy>
Verdict: UNHEALTHY, there are some issues
<#else>
Verdict: HEALTHY, no issue found
</#if>
<#list reports as report>

File: ${report.fileName}
<#list report.results?keys?sort as inspectorName>
<#assign summary = report.results[inspectorName]>
  ${summary.inspector.issueName} [${summary.status}]: ${summary.inspector.issueSummary}
    ${summary.summary!""}
<#list summary.inspectionResults as result>
    - ${result.severity} ${(result.logEvent.timestamp)!""} ${(result.logEvent.message.contents)!""}
</#list>
</#list>
</#list>
