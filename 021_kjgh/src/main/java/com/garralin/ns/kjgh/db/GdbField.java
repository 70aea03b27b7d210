/*
 * Field record that BeanPropertyRowMapper fills in DatasourcePostgresql.queryGdbField, whose
 * column aliases id, tableId, fldName, aliasname, fldLength and fldType match these properties;
 * type and length are held as strings.
 */
package com.garralin.ns.kjgh.db;

public class GdbField {
    /**
     * ID
     */
    private long id;
    /**
     * 表ID
     */
    private long tableId=2;
    /**
     * 字段名称
     */
    private String fldName;
    /**
     * 别名
     */
    private String aliasname;

    /**
     * 字段类型
     */
    private String fldType;

    /**
     * 字段长度
     */
    private String fldLength;


    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * tableId starts at 2 for a record built directly; rows from queryGdbField overwrite it with
     * the selected value.
     */
    public long getTableId()
    {
        return tableId;
    }

    public void setTableId(long tableId)
    {
        this.tableId = tableId;
    }

    public String getFldName()
    {
        return fldName;
    }

    public void setFldName(String fldName)
    {
        this.fldName = fldName;
    }

    public String getAliasname()
    {
        return aliasname;
    }

    public void setAliasname(String aliasname)
    {
        this.aliasname = aliasname;
    }

    public String getFldType()
    {
        return fldType;
    }

    public void setFldType(String fldType)
    {
        this.fldType = fldType;
    }

    public String getFldLength()
    {
        return fldLength;
    }

    public void setFldLength(String fldLength)
    {
        this.fldLength = fldLength;
    }
}
