/*
 * Holds one row defining a field name or expression tied to a table, its alias, type and
 * visibility, with Lombok's @Data generating the members the class does not write itself.
 */
package com.garralin.ns.sx.biz.wgcx.dto;

import lombok.Data;

@Data
public class TbtskGroupDTO {
    /**
     * 主键
     */
    private String fId;

    /**
     * 字段名或者表达式
     */
    private String fFieldname;

    /**
     * 字段别名或者组名
     */
    private String fAlias;

    /**
     * 对应表名
     */
    private String fTablename;

    /**
     * 字段属性
     */
    private String fFieldtype;

    /**
     * 相关联的表字段
     */
    private String connection;

    /**
     * 可见与不可见
     */
    private String visible;

    /**
     * 项目编码
     */
    private String itemGroupName;

    /**
     * JavaBeans introspection derives the property name fId from getfId, matching the field. A
     * getter named getFId would map to FId instead, since a name whose first two letters are
     * capitals keeps its case.
     */
    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getfFieldname() {
        return fFieldname;
    }

    public void setfFieldname(String fFieldname) {
        this.fFieldname = fFieldname;
    }

    public String getfAlias() {
        return fAlias;
    }

    public void setfAlias(String fAlias) {
        this.fAlias = fAlias;
    }

    public String getfTablename() {
        return fTablename;
    }

    public void setfTablename(String fTablename) {
        this.fTablename = fTablename;
    }

    public String getfFieldtype() {
        return fFieldtype;
    }

    public void setfFieldtype(String fFieldtype) {
        this.fFieldtype = fFieldtype;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }
}
