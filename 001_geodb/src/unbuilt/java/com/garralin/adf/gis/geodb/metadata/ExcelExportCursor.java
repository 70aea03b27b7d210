/*
 * Streams inserted rows into an Excel or CSV file on a background task: the constructor starts
 * exportFile with CompletableFuture.runAsync, insertRow puts value lists on a bounded queue, and
 * writeRows drains it until release sets finished and the queue is empty. release then joins the
 * task, so a writer failure surfaces there. The cursor only writes: nextRow yields null, and
 * updateRow and deleteRow return false.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import lombok.SneakyThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用快速导出插入
 */
class ExcelExportCursor implements ICursor {
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    private ExcelWorkspace workspace;
    private PgTable2 table;
    private IFields fields;

    /**
     * Set by release on the caller's thread and read by the writer thread; volatile makes the
     * change visible to it.
     */
    private volatile boolean finished = false;
    private int nextObjectId = 0;
    CompletableFuture<Void> writeTask;
    private BlockingQueue<List<Object>> rowQueue;


    ExcelExportCursor(ExcelWorkspace workspace, PgTable2 table) {
        this.workspace = workspace;
        this.table = table;
        this.fields = this.table.getFields();
        // Holds at most 100 rows, so insertRow waits when the writer falls behind.
        rowQueue = new ArrayBlockingQueue<>(100);
        this.writeTask = CompletableFuture.runAsync(this::exportFile);
    }

    @SneakyThrows
    private void exportFile() {
        File sourceFile = new File(workspace.filePath);
        File targetFile;
        String ext = ".xlsx";
        // The temp file keeps the source's extension, e.g. "data.xls" gives ".xls"; a name without
        // a dot falls back to ".xlsx".
        int i = sourceFile.getName().lastIndexOf(".");
        if (i >= 0) {
            ext = sourceFile.getName().substring(i);
        }
        // CSV goes straight to filePath with a header row; other types are written to a temp file
        // with the existing file as template and no header, then copied over it, and the temp file
        // is deleted either way.
        if (workspace.excelType == ExcelTypeEnum.CSV) {
            targetFile = sourceFile;
            try (ExcelWriter excelWriter = EasyExcel.write(targetFile).build()) {
                writeRows(excelWriter, true);
            }
        } else {
            targetFile = Paths.get(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + ext).toFile();
            try {
                try (ExcelWriter excelWriter = EasyExcel.write(targetFile).withTemplate(sourceFile).build()) {
                    writeRows(excelWriter, false);
                }
                // 以原文件为模板写入临时文件，再覆盖回原文件
                // The copy back over the source runs only when writing completed.
                Files.copy(targetFile.toPath(), sourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(targetFile.toPath());
            }
        }
    }

    private void writeRows(ExcelWriter excelWriter, boolean head) {
        WriteSheet w = EasyExcel.writerSheet(table.getName()).build();
        if (head) {
            List<String> fieldNames = new ArrayList<>();
            for (IField fld : fields) {
                fieldNames.add(fld.getName());
            }
            // Without an oid, the first field is dropped from the header to match the start index
            // 1 that insertRow uses for values.
            if (!table.hasOid && !fieldNames.isEmpty()) {
                fieldNames.remove(0);
            }
            // Arrays.asList wraps the single row, since write takes a list of rows.
            excelWriter.write(Arrays.asList(fieldNames), w);
        }
        while (true) {
            try {
                // A null poll only means no row arrived within 100 ms; the loop exits once release
                // has been called and every queued row is written.
                List<Object> row = rowQueue.poll(100, TimeUnit.MILLISECONDS);
                if (row != null) {
                    excelWriter.write(Arrays.asList(row), w);
                } else if (finished && rowQueue.isEmpty()) {
                    break;
                }
            } catch (InterruptedException ex) {
            }
            if (finished && rowQueue.isEmpty()) {
                break;
            }
        }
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
    public IRow nextRow() {
        return null;
    }

    @Override
    public boolean insertRow(IRow row) {
        // Rows without an id get the counter value, but the counter advances on every call, e.g.
        // after a first row carrying id 7, the next row without an id gets 1.
        if (row.getObjectId() == null) {
            row.setObjectId(nextObjectId);
        }
        nextObjectId++;
        while (true) {
            try {
                List<Object> cacheRow = new ArrayList<>();
                int start = table.hasOid ? 0 : 1;
                for (int i = start; i < this.getFields().getFieldCount(); i++) {
                    cacheRow.add(row.getValue(i));
                }
                // On a full queue the offer times out and the loop tries again until the writer
                // makes room or has stopped.
                if (rowQueue.offer(cacheRow, 100, TimeUnit.MILLISECONDS)) {
                    break;
                }
                // A completed or failed writer can no longer drain the queue, so the insert
                // returns false instead of waiting forever.
                if (writeTask.isDone()) {
                    return false;
                }
            } catch (InterruptedException ex) {
            }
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
    public void release() {
        // join rethrows a writer failure wrapped in a CompletionException.
        finished = true;
        if (writeTask != null) {
            writeTask.join();
        }
    }
}
