/*
 * Maps one row of gw_spatial_ref_metadata, keyed by class name, to a bean holding a spatial
 * reference's SRID, WKT, tolerance and resolution. createTable creates the table in a given schema
 * only if it is absent; unlike the geometry metadata, there is no column upgrade step. save
 * derives tolerance and resolution from a reference system and inserts a new row. findByClassName,
 * update and delete work in pgWorkspace.currentSchema and match the name case-insensitively.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
/**
 * 表示PostgreSql空间库空间参考元数据
 * */
class PgSpatialRefMetadata {
    protected static final String TABLE_NAME = "gw_spatial_ref_metadata";
    protected static final String CLASS_NAME_COLUMN = "class_name";
    protected static final String SRID_COLUMN = "srid";
    protected static final String WKT_COLUMN = "wkt";
    protected static final String RESOLUTION_COLUMN = "resolution";
    protected static final String TOLERANCE_COLUMN = "tolerance";

    /** class名称*/
    private String className;

    /** 坐标系srid值 */
    private Integer srid;

    /** 坐标系wkt字符串 */
    private String wkt;

    /** 分辨率=容差/10 */
    private Double resolution;

    /** 容差 */
    private Double tolerance;

    //region curd(create、read、update、delete)
    public static void createTable(PostgresWorkspace pgWorkspace,String schemaName) {
        //如果表不存在，则创建
        if (!pgWorkspace.tableExists(schemaName+"."+PgSpatialRefMetadata.TABLE_NAME)) {
            // class_name is the primary key. resolution and tolerance are float8, so they
            // round-trip as doubles.
            StringBuilder builder = new StringBuilder();
            //PRIMARY KEY 默认创建BTree索引
            builder.append("CREATE TABLE " + schemaName+"."+PgSpatialRefMetadata.TABLE_NAME + " (\n");
            builder.append(PgSpatialRefMetadata.CLASS_NAME_COLUMN + " varchar(128) NOT NULL,\n");
            builder.append(PgSpatialRefMetadata.SRID_COLUMN + " int4,\n");
            builder.append(PgSpatialRefMetadata.WKT_COLUMN + " text,\n");
            builder.append(PgSpatialRefMetadata.RESOLUTION_COLUMN + " float8,\n");
            builder.append(PgSpatialRefMetadata.TOLERANCE_COLUMN + " float8,\n");
            builder.append("CONSTRAINT " + PgSpatialRefMetadata.TABLE_NAME + "_pkey PRIMARY KEY (" + PgSpatialRefMetadata.CLASS_NAME_COLUMN + "))");
            String sql = builder.toString();
            log.info(sql);
            pgWorkspace.excuteSql(sql);
        }
    }

    /**
     * 插入元数据信息到表中
     */
    public void insert(PostgresWorkspace pgWorkspace) {
        // The five placeholders are bound by position, so the column list must stay in step with
        // the order of the parameters below.
        String sql = String.format("INSERT INTO %s (%s) VALUES (?,?,?,?,?)",
                pgWorkspace.currentSchema+"."+PgSpatialRefMetadata.TABLE_NAME,
                "class_name,srid,wkt,resolution,tolerance");
        List<Object> parameters = new ArrayList<>();
        parameters.add(className);
        parameters.add(srid);
        parameters.add(wkt);
        parameters.add(resolution);
        parameters.add(tolerance);
        pgWorkspace.excuteSql(sql, parameters.toArray());
    }

    /**
     * 更新元数据信息到表中
     */
    public void update(PostgresWorkspace pgWorkspace) {
        // Rewrites srid, wkt, resolution and tolerance but never class_name. The name is matched
        // on its lowercase form.
        String sql = String.format("update %s set %s=?,%s=?,%s=?,%s=? where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgSpatialRefMetadata.TABLE_NAME,
                PgSpatialRefMetadata.SRID_COLUMN, PgSpatialRefMetadata.WKT_COLUMN,
                PgSpatialRefMetadata.RESOLUTION_COLUMN, PgSpatialRefMetadata.TOLERANCE_COLUMN,
                PgSpatialRefMetadata.CLASS_NAME_COLUMN);
        List<Object> parameters = new ArrayList<>();
        parameters.add(srid);
        parameters.add(wkt);
        parameters.add(resolution);
        parameters.add(tolerance);
        // The lowercased name is bound last because the WHERE placeholder follows the four SET
        // placeholders.
        parameters.add(className.toLowerCase());
        pgWorkspace.excuteSql(sql,parameters.toArray());
    }

    /**
     * 根据类名查询
     */
    public static PgSpatialRefMetadata findByClassName(PostgresWorkspace pgWorkspace, String className) {
        String sql = String.format("select * from %s where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgSpatialRefMetadata.TABLE_NAME, PgSpatialRefMetadata.CLASS_NAME_COLUMN,className.toLowerCase());
        Map<String, Object> entityMap = pgWorkspace.queryOne(sql, className.toLowerCase());
        if (entityMap == null) {
            return null;
        }
        PgSpatialRefMetadata spatialRefMeta = new PgSpatialRefMetadata();
        spatialRefMeta.className = (String) entityMap.get(PgSpatialRefMetadata.CLASS_NAME_COLUMN);
        // srid, resolution and tolerance are parsed from text without null checks, so a row must
        // have all three set. class_name and wkt are cast directly.
        spatialRefMeta.srid = Integer.parseInt(entityMap.get(PgSpatialRefMetadata.SRID_COLUMN).toString());
        spatialRefMeta.wkt = (String) entityMap.get(PgSpatialRefMetadata.WKT_COLUMN);
        spatialRefMeta.resolution = Double.parseDouble(entityMap.get(PgSpatialRefMetadata.RESOLUTION_COLUMN).toString());
        spatialRefMeta.tolerance = Double.parseDouble(entityMap.get(PgSpatialRefMetadata.TOLERANCE_COLUMN).toString());
        return spatialRefMeta;
    }

    /**
     * 保存空间参考元数据信息
     */
    public static void save(PostgresWorkspace pgWorkspace,String name, ISpatialReferenceSystem spatialReferenceSystem) {
        // For a Geographic system the tolerance is 1.0E-8, giving a resolution of 1.0E-9. Any
        // other system, or null, gets 0.001 and 1.0E-4.
        double tolerance = computeTolerance(spatialReferenceSystem);
        double resolution = tolerance / 10.0D;
        // A null reference system is still saved, with srid 0 and no WKT text, so the row always
        // exists after save.
        int srid = spatialReferenceSystem == null ? 0 :spatialReferenceSystem.getSrid();
        String wkt = spatialReferenceSystem == null ? "" :spatialReferenceSystem.getWkt();

        PgSpatialRefMetadata pgWorkspaceMetaSpatialRef = new PgSpatialRefMetadata();
        pgWorkspaceMetaSpatialRef.className = name;
        pgWorkspaceMetaSpatialRef.srid = srid;
        pgWorkspaceMetaSpatialRef.wkt =wkt;
        pgWorkspaceMetaSpatialRef.resolution = resolution;
        pgWorkspaceMetaSpatialRef.tolerance = tolerance;
        // Always inserts and never updates. A second save for a name already stored with the same
        // case violates the class_name primary key.
        pgWorkspaceMetaSpatialRef.insert(pgWorkspace);
    }

    public static void delete(PostgresWorkspace pgWorkspace,String name) {
        String strSql = String.format("delete from %s where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgSpatialRefMetadata.TABLE_NAME, PgSpatialRefMetadata.CLASS_NAME_COLUMN);
        // Removes every row whose lowercased class_name equals the lowercased name, and returns
        // nothing even when no row matched.
        pgWorkspace.excuteSql(strSql, name.toLowerCase());
    }

    /**
     * 计算容差
     */
    protected static double computeTolerance(ISpatialReferenceSystem spatialReferenceSystem) {
        // Only a non-null system whose type is Geographic switches to the finer tolerance. All
        // other cases keep 0.001.
        double tolerance = 0.001D;
        if (spatialReferenceSystem != null && spatialReferenceSystem.getType() == SpatialReferenceSystemType.Geographic) {
            tolerance = 1.0E-8D;
        }
        return tolerance;
    }
    //endregion

    @Override
    public String toString() {
        // Replaces the toString that @Data would generate, using column-style names and the label
        // PgWorkspaceMetaSpatialRef.
        return "PgWorkspaceMetaSpatialRef(class_name=" + getClassName() + ", srid=" + getSrid() + ", wkt=" + getWkt()
                + ", resolution=" + getResolution() + ", tolerance=" + getTolerance() + ")";
    }
}
