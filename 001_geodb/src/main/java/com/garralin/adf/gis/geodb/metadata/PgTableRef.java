/*
 * Splits a name that may carry a schema at its first dot into schema and table, with
 * PostgresWorkspace.DEFAULT_SCHEMA as the fallback. From these it builds the quoted SQL name and
 * the metadata class name. schema and table repeat schemaName and tableName, and several static
 * helpers just wrap the constructor.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IGeoDataset;

/**
 * 表名解析：schema.table，无schema时为public。lowerCase为true时表名按PG未加引号的规则转小写。
 * 元数据表中的类名（class_name）：public下为表名，其他schema为schema.表名。
 */
class PgTableRef {

    final String schemaName;
    final String schema;
    /** 名称（不含schema，保留大小写） */
    final String name;
    final String lowerName;
    /** 物理表名 */
    final String tableName;
    final String table;
    /** schema.物理表名 */
    final String fullName;

    PgTableRef(IGeoDataset dataset) {
        // Prefers the full name and falls back to the short name; case is always kept.
        this(dataset.getFullName() != null ? dataset.getFullName() : dataset.getName(), false);
    }

    PgTableRef(String qualifiedName, boolean lowerCase) {
        // Only the first dot splits, so "a.b.c" gives schema "a" and name "b.c". A dot at index 0
        // is not treated as a separator, so ".t" stays whole under the default schema.
        int idx = qualifiedName.indexOf('.');
        this.schemaName = idx > 0 ? qualifiedName.substring(0, idx) : PostgresWorkspace.DEFAULT_SCHEMA;
        this.schema = this.schemaName;
        this.name = idx > 0 ? qualifiedName.substring(idx + 1) : qualifiedName;
        this.lowerName = this.name.toLowerCase();
        // With lowerCase true, "gis.Roads" gives tableName "roads", while name keeps "Roads".
        this.tableName = lowerCase ? this.lowerName : this.name;
        this.table = this.tableName;
        this.fullName = this.schemaName + "." + this.tableName;
    }

    /**
     * sql中使用的带引号的全名
     */
    String getQualifiedName() {
        // Quoting both parts makes PostgreSQL use them exactly as spelled here, including case.
        return "\"" + schemaName + "\".\"" + tableName + "\"";
    }

    String qualifiedName() {
        return getQualifiedName();
    }

    String getClassName() {
        // Datasets in the default schema are recorded by bare table name, and all others by
        // schema.table. For example, "gis.Roads" with lowerCase false gives the class name
        // "gis.Roads".
        return PostgresWorkspace.DEFAULT_SCHEMA.equals(schemaName) ? tableName : fullName;
    }

    static String classNameOf(IGeoDataset dataset) {
        return new PgTableRef(dataset).getClassName();
    }

    static String qualifiedNameOf(IGeoDataset dataset) {
        return classNameOf(dataset);
    }

    static String toClassName(String name) {
        return new PgTableRef(name, false).getClassName();
    }
}
