// Stand-in for the maker's class ImportVector.
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import lombok.Data;

/** A vector layer to import; vectors are registered under an id, imported extents under task and dataset. */
@Data
public class ImportVector implements IImportData {

    private static final AtomicLong IDS = new AtomicLong();
    private static final Map<Long, IImportData> DATA = new ConcurrentHashMap<>();
    private static final Map<String, ExtentDTO> EXTENTS = new ConcurrentHashMap<>();

    private Long id = IDS.incrementAndGet();
    private String name;
    private String path;
    private String datasetName;
    private Long taskId;
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;

    public ImportVector() {
        DATA.put(id, this);
    }

    public static IImportData getImportData(Long dataId) {
        return DATA.get(dataId);
    }

    public static ExtentDTO getExtent(Long taskId, String datasetName) {
        return EXTENTS.get(taskId + "/" + datasetName);
    }

    /** Adds this vector's extent to the extent imported into its dataset by its task. */
    public void updateExtent() {
        EXTENTS.merge(taskId + "/" + datasetName, toExtent(xmin, ymin, xmax, ymax), (a, b) ->
                toExtent(Math.min(a.getXmin(), b.getXmin()), Math.min(a.getYmin(), b.getYmin()),
                        Math.max(a.getXmax(), b.getXmax()), Math.max(a.getYmax(), b.getYmax())));
    }

    private static ExtentDTO toExtent(double xmin, double ymin, double xmax, double ymax) {
        ExtentDTO extent = new ExtentDTO();
        extent.setXmin(xmin);
        extent.setYmin(ymin);
        extent.setXmax(xmax);
        extent.setYmax(ymax);
        return extent;
    }
}
