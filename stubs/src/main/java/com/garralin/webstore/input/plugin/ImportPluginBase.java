// Stand-in for the maker's class ImportPluginBase.
package com.garralin.webstore.input.plugin;

import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base of the import plugins that the import engine drives: scan, prepare, execute per data, abort. */
public abstract class ImportPluginBase {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected ImportSourceParams sourceParams;

    protected IImportData currentImportData;

    protected volatile boolean isStopped;

    private final List<ImportScanUnitEventArgs> scannedUnits = new ArrayList<>();

    private final List<String> logs = new ArrayList<>();

    protected void onDataUnitScaned(ImportScanUnitEventArgs args) {
        scannedUnits.add(args);
    }

    public List<ImportScanUnitEventArgs> getScannedUnits() {
        return scannedUnits;
    }

    protected void onImportDataLog(String message) {
        logs.add(message);
        log.info(message);
    }

    protected void onImportTaskLog(String message) {
        logs.add(message);
        log.info(message);
    }

    public List<String> getLogs() {
        return logs;
    }

    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
    }

    public void scanData() {
    }

    public IImportData getImportData(Long dataId) {
        return null;
    }

    public void importFinised() {
    }

    public void dispose() {
    }

    public ExecuteResult prepareImport() {
        ExecuteResult result = new ExecuteResult();
        result.setSuccess(true);
        isStopped = false;
        return result;
    }

    public ExecuteResultDetail executeImport(IImportData importData) {
        currentImportData = importData;
        ExecuteResultDetail detail = new ExecuteResultDetail();
        detail.setSuccess(true);
        return detail;
    }

    public void abort() {
        isStopped = true;
    }

    public boolean isStopped() {
        return isStopped;
    }
}
