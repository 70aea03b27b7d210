// Stand-in for the maker's local file geodatabase: a folder whose shapefiles are its feature classes.
// Only opening feature classes and closing are served; the other members throw UnsupportedOperationException.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.raster.info.PixelDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShpWorkspace implements IFeatureWorkspace {
    private final File folder;
    private final List<ShpFeatureClass> opened = new ArrayList<>();

    ShpWorkspace(File folder) {
        this.folder = folder;
    }

    /** The layer "a" is the file a.shp (any letter case) in the folder; null when there is none. */
    @Override
    public IFeatureClass openFeatureClass(String featureClassName) {
        File[] files = folder.listFiles((dir, name) -> name.equalsIgnoreCase(featureClassName + ".shp"));
        if (files == null || files.length == 0) {
            return null;
        }
        ShpFeatureClass featureClass = new ShpFeatureClass(files[0]);
        opened.add(featureClass);
        return featureClass;
    }

    /** Writes the features updated through the cursors of the classes opened here. */
    @Override
    public void close() {
        opened.forEach(ShpFeatureClass::flush);
    }

    static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("本地文件数据库不支持此操作");
    }

    @Override public String getConnectionString() { throw unsupported(); }
    @Override public IWorkspaceFactory getWorkspaceFactory() { throw unsupported(); }
    @Override public boolean getOpened() { throw unsupported(); }
    @Override public boolean open() { throw unsupported(); }
    @Override public IFeatureWorkspace clone() { throw unsupported(); }
    @Override public void synchronize() { throw unsupported(); }
    @Override public void synchronizeDataset(String datasetName) { throw unsupported(); }
    @Override public List<IGeoDataset> getDatasets() { throw unsupported(); }
    @Override public List<IGeoDataset> getDatasets(GeoDatasetType... datasetType) { throw unsupported(); }
    @Override public List<String> getDatasetNames(GeoDatasetType geoDatasetType) { throw unsupported(); }
    @Override public boolean datasetExist(String datasetName) { throw unsupported(); }
    @Override public IGeoDataset openGeoDataset(String geoDatasetName) { throw unsupported(); }
    @Override public boolean getInTransaction() { throw unsupported(); }
    @Override public void beginTransaction() { throw unsupported(); }
    @Override public void commitTransaction() { throw unsupported(); }
    @Override public void rollbackTransaction() { throw unsupported(); }
    @Override public int excuteSql(String sql) { throw unsupported(); }
    @Override public int excuteSql(String sql, Object... params) { throw unsupported(); }
    @Override public ICursor excuteQuerySql(String sql) { throw unsupported(); }
    @Override public ICursor excuteQuerySql(String sql, Object... params) { throw unsupported(); }
    @Override public Object queryScalar(String sql, Object... params) { throw unsupported(); }
    @Override public Map<String, Object> queryOne(String sql, Object... params) { throw unsupported(); }
    @Override public List<Map<String, Object>> queryList(String sql, Object... params) { throw unsupported(); }
    @Override public boolean dataExist(String sql, Object... params) { throw unsupported(); }
    @Override public IFeatureDataset openFeatureDataset(String featureDatasetName) { throw unsupported(); }
    @Override public IFeatureDataset createFeatureDataset(String featureDatasetName, ISpatialReferenceSystem spatialReferenceSystem) { throw unsupported(); }
    @Override public IFeatureClass createFeatureClass(String featureClassName, IFields fields, FeatureType featureType, String shapeFieldName, String subtypeFieldName) { throw unsupported(); }
    @Override public ITable openTable(String tableName) { throw unsupported(); }
    @Override public ITable createTable(String tableName, IFields fields) { throw unsupported(); }
    @Override public ITableView openTableView(String viewDatasetName) { throw unsupported(); }
    @Override public ITableView createTableView(String viewDatasetName, String definitionSql) { throw unsupported(); }
    @Override public IMosaicDataset openMosaicDataset(String mosaicDatasetName) { throw unsupported(); }
    @Override public IMosaicDataset createMosaicDataset(String mosaicDatasetName, IFields fields, ISpatialReferenceSystem spatialReferenceSystem, int bandCount, PixelDataType pixelDataType) { throw unsupported(); }
    @Override public IGroupDataset createGroupDataset(String groupName, String groupAlias) { throw unsupported(); }
    @Override public IGroupDataset openGroupDataset(String groupName) { throw unsupported(); }
}
