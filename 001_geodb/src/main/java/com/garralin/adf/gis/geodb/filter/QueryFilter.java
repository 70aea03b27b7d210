/*
 * Lombok-backed holder for attribute query settings; every field starts as null.
 */
package com.garralin.adf.gis.geodb.filter;

import lombok.Data;

/**
 * 属性查询条件
 */
@Data
public class QueryFilter implements IQueryFilter {
    private String subFields;
    private String whereClause;
    private String postfixClause;
    private Integer limit;
    private Integer offset;
}
