/*
 * Represents a feature dataset in the PostgreSQL workspace: a named container whose new feature
 * classes must match its spatial reference. Deleting it drops the child tables and its catalog
 * entry in one workspace transaction, and renaming changes the alias only after
 * workspace.metaCatalog accepts it. New feature classes are created by the workspace with this
 * dataset as parent once their geometry field passes the spatial-reference check.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * postgres 要素集
 **/
class PgFeatureDataset extends GeoDataset implements IFeatureDataset {

    private static final Logger log =  LoggerFactory.getLogger(PgFeatureDataset.class);

    protected String fullName;
    /**
     * Kept as the concrete PostgresWorkspace so transaction and catalog calls need no casts; the
     * constructor casts whatever workspace it is given.
     */
    protected PostgresWorkspace workspace;
    protected ISpatialReferenceSystem spatialReferenceSystem;
    /**
     * Lazy source for getSpatialReferenceSystem: a positive srid is preferred, and srsName is used
     * only when srid is zero or less.
     */
    int srid = 0;
    String srsName = null;

    protected PgFeatureDataset(IFeatureWorkspace workspace,String name,String aliasName) {
        super(workspace,name,aliasName);
        this.fullName = name;
        this.type = GeoDatasetType.FeatureDataset;
        this.workspace = (PostgresWorkspace)workspace;
    }

    /**
     * 全名
     *
     * @return 全名
     */
    @Override
    public String getFullName() {
        return fullName;
    }

    protected void setFullName(String fullName) {
        this.fullName = fullName;
    }
    /**
     * 获取空间参考
     *
     * @return 空间参考
     */
    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        // Builds the reference once and caches it; with neither source set it returns null and
        // tries again on later calls.
        if (spatialReferenceSystem == null) {
            if (this.srid > 0) {
                spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(this.srid);
            } else if (this.srsName != null && this.srsName.length() > 0) {
                spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(this.srsName);
            }
        }
        return this.spatialReferenceSystem;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReferenceSystem = spatialReferenceSys;
    }
    /**
     * 要素几何空间范围
     *
     * @return 范围
     */
    @Override
    public IEnvelope getExtent() {
        // No extent is kept for the container itself; callers get null.
        return null;
    }

    protected void setSubsets(List<IGeoDataset>  subsets){
        this.subsets = subsets;
    }


    @Override
    public boolean canDelete(){
        return true;
    }
    @Override
    public boolean delete(){
        try {
            // One transaction covers every table drop and the catalog delete, so a failure at any
            // step rolls back all work done so far.
            workspace.beginTransaction();
            if (this.getSubsets() != null) {
                // Each child is cast to PgTable to drop its table; a child of another type throws
                // and lands in the rollback path.
                for (IGeoDataset set : this.getSubsets()) {
                    ((PgTable) set).dropTable();
                }
            }
            workspace.metaCatalog.deleteDatasetMeta(this);
            workspace.commitTransaction();
            return true;
        } catch (Exception e) {
            // Errors are logged and reported as false rather than rethrown.
            log.error(getFullName() + "要素数据集删除失败", e);
            workspace.rollbackTransaction();
            return false;
        }
    }
    /**
     * 修改数据集别名
     *
     * @param newAliasName ：新别名
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean alterAliasName(String newAliasName){
        if (workspace.metaCatalog.renameDataset(this, newAliasName)){
            this.aliasName = newAliasName;
            return true;
        }
        return false;
    }

    /**
     * 要素图层个数
     *
     * @return ：要素个数
     */
    @Override
    public Long getDataCount(){
        // Returns a fixed zero; the dataset does not total its children's counts here.
        return 0L;
    }
    /**
     * 要素图层存储空间大小(单位: 字节)
     *
     * @return ：要素图层存储空间大小(单位: 字节)
     */
    @Override
    public Long getDataSize(){
        return 0L;
    }
    /**
     * 创建要素图层
     *
     * @param name        图层名称
     * @param children    图层字段信息，可包含几何字段
     * @param eType       要素类型
     * @param shapeField  几何字段名称
     * @param subtypeName 要素子类名称
     * @return 要素图层对象，需指明几何字段
     */
    @Override
    public IFeatureClass createFeatureClass(String name, IFields children, FeatureType eType, String shapeField, String subtypeName){
        // Finds the field named shapeField case-insensitively; the cast throws ClassCastException
        // if that field is not a GeometryField.
        GeometryField gfield = (GeometryField)Arrays.stream(children.toArray())
                .filter(d -> d.getName().equalsIgnoreCase(shapeField))
                .findFirst().orElse(null);
        if(gfield == null)
        {
            throw new RuntimeException("不包含几何字段！");
        }
        // && binds before ||, so creation goes ahead when both references are null, or when the
        // field has one equal to the dataset's; a field without a reference under a dataset that
        // has one is rejected.
        if (gfield.getSpatialReferenceSystem() == null && this.getSpatialReferenceSystem() == null ||
                gfield.getSpatialReferenceSystem() != null
                        && gfield.getSpatialReferenceSystem().equalsSpatialReferenceSystem(this.getSpatialReferenceSystem())) {
            return workspace.createFeatureClassWithParent(
                    name,
                    children,
                    eType,
                    shapeField,
                    subtypeName,
                    this);
        }
        // Any other combination counts as mismatched references, and nothing is created.
        throw new RuntimeException("空间参考不一致！");
    }

}
