/*
 * Manages Oracle Spatial layers through a JdbcTemplate. It can create a layer table along with its
 * geometry metadata and spatial index, drop a layer and its metadata, and check whether a column
 * holds an SDO type. Layer names are checked against an identifier pattern before they are put
 * into DDL text, because table names cannot be bound as parameters. Metadata rows are keyed by the
 * upper-cased name.
 */
package com.garralin.ns.common.support;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @描述 专门提供多源要素的工具库
 **/
public class MySdoUtil {

    /**
     * Accepts a letter followed by letters, digits, _, $ or #, with at most one dotted qualifier,
     * so "GIS.PARCEL" passes while "a b" or "t;x" fail.
     */
    private static final Pattern IDENTIFIER_PATTERN =
            Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");

    private MySdoUtil() {

    }

    private static String checkIdentifier(String name) {
        if (name == null || !IDENTIFIER_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("非法的图层名称: " + name);
        }
        return name;
    }

    /**
     * 删除海量要素图层(含元数据)
     *
     * @param jdbcTemplate 数据库操作对象
     * @param layerName    图层名称
     */
    public static void dropLayer(JdbcTemplate jdbcTemplate, String layerName) {
        //优先进行表删除
        if (DbUtil.isTableExist(jdbcTemplate, layerName)) {
            String sql = String.format("DROP TABLE %s", checkIdentifier(layerName));
            jdbcTemplate.execute(sql);
        }

        //元数据删除
        String sql = "delete from user_sdo_geom_metadata where table_name = ?";
        // This delete runs even when no table was found, so a leftover metadata row for the name
        // is removed too; the name is upper-cased to match how createLayer stores it.
        jdbcTemplate.update(sql, layerName.toUpperCase());
    }


    /**
     * 创建海量要素图层(含元数据)
     *
     * @param jdbcTemplate 数据库操作对象
     * @param layerName    图层名称
     */
    public static void createLayer(JdbcTemplate jdbcTemplate, String layerName) {
        layerName  = checkIdentifier(layerName).toUpperCase();
        String insertSql = "insert into user_sdo_geom_metadata(table_name,COLUMN_NAME, DIMINFO, SRID)\n" +
                "values(\n" +
                "?,\n" +
                "'SHAPE',\n" +
                "MDSYS.SDO_DIM_ARRAY(\n" +
                "MDSYS.SDO_DIM_ELEMENT('X',-180,180,0.05),\n" +
                "MDSYS.SDO_DIM_ELEMENT('Y',-90,90,0.05)\n" +
                "),\n" +
                "4490\n" +
                ")";
        //创建海量要素
        jdbcTemplate.execute("create table " + layerName + "(objectid INTEGER primary key,shape MDSYS.SDO_GEOMETRY,se_anno_cad_data BLOB)");
        // The metadata row has to exist before the spatial index on the next statement is created,
        // because Oracle takes the dimension bounds and SRID for the index from it.
        jdbcTemplate.update(insertSql, layerName);
        jdbcTemplate.execute("create index Idx_" + layerName + " on " + layerName + " (SHAPE)\n" +
                "  indextype is MDSYS.SPATIAL_INDEX parameters ('sdo_indx_dims=2, layer_gtype=MULTIPOLYGON')");
    }

    /**
     * 是否是SDO类型
     *
     * @param tableName 表名称
     * @param fieldName     字段名称
     * @return true标识SDO类型，false标识非SDO类型
     */
    public static boolean isSdoGeometry(JdbcTemplate jdbcTemplate, String tableName, String fieldName) {
        int lastIndex = tableName.lastIndexOf('.');
        String shortTableName;
        // Keeps only the part after the last dot, so "GIS.PARCEL" becomes "PARCEL", because
        // USER_TAB_COLUMNS lists bare names of the current user's tables.
        if (lastIndex < 0) {
            shortTableName = tableName;
        } else {
            shortTableName = tableName.substring(lastIndex + 1);
        }
        String sql = "select DATA_TYPE  from User_Tab_Columns where table_name = ? and COLUMN_NAME = ?";

        //获得值集合
        List<String> strings = jdbcTemplate.query(sql, (rs, rowNum) -> rs.getString(1),
                shortTableName.toUpperCase(), fieldName.toUpperCase());
        if (strings != null && !strings.isEmpty()) {
            //这里不可能出现多个DATA_TYPE,取第一个
            return strings.get(0).contains("SDO");
        }
        // No row means the table or column was not found among the current user's columns, and
        // that is reported as an error rather than as false.
        throw new IllegalArgumentException(tableName + "的几何类型识别异常。");
    }


}
