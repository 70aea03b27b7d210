/*
 * Represents a PostgreSQL mosaic dataset as a handle over its catalog and boundary feature classes
 * plus sub-tables, filled through the protected and package-level setters. The spatial reference
 * is built lazily from an SRID or WKT, and the data count is the catalog's feature count. delete
 * drops every subset table and then the metadata entry inside one workspace transaction. Each
 * raster-processing operation throws UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.raster.info.RasterStorageInfo;
import java.util.List;
import lombok.extern.slf4j.Slf4j;

/**
 * PostgreSQL镶嵌数据集：目录要素类（GWMD_名称_CAT）、边界要素类（_BND）和附属表（_ART）。
 * 影像的读取与入库需要栅格引擎，库中没有，相关方法报不支持。
 */
@Slf4j
class PgMosaicDataset extends GeoDataset implements IMosaicDataset {

    protected String fullName;
    protected PostgresWorkspace workspace;
    protected ISpatialReferenceSystem spatialReferenceSystem;
    protected RasterInfo rasterInfo;
    protected IEnvelope extent;
    /**
     * The catalog and boundary may stay null; getCatalog and getBoundary then return null, and the
     * data count is 0.
     */
    IFeatureClass catalogTable;
    IFeatureClass boundsTable;
    /**
     * Raw spatial reference inputs read by getSpatialReferenceSystem; an srid of 0 and a null or
     * empty wkt count as absent.
     */
    int srid = 0;
    String wkt = null;

    protected PgMosaicDataset(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        // The full name starts equal to the name and changes only through setFullName.
        this.fullName = name;
        this.type = GeoDatasetType.MosaicDataset;
        // The cast ties this class to PostgresWorkspace; any other workspace type fails here with
        // ClassCastException.
        this.workspace = (PostgresWorkspace) workspace;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    protected void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        // An srid above 0 takes priority over wkt when both are set. Once a reference exists it is
        // cached, and later changes to srid or wkt have no effect. A reference set explicitly is
        // returned as is. With neither input, the method returns null and tries again on the next
        // call.
        if (spatialReferenceSystem == null && srid > 0) {
            spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(srid);
        } else if (spatialReferenceSystem == null && wkt != null && !wkt.isEmpty()) {
            spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(wkt);
        }
        return spatialReferenceSystem;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    @Override
    public RasterInfo getRasterInfo() {
        return rasterInfo;
    }

    protected void setRasterInfo(RasterInfo rasterInfo) {
        this.rasterInfo = rasterInfo;
    }

    @Override
    public IEnvelope getExtent() {
        return extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    protected void setSubsets(List<IGeoDataset> subsets) {
        this.subsets = subsets;
    }

    protected void setCatalogClass(IFeatureClass catalogClass) {
        this.catalogTable = catalogClass;
    }

    protected void setBoundaryClass(IFeatureClass boundaryClass) {
        this.boundsTable = boundaryClass;
    }

    @Override
    public IFeatureClass getCatalog() {
        return catalogTable;
    }

    @Override
    public IFeatureClass getBoundary() {
        return boundsTable;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean delete() {
        try {
            // Each subset is cast to PgTable. A subset of another type throws ClassCastException,
            // which the catch turns into a rollback and a false result.
            workspace.beginTransaction();
            if (this.getSubsets() != null) {
                for (IGeoDataset set : this.getSubsets()) {
                    ((PgTable) set).dropTable();
                }
            }
            // Metadata is removed after the tables, in the same transaction, so a failure in
            // either step rolls back instead of committing.
            workspace.metaCatalog.deleteDatasetMeta(this);
            workspace.commitTransaction();
            return true;
        } catch (Exception e) {
            log.error(getFullName() + "镶嵌数据集删除失败", e);
            workspace.rollbackTransaction();
            return false;
        }
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        // The in-memory alias changes only when the metadata rename reports success, which keeps
        // the two in step.
        if (workspace.metaCatalog.renameDataset(this, newAliasName)) {
            this.aliasName = newAliasName;
            return true;
        }
        return false;
    }

    @Override
    public Long getDataCount() {
        // A null filter is passed to featureCount; a missing catalog gives 0.
        return catalogTable == null ? 0L : catalogTable.featureCount(null);
    }

    @Override
    public Long getDataSize() {
        return 0L;
    }

    @Override
    public IEnvelope updateExtent() {
        throw unsupported();
    }

    @Override
    public boolean changeExtent(IEnvelope extent) {
        throw unsupported();
    }

    @Override
    public boolean addRaster(String path, boolean calculateStatistic) {
        throw unsupported();
    }

    @Override
    public boolean addRaster(IRasterDataset dataset, boolean calculateStatistic) {
        throw unsupported();
    }

    @Override
    public int addRaster(IRasterDataset dataset, IGeometry footprint, Boolean calculateStatistic) {
        throw unsupported();
    }

    @Override
    public boolean calculateCellSizeRanges() {
        throw unsupported();
    }

    @Override
    public boolean updateRasterStorageInfo(RasterStorageInfo information) {
        throw unsupported();
    }

    /**
     * Returns, rather than throws, a new exception, so each unsupported method can end with a
     * throw and needs no placeholder return value.
     */
    private UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("镶嵌数据集的影像处理需要栅格引擎，未实现");
    }
}
