/*
 * Declares an attribute query: which columns to return, a where condition, a trailing clause, and
 * paging by limit and offset.
 */
package com.garralin.adf.gis.geodb.filter;

/**
 * 属性查询条件
 */
public interface IQueryFilter {

    /**
     * 查询列，逗号分隔，为空或*时查询全部
     */
    String getSubFields();

    void setSubFields(String subFields);

    String getWhereClause();

    void setWhereClause(String whereClause);

    /**
     * 追加在where之后的子句，如order by
     */
    String getPostfixClause();

    void setPostfixClause(String postfixClause);

    Integer getLimit();

    void setLimit(Integer limit);

    Integer getOffset();

    void setOffset(Integer offset);
}
