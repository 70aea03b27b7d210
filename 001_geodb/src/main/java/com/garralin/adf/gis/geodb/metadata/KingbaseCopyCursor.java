/*
 * Sends the text rows gathered in the inherited buffer to Kingbase through the driver's
 * CopyManager, running the inherited copySql on the workspace connection.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.kingbase8.copy.CopyManager;
import com.kingbase8.core.BaseConnection;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import lombok.SneakyThrows;

class KingbaseCopyCursor extends JdbcCopyCursor {
    protected KingbaseCopyCursor(JdbcWorkspace workspace, ITable table) {
        super(workspace, table);
    }

    @Override
    @SneakyThrows
    protected boolean flushBuffer() {
        try {
            byte[] data = buffer.toString().getBytes(StandardCharsets.UTF_8);
            // The builder is dropped before the copy so only the bytes stay in memory; a new one
            // with 10 * 1024 * 1024 = 10,485,760 chars capacity follows only a successful copyIn.
            buffer = null;
            CopyManager manager = new CopyManager((BaseConnection) connection);
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            long rowCount = manager.copyIn(copySql, in);
            logger.debug(table.getName() + " copy总数：" + rowCount);
            buffer = new StringBuilder(10 * 1024 * 1024);
        } catch (Exception e) {
            throw e;
        }
        return true;
    }
}
