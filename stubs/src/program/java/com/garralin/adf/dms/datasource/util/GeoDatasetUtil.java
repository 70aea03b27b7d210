// Stand-in for the maker's class GeoDatasetUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;

public class GeoDatasetUtil {

    public static String getGeoDatasetId(String dsKey, IFeatureClass featureClass) {
        return DatasetUtil.getDatasetId(dsKey, featureClass.getName());
    }

    public static IGeoDataset openDataset(IFeatureWorkspace workspace, GeoDatasetType type, String name) {
        return type == GeoDatasetType.FeatureClass ? workspace.openFeatureClass(name) : workspace.openTable(name);
    }
}
