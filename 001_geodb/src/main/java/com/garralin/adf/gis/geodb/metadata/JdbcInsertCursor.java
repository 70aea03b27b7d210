/*
 * Inserts rows into a PostgreSQL table one at a time with a prepared INSERT, and holds static
 * helpers that the COPY-based cursor also uses for oid detection and geometry preparation. The
 * constructor asks loadOidInfo whether the oid column must be supplied. It then builds an INSERT
 * whose placeholders follow the table's fields, wrapping the shape column in ST_GeomFromWKB with
 * the feature class srid. insertRow walks the fields in that same order to build the parameter
 * list, converting each value with toDbValue. It then runs the statement and copies the generated
 * key back into the row. Reading, updating and deleting are not supported.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JdbcInsertCursor implements ICursor, IFeatureCursor
{
    protected static final Logger logger = LoggerFactory.getLogger(JdbcInsertCursor.class);
    protected Connection connection;
    protected JdbcWorkspace workspace;
    protected ITable table;
    protected IFeatureClass featureClass;
    protected int srid=0;
    protected IFields fields;
    protected String insertSql;
    private RefObject<Boolean> oidValueNeeded = new RefObject<>(false);
    private RefObject<FieldType> oidFieldType = new RefObject<>(FieldType.Unknown);
    /**
     * Shared by all instances and threads; each formatter is locked while parsing because
     * SimpleDateFormat keeps mutable state.
     */
    static List<SimpleDateFormat> dateFormats;

    static {
        //初始化日期格式，防止反复创建；带时间的格式需排在同前缀的纯日期格式之前
        String[] strDateFormats = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd", "yyyy MM dd", "yyyy年MM月dd日"};
        dateFormats = new ArrayList<>();
        for (String format : strDateFormats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
            // them over into the next year.
            sdf.setLenient(false);
            dateFormats.add(sdf);
        }
    }

    /**
     * 初始化
     * @param workspace
     * @param table
     */
    protected JdbcInsertCursor(JdbcWorkspace workspace, ITable table) {
        this.workspace = workspace;
        // Unlike the COPY cursor, the pooled connection is used as given, since only standard JDBC
        // calls are made on it.
        this.connection = workspace.getConnection();
        this.table = table;

        if (table instanceof IFeatureClass) {
            featureClass = (IFeatureClass)table;
            if(featureClass.getSpatialReferenceSystem()!=null) {
                // srid stays 0 without a spatial reference system. It is baked into the SQL text
                // rather than bound for each row.
                srid=featureClass.getSpatialReferenceSystem().getSrid();
            }
        }

        loadOidInfo(oidValueNeeded, oidFieldType, workspace, table);

        fields = table.getFields();

        List<String> fieldNames = new ArrayList<>();
        List<String> paramPlaceHolders = new ArrayList<>();
        for (IField field : table.getFields()) {
            String fieldQuoteName=field.getName();
            //是否存在物理字段名
            if(field.getPhysicalName()!=null && !field.getPhysicalName().isEmpty()){
                fieldQuoteName="\""+field.getPhysicalName()+"\"";
            }
            //oid字段
            if (field.getName().equalsIgnoreCase(table.getOidFieldName())) {
                //手动维护主键字段值
                if (oidValueNeeded.get()) {
                    fieldNames.add(fieldQuoteName);
                    paramPlaceHolders.add("?");
                }
            }
            //空间字段
            else if (featureClass!= null && field.getName().equalsIgnoreCase(featureClass.getShapeFieldName())) {
                fieldNames.add(fieldQuoteName);
                // Example: with srid 4326 the shape placeholder becomes ST_GeomFromWKB(?,4326), so
                // plain WKB is sent and the server attaches the srid.
                paramPlaceHolders.add(String.format("ST_GeomFromWKB(?,%d)",srid));
            } else {
                fieldNames.add(fieldQuoteName);
                paramPlaceHolders.add("?");
            }
        }

        PgTableRef tableRef = new PgTableRef(table);
        String tablePath = tableRef.getQualifiedName();

        // The column list and the placeholders are joined in the same order; insertRow must add
        // exactly one value per placeholder, in that order.
        this.insertSql = String.format("INSERT INTO %s (%s) VALUES (%s)", tablePath,
                                       String.join(",", fieldNames), String.join(",", paramPlaceHolders));

    }

    @Override
    public ITable getTable() {
        return this.table;
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    @Override
    public IFeature nextFeature() {
        return null;
    }

    @Override
    public IRow nextRow() {
        return null;
    }

    @Override
    public void release() {

    }

    @SneakyThrows
    @Override
    public boolean insertRow(IRow buffer) {
        // Values are looked up by field name and added in the constructor's field order, with the
        // same skip rule for the oid, so index i of values binds to placeholder i+1.
        List<Object> values = new ArrayList<>();
        for (IField field : table.getFields()) {
            if (field.getName().equalsIgnoreCase(table.getOidFieldName())) {
                //手动维护主键字段值
                if (oidValueNeeded.get()) {
                    if (oidFieldType.get() == FieldType.String) {
                        // A String oid with no value gets a random UUID string so the row has a
                        // key; other oid types pass through toDbValue.
                        if(buffer.getValue(field.getName())==null){
                            values.add(UUID.randomUUID().toString());
                        }else {
                            values.add(toDbValue(oidFieldType.get(), buffer.getValue(field.getName())));
                        }
                    } else {
                        values.add(toDbValue(oidFieldType.get(), buffer.getValue(field.getName())));
                    }
                }
            } else {
                if (featureClass !=null && field.getName().equalsIgnoreCase(featureClass.getShapeFieldName())) {
                    // The shape value must be an IGeometry or null. It is adjusted to the feature
                    // class dimension and sent as plain WKB, because the srid is already in the
                    // SQL.
                    IGeometry geo = (IGeometry) buffer.getValue(field.getName());
                    if (geo == null) {
                        values.add(null);
                    } else {
                        geo=prepareGeometry(this.featureClass, geo);
                        if(geo==null) {
                            values.add(null);
                        }else {
                            values.add(geo.toWkb());
                        }
                    }
                } else {
                    values.add(toDbValue(field.getFieldType(), buffer.getValue(field.getName())));
                }
            }
        }

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // The statement is prepared again for every row; RETURN_GENERATED_KEYS lets the driver
            // hand back the inserted key.
            stmt = connection.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);

            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == null) {
                    // Nulls are bound with Types.NULL, so no column type has to be known for them.
                    stmt.setNull(i + 1, Types.NULL);
                } else {
                    stmt.setObject(i + 1, values.get(i));
                }
            }

            stmt.executeUpdate();
            rs = stmt.getGeneratedKeys();
            // Only the first column of the first generated-key row is copied, and only when the
            // table names an oid field; otherwise the row's object id is left as it was.
            if (rs.next() && table.getOidFieldName()!=null && table.getOidFieldName().length()>0) {
                buffer.setObjectId(rs.getObject(1));
            }
            return true;
        } finally {
            // Closed in finally so a failed insert still frees the statement; the SQL exception
            // itself escapes unchecked through SneakyThrows.
            workspace.closeObject(rs);
            workspace.closeObject(stmt);
        }
    }

    @Override
    public boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }

    @Override
    public boolean insertFeature(IFeature buffer) {
        return insertRow(buffer);
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        return false;
    }

    @Override
    public boolean deleteFeature() {
        return false;
    }

    /**
     * 加载主键字段是否需要手动维护
     *
     * @param insertOidValue
     * @param oidFieldType
     * @param workspace
     * @param table
     */
    protected static void loadOidInfo(RefObject<Boolean> insertOidValue, RefObject<FieldType> oidFieldType,
                                      JdbcWorkspace workspace, ITable table) {
        // Decides whether the oid column must be written explicitly and stores the answer and the
        // column's type in the two RefObjects. The flag starts as false, so a missing oid name, no
        // matching column or any failure leaves the column out.
        try {
            insertOidValue.set(false);
            //未指定oid字段名称时，不手动维护主键字段值
            if (table.getOidFieldName() == null || table.getOidFieldName().trim().length()==0) {
                return;
            }
            if (table.getOidFieldName()!=null) {
                PgTableRef tableRef = new PgTableRef(table);

                // Looks up the column in information_schema.columns by schema, table and
                // lower-cased column name; a null result from queryOne leaves the flag false.
                Map<String, Object> kvs = workspace.queryOne(
                        "select column_default,data_type from information_schema.columns col where col.table_schema=? and " +
                                "col.table_name=? and lower(col.column_name)=?", tableRef.schemaName, tableRef.tableName,
                        table.getOidFieldName().toLowerCase());

                if (kvs != null) {
                    // A default starting with nextval means a sequence fills the column, so it is
                    // not written; any other default, or none, means the cursor must supply the
                    // value.
                    if (kvs.get("column_default") !=null && kvs.get("column_default").toString().toLowerCase().startsWith("nextval")) {
                        insertOidValue.set(false);
                    } else {
                        insertOidValue.set(true);
                        String dataType = kvs.get("data_type").toString();
                        // PostgresWorkspace maps the data type text to a FieldType; a workspace of
                        // another type fails this cast and lands in the catch below.
                        oidFieldType.set(((PostgresWorkspace)workspace).toFieldType(dataType));
                    }
                }
            }
        } catch (Exception ee) {
            //读取失败时，不手动维护主键字段值
            logger.error("主键字段信息读取异常",ee);
            // Any failure here, including the cast or a null data_type, falls back to letting the
            // database fill the column.
            insertOidValue.set(false);
        }
    }

    /**
     * Converts an incoming value to the Java object bound to the JDBC parameter for the given
     * field type; null stays null.
     */
    protected static Object toDbValue(FieldType fieldType, Object value) {
        if (value == null) {
            return value;
        }
        switch (fieldType) {
            case String:
            case Text:
                return value.toString();
            case Byte:
                return value;
            case Double:
                // Numeric types accept an instance of the target type or a parsable String. A
                // malformed String throws NumberFormatException, and any other type, such as an
                // Integer for a Double field, passes through unchanged.
                if (value instanceof Double)
                    return value;
                else if (value instanceof String)
                    return Double.valueOf((String) value);
                else
                    return value;
            case Int:
                if (value instanceof Integer)
                    return value;
                else if (value instanceof String)
                    return Integer.valueOf((String) value);
                else
                    return value;
            case Long:
                if (value instanceof Long)
                    return value;
                else if (value instanceof String)
                    return Long.valueOf((String) value);
                else
                    return value;
            case Float:
                if (value instanceof Float)
                    return value;
                else if (value instanceof String)
                    return Float.valueOf((String) value);
                else
                    return value;
            case Short:
                if (value instanceof Short)
                    return value;
                else if (value instanceof String)
                    return Short.valueOf((String) value);
                else
                    return value;
            case Boolean:
                if (value instanceof Boolean)
                    return value;
                // Boolean.valueOf yields true only for "true" in any letter case; every other
                // text, such as "1" or "yes", becomes false.
                return Boolean.valueOf(value.toString());
            case DateTime: {
                if (value instanceof Date) {
                    // Dates become java.sql.Timestamp, keeping milliseconds.
                    return new Timestamp(((Date) value).getTime());
                }
                else {
                    String strDt = value.toString();
                    // Each format is tried in turn. A failed parse prints its stack trace and
                    // moves on, and a string matching no format is returned unchanged. A value
                    // shaped yyyy/MM/dd fails the three formats before it and matches the fourth.
                    for (SimpleDateFormat fmt : dateFormats) {
                        try {
                            synchronized (fmt) { return new Timestamp(fmt.parse(strDt).getTime()); }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    return value;
                }
            }
            case Decimal: {
                if (value instanceof BigDecimal)
                    return value;
                else if (value instanceof String)
                    return new BigDecimal((String) value);
                else
                    return value;
            }
            // OID-typed values always bind as null.
            case OID:
                //主键类型字段处理
                return null;
            // Blob objects and byte arrays pass through unchanged; anything else is sent as the
            // UTF-8 bytes of its toString.
            case Blob:
                if (value instanceof Blob) {
                    return value;
                }
                if (value instanceof byte[]) {
                    return value;
                }
                //字符串类型，需要转为二进制数组
                return value.toString().getBytes(StandardCharsets.UTF_8);
            case Shape:
                //空间字段字段处理(Postgresql的空间字段为自定义类型)
                if (value instanceof IGeometry) {
                    // Shape values become plain WKB without an srid.
                    return ((IGeometry) value).toWkb();
                }else {
                    return value;
                }
            default:
                return value;
        }
    }

    protected static IGeometry prepareGeometry(IFeatureClass featureClass,IGeometry orgGeometry)
    {
        // Brings a geometry to the feature class's coordinate type before it is encoded, and
        // returns null for null input. No copy is made, so changeDimension is called on the
        // caller's own object.
        if(orgGeometry==null) {
            return null;
        }
        IGeometry newGeometry=orgGeometry;
        if (newGeometry.getCoordinateType() != featureClass.getCoordinateType()) {
            newGeometry.changeDimension(featureClass.getCoordinateType());
        }
        return newGeometry;
    }

}
