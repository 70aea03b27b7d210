/*
 * Presents an OGR layer as a feature class, or as a plain table when its feature type is Unknown,
 * and provides counts and cursors for it. A count with no filter uses cachedCount when it holds a
 * value. Both row searches and feature searches are served by an OgrJoinCursor built with the
 * given filter.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import org.gdal.ogr.Layer;

class OgrFeatureClass extends OgrBaseTable {
    protected OgrFeatureClass(IFeatureWorkspace workspace, Layer layer, String name, String aliasName, FeatureType ft) {
        super(workspace, layer, name, aliasName, ft);
        featureType = ft;
        if (ft == FeatureType.Unknown) {
            type = GeoDatasetType.Table;
        } else {
            type = GeoDatasetType.FeatureClass;
        }
    }

    /**
     * Used only for counts with no filter; while it is null, every call goes to count(filter).
     */
    protected Long cachedCount = null;

    @Override
    public long featureCount(IQueryFilter filter) {
        //使用缓存存储FeatureClass的featureCount
        if (cachedCount != null && filter == null) {
            return cachedCount;
        }
        return count(filter);
    }

    @Override
    public ICursor searchRow(IQueryFilter filter) {
        return new OgrJoinCursor(dataSource, this, filter);
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        return new OgrJoinCursor(dataSource, this, filter);
    }
}
