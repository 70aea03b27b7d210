/*
 * Maps one row of the gw_geom_metadata table, keyed by class name, to a bean that holds a bounding
 * box in X, Y and Z and the geometry and coordinate type codes. createTable creates the table in a
 * given schema, or adds the coordinate_type column to an existing table that lacks it. insert and
 * update write the bean's fields, and the static methods read a row back, rewrite only its extent,
 * delete it or turn it into an envelope. Every statement except createTable targets
 * pgWorkspace.currentSchema, so the table must already exist there. Lookups, updates and deletes
 * compare lower(class_name) with the lowercased name, while insert stores the name exactly as
 * given.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
/**
 * 表示PostgreSql空间库几何对象元数据
 */
@Data
class PgGeomMetadata {
    protected static final String TABLE_NAME = "gw_geom_metadata";
    protected static final String CLASS_NAME_COLUMN = "class_name";
    protected static final String MIN_X_COLUMN = "minx";
    protected static final String MAX_X_COLUMN = "maxx";
    protected static final String MIN_Y_COLUMN = "miny";
    protected static final String MAX_Y_COLUMN = "maxy";
    protected static final String MIN_Z_COLUMN = "minz";
    protected static final String MAX_Z_COLUMN = "maxz";
    protected static final String GEOMETRY_TYPE_COLUMN = "geometry_type";
    protected static final String COORDINATE_TYPE_COLUMN = "coordinate_type";
    /**
     * Sentinel bounds: the constructor sets each minimum to UNSET_MAX and each maximum to
     * UNSET_MIN, so an extent that was never filled reads as inverted (min greater than max).
     */
    protected static final Double UNSET_MAX = 9.9999999999E99D;
    protected static final Double UNSET_MIN = -9.9999999999E99D;

    /**
     * Class名称
     */
    private String className;

    /**
     * 对象的最小X坐标
     */
    private Double minX;

    /**
     * 对象的最大X坐标
     */
    private Double maxX;

    /**
     * 对象的最小Y坐标
     */
    private Double minY;

    /**
     * 对象的最大Y坐标
     */
    private Double maxY;

    /**
     * 对象的最小Z坐标
     */
    private Double minZ;

    /**
     * 对象的最大Z坐标
     */
    private Double maxZ;

    /**
     * 对象的几何类型
     */
    private GeometryType geometryType;

    /**
     * 对象的坐标类型
     */
    private CoordinateType coordinateType;

    /**
     * Defaults are an inverted box, Unknown geometry type and XY coordinates. findByClassName
     * builds from this state, so any bound column that comes back null keeps its sentinel.
     */
    public PgGeomMetadata() {
        this.minX = UNSET_MAX;
        this.maxX = UNSET_MIN;
        this.minY = UNSET_MAX;
        this.maxY = UNSET_MIN;
        this.minZ = UNSET_MAX;
        this.maxZ = UNSET_MIN;
        this.geometryType = GeometryType.Unknown;
        this.coordinateType = CoordinateType.XY;
    }

    //region create
    public static void createTable(PostgresWorkspace pgWorkspace, String schemaName) {
        //如果表不存在，则创建
        if (!pgWorkspace.tableExists(schemaName+"."+PgGeomMetadata.TABLE_NAME)) {
            // class_name is the primary key. Bounds use numeric(136,10), which allows 126 integer
            // digits and so holds the ±9.9999999999E99 sentinels (100 integer digits) with 10
            // decimal places.
            StringBuilder builder = new StringBuilder();
            //PRIMARY KEY 默认创建BTree索引
            builder.append("CREATE TABLE " + schemaName+"."+PgGeomMetadata.TABLE_NAME + " (\n");
            builder.append(PgGeomMetadata.CLASS_NAME_COLUMN + " character varying(128) NOT NULL,\n");
            builder.append(PgGeomMetadata.MIN_X_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.MAX_X_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.MIN_Y_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.MAX_Y_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.MIN_Z_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.MAX_Z_COLUMN + " numeric(136,10),\n");
            builder.append(PgGeomMetadata.GEOMETRY_TYPE_COLUMN + " int4,\n");
            // A default of 2 here must match the default that the ALTER path below adds.
            builder.append(PgGeomMetadata.COORDINATE_TYPE_COLUMN + " int4 DEFAULT 2,\n");
            builder.append("CONSTRAINT " + PgGeomMetadata.TABLE_NAME + "_pkey PRIMARY KEY ("+ PgGeomMetadata.CLASS_NAME_COLUMN +"))");
            String sql = builder.toString();
            log.info(sql);
            pgWorkspace.excuteSql(sql);
        }
        //表已存在但缺少coordinate_type字段时，补充该字段
        else if (!pgWorkspace.columnExists(schemaName+"."+PgGeomMetadata.TABLE_NAME,PgGeomMetadata.COORDINATE_TYPE_COLUMN)) {
            // Runs only when the table exists but has no coordinate_type column. Existing rows get
            // the default 2. No other columns are checked, so a table missing any other column is
            // left as it is.
            String sql="ALTER TABLE  "+ schemaName+"."+PgGeomMetadata.TABLE_NAME+"  ADD COLUMN "+PgGeomMetadata.COORDINATE_TYPE_COLUMN+" int4 DEFAULT 2";
            pgWorkspace.excuteSql(sql);
        }
    }
    //endregion

    //region crud(create、read、update、delete)
    /**
     * 插入元数据信息到表中
     */
    public void insert(PostgresWorkspace pgWorkspace) {
        // The column order in this literal must match the order in which parameters are added
        // below, because the nine ? placeholders are bound by position.
        String sql = MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?)",
                pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME,
                "class_name,minx,maxx,miny,maxy,minz,maxz,geometry_type,coordinate_type");
        List<Object> parameters = new ArrayList<>();
        parameters.add(className);
        parameters.add(minX);
        parameters.add(maxX);
        parameters.add(minY);
        parameters.add(maxY);
        parameters.add(minZ);
        parameters.add(maxZ);
        // Enum codes are stored rather than names, so geometryType and coordinateType must be
        // non-null before insert.
        parameters.add(geometryType.getValue());
        parameters.add(coordinateType.getValue());
        pgWorkspace.excuteSql(sql, parameters.toArray());
    }

    /**
     * 更新元数据信息到表中
     */
    public void update(PostgresWorkspace pgWorkspace) {
        // Rewrites every column except class_name. The row is matched case-insensitively, so an
        // update for "Roads" also hits a row stored as "roads".
        String sql = String.format("update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME,
                PgGeomMetadata.MIN_X_COLUMN, PgGeomMetadata.MAX_X_COLUMN,
                PgGeomMetadata.MIN_Y_COLUMN, PgGeomMetadata.MAX_Y_COLUMN,
                PgGeomMetadata.MIN_Z_COLUMN, PgGeomMetadata.MAX_Z_COLUMN,
                PgGeomMetadata.GEOMETRY_TYPE_COLUMN,PgGeomMetadata.COORDINATE_TYPE_COLUMN,
                PgGeomMetadata.CLASS_NAME_COLUMN);
        List<Object> parameters = new ArrayList<>();
        parameters.add(minX);
        parameters.add(maxX);
        parameters.add(minY);
        parameters.add(maxY);
        parameters.add(minZ);
        parameters.add(maxZ);
        parameters.add(geometryType.getValue());
        parameters.add(coordinateType.getValue());
        // The lowercased name is bound last because the WHERE placeholder follows the eight SET
        // placeholders.
        parameters.add(className.toLowerCase());
        pgWorkspace.excuteSql(sql,parameters.toArray());
    }

    /**
     * 根据类名查询
     */
    public static PgGeomMetadata findByClassName(PostgresWorkspace pgWorkspace,String className) {
        String sql = String.format("select * from %s where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME, PgGeomMetadata.CLASS_NAME_COLUMN);
        // queryOne returns the row as a column-name map, or null when no row matches.
        Map<String, Object> entityMap = pgWorkspace.queryOne(sql, className.toLowerCase());
        if (entityMap == null) {
            return null;
        }
        // Starting from the constructor's defaults means a null bound in the row leaves the
        // sentinel in place rather than null.
        PgGeomMetadata pgWorkspaceMetaGeom = new PgGeomMetadata();
        pgWorkspaceMetaGeom.className = (String) entityMap.get(PgGeomMetadata.CLASS_NAME_COLUMN);
        if (entityMap.get(PgGeomMetadata.MIN_X_COLUMN) != null) {
            // The value is parsed through toString so that any numeric object the driver returns
            // works. For example, a numeric 12.5000000000 becomes 12.5.
            pgWorkspaceMetaGeom.minX = Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_X_COLUMN).toString());
        }
        if (entityMap.get(PgGeomMetadata.MAX_X_COLUMN) != null) {
            pgWorkspaceMetaGeom.maxX = Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_X_COLUMN).toString());
        }
        if (entityMap.get(PgGeomMetadata.MIN_Y_COLUMN) != null) {
            pgWorkspaceMetaGeom.minY = Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_Y_COLUMN).toString());
        }
        if (entityMap.get(PgGeomMetadata.MAX_Y_COLUMN) != null) {
            pgWorkspaceMetaGeom.maxY = Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_Y_COLUMN).toString());
        }
        if (entityMap.get(PgGeomMetadata.MIN_Z_COLUMN) != null) {
            pgWorkspaceMetaGeom.minZ = Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_Z_COLUMN).toString());
        }
        if (entityMap.get(PgGeomMetadata.MAX_Z_COLUMN) != null) {
            pgWorkspaceMetaGeom.maxZ = Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_Z_COLUMN).toString());
        }
        // geometry_type has no null check, so the row must carry a value. It is parsed from text
        // before the enum lookup.
        pgWorkspaceMetaGeom.geometryType = GeometryType.getByValue(Integer.valueOf(entityMap.get(PgGeomMetadata.GEOMETRY_TYPE_COLUMN).toString()));

        // Unlike geometry_type, coordinate_type is cast straight to Integer, relying on the int4
        // column arriving as an Integer.
        pgWorkspaceMetaGeom.coordinateType= CoordinateType.getByValue((Integer) entityMap.get(PgGeomMetadata.COORDINATE_TYPE_COLUMN));
        return pgWorkspaceMetaGeom;
    }

    /**
     * 更新范围信息
     */
    public static boolean updateExtent(PostgresWorkspace pgWorkspace,String name, IEnvelope extent) {
        try {
            // Only the name is a bound parameter. The six bounds are written into the SQL text
            // with %s, so an xMin of 12.5 produces "minx=12.5". Geometry and coordinate type are
            // not touched.
            String sql = String.format("update %s set %s=%s,%s=%s,%s=%s,%s=%s,%s=%s,%s=%s where lower(%s)=?",
                    pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME,
                    PgGeomMetadata.MIN_X_COLUMN,extent.getXMin(), PgGeomMetadata.MAX_X_COLUMN,extent.getXMax(),
                    PgGeomMetadata.MIN_Y_COLUMN,extent.getYMin(), PgGeomMetadata.MAX_Y_COLUMN,extent.getYMax(),
                    PgGeomMetadata.MIN_Z_COLUMN,extent.getZMin(), PgGeomMetadata.MAX_Z_COLUMN,extent.getZMax(),
                    PgGeomMetadata.CLASS_NAME_COLUMN);
            // Returns true when at least one row was changed, and false when no class name
            // matched.
            return pgWorkspace.excuteSql(sql, name.toLowerCase()) > 0;
        } catch (Exception ex) {
            log.error("更新空间元数据信息失败", ex);
            // Any failure, including a null extent or name, is logged and reported as false
            // instead of being thrown.
            return false;
        }
    }

    /**
     * 根据类名删除空间信息
     */
    public static void delete(PostgresWorkspace pgWorkspace,String name) {
        String sql = String.format("delete from %s where lower(%s)=?",
                pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME, PgGeomMetadata.CLASS_NAME_COLUMN);
        // Deletes every row whose lowercased class_name equals the lowercased name. No count is
        // returned, so a missing row is silent.
        pgWorkspace.excuteSql(sql, name.toLowerCase());
    }

    /**
     * 根据类名查空间范围信息
     */
    public static IEnvelope queryExtent(PostgresWorkspace pgWorkspace,String name) {
        try {
            String sql = String.format("select * from %s where lower(%s)=?",
                    pgWorkspace.currentSchema+"."+PgGeomMetadata.TABLE_NAME, PgGeomMetadata.CLASS_NAME_COLUMN);
            Map<String, Object> entityMap = pgWorkspace.queryOne(sql, name.toLowerCase());
            if (entityMap == null) {
                return null;
            }
            // createEnvelope takes (xmin, ymin, xmax, ymax), which differs from the table's column
            // order. All four bounds are read without null checks, so a null bound throws inside
            // the try and the method returns null. A row still holding sentinels yields an
            // inverted envelope.
            IEnvelope env = GeometryFunc.createEnvelope(Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_X_COLUMN).toString()),
                    Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_Y_COLUMN).toString()),
                    Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_X_COLUMN).toString()),
                    Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_Y_COLUMN).toString()));
            // Z is set after construction because the envelope is created from X and Y only.
            env.setZMin(Double.parseDouble(entityMap.get(PgGeomMetadata.MIN_Z_COLUMN).toString()));
            env.setZMax(Double.parseDouble(entityMap.get(PgGeomMetadata.MAX_Z_COLUMN).toString()));
            return env;
        } catch (Exception ex) {
            log.error("读取空间范围元数据信息失败", ex);
            return null;
        }
    }
    //endregion

    @Override
    public String toString() {
        // Replaces the toString that @Data would generate, using column-style names and the label
        // PgWorkspaceMetaGeom.
        return "PgWorkspaceMetaGeom(class_name=" + getClassName() + ", minx=" + getMinX() + ", maxx=" + getMaxX()
                + ", miny=" + getMinY() + ", maxy=" + getMaxY() + ", minz=" + getMinZ() + ", maxz=" + getMaxZ()
                + ", geometry_type=" + getGeometryType() + ", coordinate_type=" + getCoordinateType() + ")";
    }
}
