/*
 * Streams sheet rows to a caller through a bounded queue. The constructor starts loadRows as a
 * background task that feeds RowQueueListener, which pushes each row as a value list, while
 * nextRow pulls the lists and turns them into Row objects. The volatile flags finished and
 * failure, set by the reader, tell nextRow when to stop and whether to rethrow, and release sets
 * the listener's stopped flag to end reading early. The cursor is read-only.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelAnalysisStopException;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.IFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExcelReadCursor implements ICursor {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    private ExcelWorkspace workspace;
    private ExcelTable table;
    private IFields fields;
    private RowQueueListener listener;
    private BlockingQueue<List<Object>> queue;
    private volatile boolean finished = false;
    private volatile RuntimeException failure;

    ExcelReadCursor(ExcelWorkspace workspace, ExcelTable table) {
        this.workspace = workspace;
        this.table = table;
        // getFields must run before hasOid is read below, because ExcelTable sets hasOid while it
        // loads its fields.
        this.fields = table.getFields();

        // Capacity 100 bounds memory: the reader waits once 100 rows are queued and not yet taken.
        queue = new ArrayBlockingQueue<>(100);

        // Without a FID column the table prepends a FID field at index 0, so the listener prepends
        // the row index to fill it.
        boolean hasRowNum = !table.hasOid;
        listener = new RowQueueListener(hasRowNum, queue);

        // runAsync without an executor runs the read on the common ForkJoin pool.
        CompletableFuture.runAsync(this::loadRows);
    }

    private void loadRows() {
        try {
            workspace.readSheet(listener, table.getName(), table.headerRow);
        } catch (RuntimeException ex) {
            failure = ex;
            throw ex;
        } finally {
            // Set in finally, so nextRow stops waiting whether the read ended normally, was
            // stopped or failed.
            finished = true;
        }
    }

    private IRow endOfRows() {
        // A recorded reader failure is rethrown to the consumer; otherwise null marks the end of
        // rows.
        if (failure != null) {
            throw new IllegalStateException(failure.getMessage(), failure);
        }
        return null;
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public IRow nextRow() {
        if (finished && queue.isEmpty()) {
            return endOfRows();
        }

        while (true) {
            try {
                // Polling with a 100 ms timeout lets the loop recheck finished, so the caller does
                // not block forever once the reader stops producing.
                List<Object> values = queue.poll(100L, TimeUnit.MILLISECONDS);
                if (values != null) {
                    Row row = new Row(table, table.getOidFieldName(), getFields());
                    // Values map to fields by position; extra values are dropped and missing ones
                    // leave their fields unset.
                    for (int i = 0; i < getFields().getFieldCount() && i < values.size(); i++) {
                        Object fieldValue = values.get(i);
                        row.setValue(i, fieldValue);
                    }
                    return row;
                }
                if (finished && queue.isEmpty()) {
                    return endOfRows();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and null is returned, which the caller cannot
                // tell apart from the end of rows.
                return null;
            }
        }
    }

    @Override
    public boolean insertRow(IRow buffer) {
        return false;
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
    public void release() {
        try {
            // Without this, a reader waiting on a full queue would keep retrying every 100 ms
            // after the consumer quit.
            listener.stopped = true;
        }catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    class RowQueueListener extends AnalysisEventListener<Map<Integer, String>> {
        //region 成员变量及属性
        private boolean returnRowNum = false;
        private BlockingQueue rowQueue;
        private volatile boolean stopped = false;
        //endregion

        //region 构造函数
        RowQueueListener(boolean returnRowNum, BlockingQueue dataRowQueue) {
            this.returnRowNum = returnRowNum;
            this.rowQueue = dataRowQueue;
        }
        //endregion

        //region 实现类
        public void enqueue(Map<Integer, String> data, AnalysisContext context) {
            int rowIndex = context.readRowHolder().getRowIndex();
            // Throwing ExcelAnalysisStopException is how the listener ends the read early.
            if (stopped) {
                throw new ExcelAnalysisStopException();
            }

            //转换为List
            List<Object> objects = new ArrayList<>();
            if (this.returnRowNum) {
                objects.add(rowIndex);
            }
            if (data != null) {
                objects.addAll(data.values());
            }

            //排队等待
            while (true) {
                try {
                    // The offer waits up to 100 ms per round and then rechecks stopped, so release
                    // can end a reader that is waiting on a full queue.
                    if (rowQueue.offer(objects, 100L, TimeUnit.MILLISECONDS)) {
                        objects = null;
                        break;
                    }
                } catch (InterruptedException ignored) {
                }
                if (stopped) {
                    throw new ExcelAnalysisStopException();
                }
            }
        }
        //endregion

        //region 继承类
        @Override
        public void invoke(Map<Integer, String> data, AnalysisContext context) {
            enqueue(data, context);
        }

        /**
         * End of data is signalled through finished in loadRows, so nothing is needed here.
         */
        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {

        }
        //endregion
    }
}
