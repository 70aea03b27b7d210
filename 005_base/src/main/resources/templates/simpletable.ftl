| <#list fields as f>${f} | </#list>
| <#list fields as f>--- | </#list>
<#list rows as row>
| <#list fields as f>${(row[f]!"")?string} | </#list>
</#list>
