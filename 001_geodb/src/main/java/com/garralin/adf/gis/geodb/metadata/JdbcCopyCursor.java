/*
 * Bulk-loads rows into a PostgreSQL table through COPY FROM STDIN rather than one INSERT per row.
 * The constructor fixes the column list and the COPY statement. insertRow and insertFeature write
 * each row as a tab-separated text line into a shared StringBuilder. flushBuffer sends that text
 * through the driver's CopyManager once the buffer grows large, and release sends whatever is
 * left. The column order in the COPY statement and in each written line come from the same walk
 * over the table's fields, so the two must stay in step.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.druid.proxy.jdbc.ConnectionProxy;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.util.HexStrUtil;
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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.SneakyThrows;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JdbcCopyCursor implements ICursor, IFeatureCursor {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Per-instance formatter for DateTime values; it keeps milliseconds so timestamps survive the
     * text round trip.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    protected Connection connection;
    protected JdbcWorkspace workspace;
    protected ITable table;
    protected IFeatureClass featureClass;
    protected IFields fields;
    /**
     * Stays 0 when the table is not a feature class or has no spatial reference system; the value
     * is written into every EWKB geometry.
     */
    protected int srid = 0;
    protected String copySql;
    /**
     * Holds COPY text rows not yet sent to the server; it is replaced by a fresh builder after
     * each flush.
     */
    protected StringBuilder buffer;

    /**
     * Filled by loadOidInfo: whether the oid column is written explicitly and, if so, its database
     * type.
     */
    private RefObject<Boolean> oidValueNeeded = new RefObject<>(false);
    private RefObject<FieldType> oidFieldType = new RefObject<>(FieldType.Unknown);

    /**
     * 初始化
     *
     * @param workspace
     * @param table
     */
    protected JdbcCopyCursor(JdbcWorkspace workspace, ITable table) {
        this.workspace = workspace;
        DruidPooledConnection dpc;
        //COPY需要使用底层的原始连接
        if(workspace.getConnection() instanceof DruidPooledConnection) {
            dpc = (DruidPooledConnection) workspace.getConnection();
            Connection connection = dpc.getConnection();
            if (connection instanceof ConnectionProxy) {
                this.connection = ((ConnectionProxy) connection).getRawObject();
            } else {
                this.connection = connection;
            }
        }else {
            this.connection = workspace.getConnection();
        }

        this.table = table;
        if (table instanceof IFeatureClass) {
            featureClass = (IFeatureClass) table;
            if (featureClass.getSpatialReferenceSystem() != null) {
                srid = featureClass.getSpatialReferenceSystem().getSrid();
            }
        }

        JdbcInsertCursor.loadOidInfo(oidValueNeeded, oidFieldType, workspace, table);

        fields = table.getFields();

        List<String> fieldNames = new ArrayList<>();
        for (IField field : fields) {
            // A field without a physical name is written unquoted under its logical name; a
            // physical name is wrapped in double quotes, which keeps its letter case.
            String fieldQuoteName = field.getName();
            //是否存在物理字段名
            if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty()) {
                fieldQuoteName = "\"" + field.getPhysicalName() + "\"";
            }
            //oid字段
            if (field.getName().equalsIgnoreCase(table.getOidFieldName())) {
                //手动维护主键字段值
                if (oidValueNeeded.get()) {
                    fieldNames.add(fieldQuoteName);
                }
            }
            else {
                fieldNames.add(fieldQuoteName);
            }
        }

        PgTableRef tableRef = new PgTableRef(table);
        String tablePath = tableRef.getQualifiedName();

        // Example: fields name and one with physical name GEOM give the column list name,"GEOM".
        this.copySql = String.format("COPY %s (%s) from STDIN", tablePath, String.join(",", fieldNames));
        // Initial capacity of 10,485,760 characters, well below the 100 × 1024 × 1024 flush
        // threshold checked in insertRow.
        this.buffer = new StringBuilder(1024 * 1024 * 10);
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
        // Pending rows go out as one last COPY; the finally drops the buffer even if that COPY
        // throws.
        if (this.buffer != null) {
            try {
                if (this.buffer.length() > 0) {
                    this.flushBuffer();
                }
            } finally {
                this.buffer = null;
            }
        }
    }

    @Override
    public boolean insertRow(IRow buffer) {
        // opt counts the columns already written on this line, so a tab goes before every value
        // except the first.
        int opt = 0;
        for (int i = 0; i < fields.getFieldCount(); i++) {
            // Values are read by field index i, and fields are skipped by the same oid rule as the
            // constructor, so each line carries exactly the columns named in copySql.
            IField field = fields.getField(i);
            if (field.getName().equalsIgnoreCase(table.getOidFieldName())) {
                //手动维护主键字段值
                if (oidValueNeeded.get()) {
                    if (opt > 0) {
                        this.buffer.append("\t");
                    }
                    // A String-typed oid with no value gets a fresh random UUID so the row still
                    // has a key.
                    if (oidFieldType.get() == FieldType.String) {
                        if (buffer.getValue(i) == null) {
                            this.buffer.append(UUID.randomUUID());
                        } else {
                            appendValue(this.buffer, oidFieldType.get(), buffer.getValue(i));
                        }
                    } else {
                        appendValue(this.buffer, oidFieldType.get(), buffer.getValue(i));
                    }
                    opt++;
                }
            } else {
                if (opt > 0) {
                    this.buffer.append("\t");
                }
                this.appendValue(this.buffer, field.getFieldType(), buffer.getValue(i));
                opt++;
            }

        }

        // Each row ends with CR LF, a line ending that PostgreSQL's text COPY input accepts.
        this.buffer.append("\r\n");

        // Flushes once the buffer reaches 104,857,600 characters. The check runs only after a
        // whole row is written, so a row is never split across two COPY statements.
        if (this.buffer.length() >= 1024 * 1024 * 100) {
            flushBuffer();
        }
        return true;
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

    @SneakyThrows
    protected boolean flushBuffer() {
        // The text is sent as UTF-8 bytes. Clearing the builder first means only the byte copy is
        // held during the transfer.
        byte[] fileByte = this.buffer.toString().getBytes(StandardCharsets.UTF_8);
        buffer = null;
        CopyManager mgr = new CopyManager((BaseConnection) this.connection);

        ByteArrayInputStream in = new ByteArrayInputStream(fileByte);
        // copyIn runs copySql and streams the bytes; the row count it returns is only logged.
        // Checked exceptions escape unchecked through SneakyThrows.
        long count = mgr.copyIn(copySql, in);
        logger.debug(this.table.getName() + " copy总数：" + count);
        buffer = new StringBuilder(1024 * 1024 * 10);
        return true;
    }

    @SneakyThrows
    private void appendValue(StringBuilder buffer, FieldType fieldType, Object value) {
        // \N is the null marker of COPY's text format.
        if (value == null) {
            buffer.append("\\N");
        } else
            if (fieldType == FieldType.DateTime) {
                if (value instanceof Date) {
                    buffer.append(dateFormat.format((Date) value));
                } else {
                    // Non-Date DateTime values are written with their own toString, without
                    // escaping.
                    buffer.append(value);
                }
            } else if (fieldType == FieldType.String || fieldType == FieldType.Text || fieldType == FieldType.Byte) {
                // Byte values are treated as text here, so they go through escaping.
                String strValue = value.toString();
                appendEscaped(buffer, strValue);
            } else if (fieldType == FieldType.Blob) {
                byte[] bytes;
                if (value instanceof byte[]) {
                    bytes = (byte[]) value;
                } else if (value instanceof Blob) {
                    Blob blob = (Blob) value;
                    bytes = this.workspace.blobToBytes(blob);
                } else {
                    String distName = String.valueOf(value);
                    bytes = (distName).getBytes(StandardCharsets.UTF_8);
                }
                // The Java literal yields \\x, which COPY unescapes to \x, the prefix bytea reads
                // as hex. A value that is neither bytes nor a Blob is first encoded as UTF-8 text.
                buffer.append("\\\\x").append(HexStrUtil.bytesToHexChars(bytes));
            } else if (fieldType == FieldType.Shape) {
                IGeometry geometry = (IGeometry) value;
                // The geometry is first brought to the feature class's coordinate dimension; a
                // null result or a null EWKB is written as a null column.
                geometry = JdbcInsertCursor.prepareGeometry(this.featureClass, geometry);

                if (geometry == null) {
                    buffer.append("\\N");
                } else {
                    final byte[] ewkb = geometry.toEWkb(this.srid);
                    if (ewkb == null) {
                        buffer.append("\\N");
                    } else {
                        // The EWKB carries the srid inside it, so the column gets its spatial
                        // reference without any SQL function.
                        buffer.append(HexStrUtil.bytesToHexChars(ewkb));
                    }
                }
            } else {
                // Numbers, booleans and any other type are written with toString, unescaped.
                buffer.append(value);
            }
    }

    /**
     * Escapes the characters that COPY text format treats specially. Backslash, CR, LF, tab,
     * backspace and form feed each become a backslash plus a letter, so a real tab inside
     * "a<tab>b" is written as a, backslash, t, b and is not read as a column break.
     */
    private static void appendEscaped(StringBuilder buffer, String strValue) {
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            if (c == '\\') {
                buffer.append("\\\\");
            }
            else if (c == '\r') {
                buffer.append("\\r");
            } else if (c == '\n') {
                buffer.append("\\n");
            } else if (c == '\t') {
                buffer.append("\\t");
            } else if (c == '\b') {
                buffer.append("\\b");
            } else if (c == '\f') {
                buffer.append("\\f");
            } else {
                buffer.append(c);
            }
        }
    }
}
