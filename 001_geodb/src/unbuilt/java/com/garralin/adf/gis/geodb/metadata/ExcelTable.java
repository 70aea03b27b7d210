/*
 * Exposes one sheet of an Excel workspace as a read-only table. Field definitions are built lazily
 * from the header row by HeaderReader and cached: each column becomes a String field, except one
 * whose header is FID, which becomes the OID field; if no header has that name, an OID field named
 * FID is added at index 0. Reads go through ExcelReadCursor, counts through RowCounter reading the
 * whole sheet, and inserts through ExcelExportCursor; schema changes, updates and deletes throw
 * UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelAnalysisStopException;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

///（本地）Excel表
class ExcelTable extends GeoDataset implements ITable {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    protected ExcelWorkspace workspace;

    protected String oidField;

    protected IFields fields;

    //表头行号
    protected int headerRow = 1;
    //是否包含OID字段
    protected boolean hasOid = false;

    //region 构造函数
    protected ExcelTable(IFeatureWorkspace workspace, String datasetName, String aliasName) {
        super(workspace, datasetName, aliasName);
        this.type = GeoDatasetType.Table;
        // The workspace must be an ExcelWorkspace; any other implementation fails this cast with
        // ClassCastException.
        this.workspace = (ExcelWorkspace)workspace;
    }
    //endregion

    //region Excel表基本属性操作
    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean delete() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public Long getDataCount() {
        // No row count is kept; count(filter) gets one by reading the sheet.
        return null;
    }

    @Override
    public Long getDataSize() {
        return null;
    }

    //endregion

    //region IClass属性
    @Override
    public String getOidFieldName() {
        // Null unless setOidFieldName was called; loadFields does not set it, even when it adds
        // the FID field.
        return oidField;
    }

    protected void setOidFieldName(String oidFieldName) {
        this.oidField = oidFieldName;
    }

    protected void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
    //endregion

    //region IClass字段操作
    @Override
    public IFields getFields() {
        if(fields == null) {
            // Fields are loaded on first access and then cached; hasOid is only meaningful after
            // this has run.
            loadFields();
        }
        return fields;
    }

    @Override
    public boolean addField(IField newField) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterField(String fieldName, IField newField) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteField(String fieldName) {
        throw new UnsupportedOperationException("不支持的操作");
    }
    //endregion

    //region ITable数据操作
    @Override
    public ICursor searchRow(IQueryFilter filter) {
        // The filter is ignored; every call starts a new background read of the whole sheet.
        return new ExcelReadCursor(workspace, this);
    }

    @Override
    public ICursor insertRow() {
        // Both insert methods return a new ExcelExportCursor; there is no separate batch path.
        return new ExcelExportCursor(workspace, this);
    }

    @Override
    public ICursor batchInsertRow() {
        return new ExcelExportCursor(workspace, this);
    }

    @Override
    public ICursor updateRow(IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteRow(Object oid) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public long deleteRow(IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public long count(IQueryFilter filter) {
        //遍历处理
        RowCounter counter = new RowCounter();
        // Counts by reading the entire sheet and ignores the filter; the result is the number of
        // rows passed to RowCounter.invoke.
        workspace.readSheet(counter, getName(), headerRow);
        return counter.rowCount;
    }

    @Override
    public IRow getRow(Object oid) {
        return null;
    }

    @Override
    public IRow createRow() {
        // New rows get the cached field list, which is loaded first if needed.
        return new Row(this, oidField, getFields());
    }
    //endregion

    //region 内部函数
    private void loadFields() {
        //初始化字段
        List<IField> list = new ArrayList<>();

        //读取EXCEL第一行
        try {
            //读取首行：获取字段名称
            HeaderReader headerReader = new HeaderReader();
            // HeaderReader stops the read right after the header row, so only that row is parsed.
            workspace.readSheet(headerReader, getName(), headerRow);
            List<String> headers = headerReader.headers;

            //首行数据
            if (headers.size() > 0) {
                //无表头：采用列序号作为名称
                if(headerRow < 1) {
                    // With headerRow below 1, the header values supply only the column count, and
                    // the columns are named F1, F2 and so on.
                    for (int c = 0; c < headers.size(); c++) {
                        String fieldName = "F" + (c + 1);
                        list.add(new Field(fieldName, fieldName, FieldType.String, 0));
                    }
                }
                //表头
                else {
                    for (int c = 0; c < headers.size(); c++) {
                        String name = headers.get(c);
                        if (name == null || name.length() == 0) {
                            // Blank header cells are named by 1-based column position, so an empty
                            // third header becomes F3; other names are trimmed.
                            name = "F" + (c + 1);
                        } else {
                            name = name.trim();
                        }
                        // A header named FID in any case becomes the OID field and sets hasOid.
                        // For example, headers "Name", "", " fid " give Name, F2, and fid as the
                        // OID field.
                        if (name.equalsIgnoreCase("FID")) {
                            hasOid = true;
                            list.add(new Field(name, name, FieldType.OID));
                            continue;
                        }
                        // Every other column is untyped text, so it becomes a String field with
                        // length 0.
                        list.add(new Field(name, name, FieldType.String, 0));
                    }
                }
            }
            if (!hasOid) {
                // Without a FID header, headers A and B become the list FID, A, B, which is why
                // ExcelReadCursor prepends a row number.
                list.add(0, new Field("FID", "FID", FieldType.OID));
            }
        } catch (Exception ex) {
            // A read failure is logged and rethrown, so no fields are kept and the next call
            // to getFields loads them again.
            log.error(this.name + "读取字段异常", ex);
            throw new IllegalStateException(this.name + "读取字段异常", ex);
        }

        // fields is set only after a successful read.
        fields = new Fields(list);
    }
    //endregion

    //region 读取类
    static class HeaderReader extends AnalysisEventListener<Map<Integer, String>> {
        protected List<String> headers = new ArrayList<>();

        @Override
        public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
            // Header cells are taken in the map's iteration order.
            for(ReadCellData cell : headMap.values()) {
                headers.add(cell.getStringValue());
            }
            //首行：抛出异常结束读取
            throw new ExcelAnalysisStopException();
        }

        @Override
        public void invoke(Map<Integer, String> data, AnalysisContext context) {
            ignoreRow(data, context);
        }

        public void ignoreRow(Map<Integer, String> data, AnalysisContext context) {

        }

        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {

        }
    }
    //endregion

    //region 统计类
    static class RowCounter extends AnalysisEventListener<Map<Integer, String>> {
        protected long rowCount = 0;

        @Override
        public void invoke(Map<Integer, String> data, AnalysisContext context) {
            countRow(data, context);
        }

        /**
         * Each invoke call adds one; count reads rowCount after readSheet returns.
         */
        public void countRow(Map<Integer, String> data, AnalysisContext context) {
            rowCount += 1;
        }

        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {

        }
    }
    //endregion
}
