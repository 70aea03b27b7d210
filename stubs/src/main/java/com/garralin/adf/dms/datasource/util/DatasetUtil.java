// Stand-in for the maker's class DatasetUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;

public class DatasetUtil {

    /** A dataset id "dsKey:schema.table" split into key and name; without a key it is the default source. */
    public static DatasetNameInfo getDatasetNameInfo(String datasetId) {
        DatasetNameInfo info = new DatasetNameInfo();
        int colon = datasetId.indexOf(':');
        info.setDsKey(colon > 0 ? datasetId.substring(0, colon) : "default");
        info.setName(colon > 0 ? datasetId.substring(colon + 1) : datasetId);
        return info;
    }

    public static String getDatasetId(String dsKey, String fullName) {
        return dsKey + ":" + fullName;
    }
}
