/*
 * Keeps one row per field of each class in gw_field_metadata, keyed by class and field name, in
 * the workspace's current schema. Geometry fields are stored under code 4098 instead of their
 * FieldType code, and listFields turns that code back into Shape when it rebuilds plain Field
 * objects. Lookups, updates and deletes compare both names lowered, while inserts keep the given
 * spelling.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.extern.slf4j.Slf4j;

/**
 * 字段元数据（gw_field_metadata）。要素类的几何字段以field_type=4098登记。
 */
@Slf4j
class FieldMeta {
    protected static final String TABLE_NAME = "gw_field_metadata";
    /**
     * This differs from FieldType.Shape's code 14, so which code is stored depends on the isShape
     * flag, not on the field's own type.
     */
    protected static final int SHAPE_FIELD_TYPE = 4098;

    public static void createTable(PostgresWorkspace pgWorkspace, String schemaName) {
        if (!pgWorkspace.tableExists(schemaName + "." + TABLE_NAME)) {
            String sql = "CREATE TABLE " + schemaName + "." + TABLE_NAME + " (\n"
                    + "class_name varchar(128) NOT NULL,\n"
                    + "field_name varchar(128) NOT NULL,\n"
                    + "alias_name varchar(256),\n"
                    + "field_type int4,\n"
                    + "nullable bool,\n"
                    + "length int4,\n"
                    + "scale int4,\n"
                    + "CONSTRAINT " + TABLE_NAME + "_pkey PRIMARY KEY (class_name, field_name))";
            log.info(sql);
            pgWorkspace.excuteSql(sql);
        }
    }

    private static String table(PostgresWorkspace pgWorkspace) {
        return pgWorkspace.currentSchema + "." + TABLE_NAME;
    }

    public static void addField(PostgresWorkspace pgWorkspace, String className, IField field, boolean isShape) {
        // When isShape is false, the field's type must be non-null, because its code is taken
        // directly. A Shape-typed field stored this way gets 14, which listFields also reads back
        // as Shape.
        pgWorkspace.excuteSql("insert into " + table(pgWorkspace) + " (class_name,field_name,alias_name,field_type,nullable,length,scale) values (?,?,?,?,?,?,?)",
                className, field.getName(), field.getAliasName(), isShape ? SHAPE_FIELD_TYPE : field.getFieldType().getValue(),
                field.getNullable(), field.getLength(), field.getScale());
    }

    public static void updateField(PostgresWorkspace pgWorkspace, String className, IField field, boolean isShape) {
        // The row is located by the field's current name, so the new field_name can differ only in
        // letter case; giving a field a different name takes a delete and an add.
        pgWorkspace.excuteSql("update " + table(pgWorkspace) + " set field_name=?,alias_name=?,field_type=?,nullable=?,length=?,scale=? where lower(class_name)=? and lower(field_name)=?",
                field.getName(), field.getAliasName(), isShape ? SHAPE_FIELD_TYPE : field.getFieldType().getValue(),
                field.getNullable(), field.getLength(), field.getScale(), className.toLowerCase(), field.getName().toLowerCase());
    }

    public static void deleteField(PostgresWorkspace pgWorkspace, String className, String fieldName) {
        pgWorkspace.excuteSql("delete from " + table(pgWorkspace) + " where lower(class_name)=? and lower(field_name)=?",
                className.toLowerCase(), fieldName.toLowerCase());
    }

    public static boolean hasField(PostgresWorkspace pgWorkspace, String className, String fieldName) {
        return pgWorkspace.dataExist("select 1 from " + table(pgWorkspace) + " where lower(class_name)=? and lower(field_name)=?",
                className.toLowerCase(), fieldName.toLowerCase());
    }

    /**
     * Removes every field row of the class at once, matching the class name ignoring case.
     */
    public static void delete(PostgresWorkspace pgWorkspace, String className) {
        pgWorkspace.excuteSql("delete from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase());
    }

    public static List<IField> getFields(PostgresWorkspace pgWorkspace, String className) {
        return listFields(pgWorkspace, className);
    }

    public static List<IField> listFields(PostgresWorkspace pgWorkspace, String className) {
        List<IField> fields = new ArrayList<>();
        // The query has no order by, so field order is whatever the database returns.
        for (Map<String, Object> row : pgWorkspace.queryList("select * from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase())) {
            // Every row needs a non-null field_type, because it is unboxed without a check.
            int type = ((Number) row.get("field_type")).intValue();
            // Plain Field objects are rebuilt, never GeometryField, so geometry type and spatial
            // reference are not restored. Default value and physical name are not stored here and
            // come back null.
            Field field = new Field((String) row.get("field_name"), (String) row.get("alias_name"),
                    type == SHAPE_FIELD_TYPE ? FieldType.Shape : FieldType.getByValue(type));
            field.setNullable((Boolean) row.get("nullable"));
            field.setLength(row.get("length") == null ? null : ((Number) row.get("length")).intValue());
            field.setScale(row.get("scale") == null ? null : ((Number) row.get("scale")).intValue());
            fields.add(field);
        }
        return fields;
    }
}
