/*
 * Lists parameter groups, each with a key value, a display name and a description held in public,
 * non-final fields.
 */
package com.garralin.ns.sys.enums;

public enum SysParamGroupEnum {
    API("api","api分组","所有的api"),
    API_PROXY_URL("proxy-url","代理地址","代理地址"),
    API_DOCUMENT_URL("document-url","文档地址","文档地址");

    public String value;
    public String name;
    public String description;

    SysParamGroupEnum(String value, String name, String description) {
        this.value = value;
        this.name = name;
        this.description = description;
    }
}
