```bar
{"messageId":"${messageId}","data":[<#list rows as row>{"name":"${(row[nameField]!"")?string?json_string}","value":${(row[valueField]!0)?c}}<#sep>,</#list>]}
```
