/*
 * Keeps the metadata catalog of a PostgreSQL geodatabase schema. It creates four metadata tables,
 * writes and deletes rows that describe datasets, their geometry, spatial reference and fields,
 * and rebuilds dataset objects from those rows. Writes go through saveDatasetMeta and small
 * delegating methods: each turns a dataset or name into a class name with PgTableRef and passes it
 * to DatasetMeta, PgGeomMetadata, PgSpatialRefMetadata or FieldMeta. Reads run one joined query in
 * queryDatasets, map each row in buildDataset, nest children under their containers in
 * attachSubDatasets and, for name lookups, rank candidates in pickBestMatch. Mosaic datasets keep
 * an XML description that buildMosaicXml writes and parseRasterInfo reads back.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.basic.util.XmlUtil;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableMaterializedView;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.raster.info.RasterStatisticInfo;
import com.garralin.adf.gis.raster.info.RasterStorageInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private helper bound to one PostgresWorkspace, whose connection, current schema, search
 * schemas, user name and URL every operation here relies on; besides that and the logger it keeps
 * no per-instance state.
 */
class PgMetadataManager {
    private PostgresWorkspace workspace;
    /**
     * Outcome of ensureMetaTables per key, static so it is shared by every instance and workspace
     * in the JVM; nothing in this class removes entries, so a cached false (no privilege or a
     * failed creation) stays for the life of the class.
     */
    private static final Map<String, Boolean> writableCache = Collections.synchronizedMap(new HashMap<>());
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    protected PgMetadataManager(PostgresWorkspace pgWorkspace) {
        this.workspace = pgWorkspace;
    }

    public boolean ensureMetaTables(String schemaName) {
        //第一次调用，创建表
        String cacheKey = workspace.getUserName() + "@" + workspace.getUrl() + ":" + schemaName;
        // The key has the form userName@url:schemaName, so the same schema reached by another
        // login or URL gets its own entry; a cached answer, true or false, returns without
        // touching the database.
        if (writableCache.containsKey(cacheKey))
            return writableCache.get(cacheKey);
        synchronized (PgMetadataManager.class) {
            try {
                // Create privilege is checked before any DDL runs, so a schema the user cannot
                // write is marked not writable without trying to create tables.
                if (!workspace.hasCreatePrivilege(schemaName)) {
                    writableCache.put(cacheKey, false);
                    log.info(cacheKey + "没有写权限");
                    return false;
                } else {
                    // The four metadata tables are created in this order under a lock on the
                    // class, which serializes creation across all instances; if any of them
                    // throws, the catch caches false for this key.
                    DatasetMeta.createTable(workspace, schemaName);
                    PgGeomMetadata.createTable(workspace, schemaName);
                    PgSpatialRefMetadata.createTable(workspace, schemaName);
                    FieldMeta.createTable(workspace, schemaName);
                    writableCache.put(cacheKey, true);
                    return true;
                }
            } catch (Exception e) {
                // Every failure is cached as not writable before it is classified; 25006
                // (read-only transaction) and 42501 (insufficient privilege) are the standard
                // PostgreSQL states for an expected lack of write access and are logged at info,
                // while anything else is logged as an error.
                writableCache.put(cacheKey, false);
                if (e instanceof SQLException) {
                    if ("25006".equals(((SQLException) e).getSQLState())) {
                        log.info(cacheKey + "只读权限:" + e.getMessage());
                        return false;
                    }
                    if ("42501".equals(((SQLException) e).getSQLState())) {
                        log.info(cacheKey + "没有写权限:" + e.getMessage());
                        return false;
                    }
                }
                log.error("创建元数据表失败", e);
                return false;
            }
        }
    }

    /**
     * Gives one row per dataset: class metadata left-joined by exact class_name to the geometry
     * and spatial-reference rows, and by case-insensitive class_name to the field with field_type
     * 4098, exposed as geometry_name. The left joins keep datasets that lack those rows, with NULL
     * columns; a class with several such fields appears once per field. queryDatasets fills in
     * {schema_name} and appends the caller's clause after the final select, so that clause filters
     * on the CTE's columns.
     */
    private static final String metaQuerySql = "with meta as " +
            "(select gw_class_metadata.*,minx,miny,minz,maxx,maxy,maxz,geometry_type,coordinate_type,srid,wkt,resolution,tolerance,geometry_name " +
            "from {schema_name}.gw_class_metadata " +
            "left join {schema_name}.gw_geom_metadata on gw_class_metadata.class_name=gw_geom_metadata.class_name " +
            "left join {schema_name}.gw_spatial_ref_metadata on gw_class_metadata.class_name=gw_spatial_ref_metadata.class_name " +
            "left join (select class_name,field_name as geometry_name from {schema_name}.gw_field_metadata where field_type = 4098) as fld on lower(fld.class_name)=lower(gw_class_metadata.class_name)) " +
            "select * from meta";

    /**
     * Writes the metadata rows for a dataset and chooses what to store by its type; types with no
     * case here write nothing.
     */
    public void saveDatasetMeta(IGeoDataset dataset) {
        PgTableRef ref = new PgTableRef(dataset);
        String className = ref.getClassName();
        String dataSetName = null;
        // A table name that fails namePattern, such as "Roads", makes the dataset's full name go
        // to setDatasetName; a name like "roads_2" passes and dataSetName stays null.
        if (!namePattern.matcher(ref.tableName).matches()) {
            // 名字不符合正则表达式，有错误字符
            dataSetName = dataset.getFullName();
        }
        // The parent's class name is built from this dataset's own schema plus the parent name, so
        // a child is always recorded under a parent in its own schema.
        String parentClassName = null;
        if (dataset.getParentDatasetName() != null && !dataset.getParentDatasetName().isEmpty()) {
            parentClassName = new PgTableRef(ref.schemaName + "." + dataset.getParentDatasetName(), true).getClassName();
        }
        switch (dataset.getType()) {
            // Feature datasets get the class row and their spatial reference; no geometry or field
            // rows are written for them.
            case FeatureDataset: {
                IFeatureDataset fd = (IFeatureDataset) dataset;
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setAliasName(dataset.getAliasName());
                meta.setDatasetType(dataset.getType());
                meta.save(workspace);
                //保存参考系信息
                PgSpatialRefMetadata.save(workspace, className, fd.getSpatialReferenceSystem());
                break;
            }
            // Group datasets get the class row only.
            case GroupDataset: {
                IGroupDataset gd = (IGroupDataset) dataset;
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setAliasName(dataset.getAliasName());
                meta.setDatasetType(dataset.getType());
                meta.save(workspace);
                break;
            }
            case FeatureClass: {
                IFeatureClass fc = (IFeatureClass) dataset;
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setDatasetName(dataSetName);
                meta.setAliasName(fc.getAliasName());
                meta.setDatasetType(fc.getType());
                meta.setFeatureType(fc.getFeatureType());
                meta.setParentName(parentClassName);
                meta.setOidName(fc.getOidFieldName());
                meta.setSubtypeName(fc.getSubTypeFieldName());
                meta.save(workspace);
                //新增空间几何信息
                PgGeomMetadata geo = new PgGeomMetadata();
                geo.setClassName(className);
                geo.setGeometryType(fc.getGeometryType());
                geo.setCoordinateType(fc.getCoordinateType());
                geo.insert(workspace);
                //保存参考系信息
                PgSpatialRefMetadata.save(workspace, className, fc.getSpatialReferenceSystem());
                //保存字段信息
                for (IField fld : fc.getFields()) {
                    // Each field is recorded, and the one whose name equals the shape field name,
                    // compared ignoring case, is flagged as the shape.
                    addField(dataset, fld, fld.getName().equalsIgnoreCase(fc.getShapeFieldName()));
                }
                break;
            }
            case Table: {
                ITable table = (ITable) dataset;
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setDatasetName(dataSetName);
                meta.setAliasName(dataset.getAliasName());
                meta.setDatasetType(dataset.getType());
                meta.setParentName(parentClassName);
                meta.setOidName(table.getOidFieldName());
                meta.save(workspace);
                //保存字段信息
                for (IField fld : table.getFields()) {
                    // Plain tables never flag a shape field.
                    addField(dataset, fld, false);
                }
                break;
            }
            case TableView: {
                ITableView view = (ITableView) dataset;
                // Materialized views are stored with class type 9 instead of the TableView code,
                // and buildDataset and findDataset use 9 to tell them apart. The view's SQL goes
                // into the reserved column, and no field rows are written for views.
                int classType = DatasetMeta.typeCodeOf(GeoDatasetType.TableView);
                if (dataset instanceof ITableMaterializedView)
                    classType = 9;
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setDatasetName(dataSetName);
                meta.setAliasName(dataset.getAliasName());
                meta.setDatasetType(dataset.getType());
                meta.setFeatureType(view.getFeatureType());
                meta.setParentName(parentClassName);
                meta.setReserved(view.getDefinitionSql());
                meta.saveWithClassType(workspace, classType);
                break;
            }
            case MosaicDataset: {
                IMosaicDataset md = (IMosaicDataset) dataset;
                // 镶嵌数据集保存元数据
                String info = buildMosaicXml(md);
                // The XML from buildMosaicXml is kept in reserved, where buildDataset parses it
                // back; when buildMosaicXml fails it returns null and null is stored.
                DatasetMeta meta = new DatasetMeta();
                meta.setClassName(className);
                meta.setAliasName(dataset.getAliasName());
                meta.setDatasetType(dataset.getType());
                meta.setReserved(info);
                meta.save(workspace);
                //保存参考系信息
                PgSpatialRefMetadata.save(workspace, className, md.getSpatialReferenceSystem());
                // 保存子数据集元数据
                for (IGeoDataset subSet : md.getSubsets()) {
                    // Sub-datasets are saved recursively, each under its own class name and
                    // through the same type switch.
                    saveDatasetMeta(subSet);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the alias in the class row changes; the class name, the key of every metadata row,
     * stays the same.
     */
    public boolean renameDataset(IGeoDataset dataset, String newAliasName) {
        String className = PgTableRef.classNameOf(dataset);
        //更新别名
        return DatasetMeta.renameDataset(this.workspace, className, newAliasName);
    }

    /**
     * The extent lives in the geometry row, which saveDatasetMeta inserts only for feature
     * classes.
     */
    public boolean updateExtent(IGeoDataset dataset, IEnvelope extent) {
        String className = PgTableRef.classNameOf(dataset);
        //更新空间几何信息
        return PgGeomMetadata.updateExtent(this.workspace, className, extent);
    }

    /**
     * Returns the extent stored in the geometry row for this class name.
     */
    protected IEnvelope getExtent(IGeoDataset dataset) {
        String className = PgTableRef.classNameOf(dataset);
        return PgGeomMetadata.queryExtent(this.workspace, className);
    }

    /**
     * isShape marks the geometry field, as saveDatasetMeta does for feature classes; every field
     * operation below keys its rows by PgTableRef.classNameOf.
     */
    public void addField(IGeoDataset dataset, IField field, boolean isShape) {
        String className = PgTableRef.classNameOf(dataset);
        FieldMeta.addField(this.workspace, className, field, isShape);
    }

    public void updateField(IGeoDataset dataset, IField field, boolean isShape) {
        String className = PgTableRef.classNameOf(dataset);
        FieldMeta.updateField(this.workspace, className, field, isShape);
    }

    /**
     * Removes the field's metadata row only; this code issues nothing against the table's columns.
     */
    public void deleteField(IGeoDataset dataset, String fieldName) {
        String className = PgTableRef.classNameOf(dataset);
        FieldMeta.deleteField(this.workspace, className, fieldName);
    }

    public boolean hasField(IGeoDataset dataset, String fieldName) {
        String className = PgTableRef.classNameOf(dataset);
        return FieldMeta.hasField(this.workspace, className, fieldName);
    }

    /**
     * Clears the rows of one class name from all four metadata tables; child datasets are not
     * visited, so their rows go only through calls made for them.
     */
    public void deleteDatasetMeta(IGeoDataset dataset) {
        String className = PgTableRef.classNameOf(dataset);
        DatasetMeta.delete(workspace, className);
        PgGeomMetadata.delete(workspace, className);
        PgSpatialRefMetadata.delete(workspace, className);
        FieldMeta.delete(workspace, className);
    }

    /**
     * Does the same cleanup as deleteDatasetMeta but starts from a name string through
     * PgTableRef.toClassName, so no dataset object is needed.
     */
    public void deleteDatasetByName(String name) {
        String className = PgTableRef.toClassName(name);
        DatasetMeta.delete(workspace, className);
        PgGeomMetadata.delete(workspace, className);
        PgSpatialRefMetadata.delete(workspace, className);
        FieldMeta.delete(workspace, className);
    }

    /**
     * Stores a free-form info string in the class row through DatasetMeta; getDatasetInfo reads it
     * back.
     */
    public boolean setDatasetInfo(IGeoDataset dataset, String strInfo) {
        String className = PgTableRef.classNameOf(dataset);
        return DatasetMeta.setInfo(workspace, className, strInfo);
    }

    public String getDatasetInfo(IGeoDataset dataset) {
        String className = PgTableRef.classNameOf(dataset);
        return DatasetMeta.getInfo(workspace, className);
    }

    /**
     * Checks only for a class row, so a table whose metadata was never saved reports false.
     */
    public boolean datasetExists(String datasetName) {
        String className = PgTableRef.toClassName(datasetName);
        return DatasetMeta.hasDataset(this.workspace, className);
    }

    /**
     * Finds a dataset of any type by name and, when several rows qualify, prefers the one ranked
     * best by pickBestMatch.
     */
    public IGeoDataset getDatasetByName(String datasetName) {
        List<IGeoDataset> datasets;
        String className = PgTableRef.toClassName(datasetName);
        // A dotted name is taken as schema-qualified and must equal class_name or dataset_name,
        // ignoring case. A bare name also matches any "schema.name" form: "roads" binds "roads"
        // and "%.roads", which finds both roads and gis.roads.
        if (datasetName.contains(".")) {
            datasets = queryDatasets(String.format("where lower(%s)=? or lower(%s)=?", "class_name", "dataset_name"),
                    className.toLowerCase(), className.toLowerCase());
        } else {
            datasets = queryDatasets(String.format("where lower(%s)=? or lower(%s)=? or lower(%s) like ? or lower(%s) like ?", "class_name", "dataset_name", "class_name", "dataset_name"),
                    className.toLowerCase(), className.toLowerCase(), "%." + className.toLowerCase(), "%." + className.toLowerCase());
        }
        // A single row returns at once, without going through attachSubDatasets.
        if (datasets.size() == 1) {
            return datasets.get(0);
        }
        //收集子数据集
        datasets = this.attachSubDatasets(datasets);
        // With several rows, children are first nested under their containers; a child whose
        // parent is not among the rows drops out before ranking.
        if (datasets != null && datasets.size() > 0) {
            return pickBestMatch(datasets, datasetName);
        }
        return null;
    }

    /**
     * 查找对应类型的要素集数据，优先匹配完整的名称，其次找另一个schema中的同名的要素集数据
     */
    public IGeoDataset findDataset(GeoDatasetType type, String datasetName) {
        // classType is the stored code for the requested type. Each branch builds its WHERE clause
        // from fixed column names and the type code and binds the lowercased name as parameters.
        String className = PgTableRef.toClassName(datasetName);
        int classType = DatasetMeta.typeCodeOf(type);
        switch (type) {
            case FeatureDataset: {
                List<IGeoDataset> datasets;
                // A row also qualifies when its dataset_name matches, whatever its class_type, so
                // rows whose parent is the target come back with it. attachSubDatasets then nests
                // them under it before ranking.
                if (datasetName.contains(".")) {
                    datasets = queryDatasets(String.format("where (%s=%s and lower(%s)=?) or lower(%s)=?",
                            "class_type", classType, "class_name", "dataset_name"), className.toLowerCase(), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where (%s=%s and (lower(%s)=? or lower(%s) like ?)) or lower(%s)=? or lower(%s) like ?",
                                    "class_type", classType, "class_name", "class_name", "dataset_name", "dataset_name"),
                            className.toLowerCase(), "%." + className.toLowerCase(),
                            className.toLowerCase(), "%." + className.toLowerCase());
                }
                datasets = this.attachSubDatasets(datasets);
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            case GroupDataset: {
                List<IGeoDataset> datasets;
                // This uses the same test as feature datasets without the outer parentheses; SQL
                // binds AND tighter than OR, so it reads as (type and class_name) or dataset_name.
                if (datasetName.contains(".")) {
                    datasets = queryDatasets(String.format("where %s=%s and lower(%s)=? or lower(%s)=?",
                            "class_type", classType, "class_name", "dataset_name"), className.toLowerCase(), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where (%s=%s and (lower(%s)=? or lower(%s) like ?)) or lower(%s)=? or lower(%s) like ?",
                                    "class_type", classType, "class_name", "class_name", "dataset_name", "dataset_name"),
                            className.toLowerCase(), "%." + className.toLowerCase(),
                            className.toLowerCase(), "%." + className.toLowerCase());
                }
                datasets = this.attachSubDatasets(datasets);
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            case FeatureClass: {
                List<IGeoDataset> datasets;
                if (datasetName.contains(".")) {
                    // Feature classes are matched on type and class_name only, so no children are
                    // gathered or attached.
                    datasets = queryDatasets(String.format("where %s=%s and lower(%s)=?", "class_type", classType, "class_name"), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where %s=%s and (lower(%s)=? or lower(%s) like ?)", "class_type", classType, "class_name", "class_name"), className.toLowerCase(), "%." + className.toLowerCase());
                }
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            case Table: {
                List<IGeoDataset> datasets;
                if (datasetName.contains(".")) {
                    // A Table lookup also accepts feature classes, table views and class type 9,
                    // so findDataset(Table, "roads") can return a feature class or view named
                    // roads.
                    datasets = queryDatasets(String.format("where %s in (%s,%s,%s,%s) and lower(%s)=?", "class_type",
                            classType, DatasetMeta.typeCodeOf(GeoDatasetType.FeatureClass), DatasetMeta.typeCodeOf(GeoDatasetType.TableView), 9, "class_name"), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where %s in (%s,%s,%s,%s) and (lower(%s)=? or lower(%s) like ?)", "class_type",
                            classType, DatasetMeta.typeCodeOf(GeoDatasetType.FeatureClass), DatasetMeta.typeCodeOf(GeoDatasetType.TableView), 9, "class_name", "class_name"), className.toLowerCase(), "%." + className.toLowerCase());
                }
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            case TableView: {
                List<IGeoDataset> datasets;
                if (datasetName.contains(".")) {
                    // View lookups accept both the TableView code and class type 9, so either kind
                    // of view can be returned.
                    datasets = queryDatasets(String.format("where %s in (%s,%s) and lower(%s)=?", "class_type",
                            classType, 9, "class_name"), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where %s in (%s,%s) and (lower(%s)=? or lower(%s) like ?)", "class_type",
                            classType, 9, "class_name", "class_name"), className.toLowerCase(), "%." + className.toLowerCase());
                }
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            case MosaicDataset: {
                List<IGeoDataset> datasets;
                if (datasetName.contains(".")) {
                    // Mosaic rows also pull in rows whose dataset_name matches; after nesting,
                    // attachSubDatasets picks the catalog and bounds tables from those children.
                    datasets = queryDatasets(String.format("where %s=%s and lower(%s)=? or lower(%s)=?",
                            "class_type", classType, "class_name", "dataset_name"), className.toLowerCase(), className.toLowerCase());
                } else {
                    datasets = queryDatasets(String.format("where (%s=%s and (lower(%s) like ? or lower(%s) like ?)) or lower(%s)=? or lower(%s) like ?",
                                    "class_type", classType, "class_name", "class_name", "dataset_name", "dataset_name"),
                            className.toLowerCase(), "%." + className.toLowerCase(),
                            className.toLowerCase(), "%." + className.toLowerCase());
                }
                datasets = this.attachSubDatasets(datasets);
                if (datasets != null && datasets.size() > 0) {
                    return pickBestMatch(datasets, datasetName);
                }
                break;
            }
            // Types without a branch here are never looked up and give null.
            default:
                return null;
        }
        return null;
    }

    /**
     * Sorts the candidates in place by rank and returns the first. Rank 1 goes to a full name
     * equal to any search schema plus the target, exact or ignoring case, or to the target itself;
     * 2 to the full name ignoring case; 3 and 4 to the short name exact and ignoring case; 5 to
     * the rest. List.sort is stable, so ties keep queryDatasets' order. With target "roads",
     * search schemas [public] and candidates gis.Roads and public.roads, the ranks are 4 and 1.
     * Callers pass a non-empty list.
     */
    private IGeoDataset pickBestMatch(List<IGeoDataset> datasets, String targetDatasetName) {
        if (datasets == null)
            return null;
        datasets.sort(Comparator.comparingInt(p -> {
            int ret = 0;
            for (String sc : workspace.searchSchemas) {
                if (p.getFullName().equals(sc + "." + targetDatasetName))
                    return ret + 1;
            }
            for (String sc : workspace.searchSchemas) {
                if (p.getFullName().equalsIgnoreCase(sc + "." + targetDatasetName))
                    return ret + 1;
            }
            if (p.getFullName().equals(targetDatasetName))
                return ret + 1;
            if (p.getFullName().equalsIgnoreCase(targetDatasetName))
                return ret + 2;
            if (p.getName().equals(targetDatasetName))
                return ret + 3;
            if (p.getName().equalsIgnoreCase(targetDatasetName))
                return ret + 4;
            return ret + 5;
        }));
        return datasets.get(0);
    }

    /**
     * Lists every top-level dataset with its children nested. The final order is the
     * type-then-name sort applied in queryDatasets, not this ORDER BY.
     */
    public List<IGeoDataset> listAllDatasets() {
        String strOrderClause = String.format("order by lower(%s)", "class_name");
        List<IGeoDataset> datasets = queryDatasets(strOrderClause);
        return attachSubDatasets(datasets);
    }

    /**
     * A call with no arguments passes an empty array and gets an empty list; passing null returns
     * every dataset.
     */
    public List<IGeoDataset> listDatasetsByType(GeoDatasetType... eTypes) {
        if (eTypes != null && eTypes.length == 0)
            return new ArrayList<>();
        List<IGeoDataset> datasets = listAllDatasets();
        if (eTypes == null)
            return datasets;
        else
            return datasets.stream().filter(p -> Arrays.asList(eTypes).contains(p.getType())).collect(Collectors.toList());
    }

    /**
     * Unlike listDatasetsByType, an empty type list here means all types: it becomes null and the
     * method re-enters itself. A null or empty schema falls back to listDatasetsByType over the
     * whole catalog.
     */
    public List<IGeoDataset> listSchemaDatasets(String schema, GeoDatasetType... eTypes) {
        if (eTypes != null && eTypes.length == 0)
            return listSchemaDatasets(schema, (GeoDatasetType[]) null);
        if (schema == null || schema.length() == 0) {
            return listDatasetsByType(eTypes);
        }
        String strWhere;
        List<Object> params = new ArrayList<>();
        // public stands for unqualified names: rows whose class_name has no dot, or whose
        // non-empty dataset_name has no dot. String.format turns each %% into a single %.
        if (schema.equals("public")) {
            strWhere = String.format("where %s not like '%%.%%'", "class_name");
            strWhere += String.format(" or (%s <> '' and %s is not null and %s not like '%%.%%')", "dataset_name", "dataset_name", "dataset_name");
        } else {
            // Other schemas match class_name by prefix; for "gis" the bound pattern is "gis.%%",
            // whose two wildcards act as one, so gis.roads matches.
            strWhere = String.format("where %s like ?", "class_name", schema);
            params.add(schema + ".%%");
        }
        String strOrderClause = " order by " + String.format("%s,%s", "class_type", "class_name");
        List<IGeoDataset> datasets = queryDatasets(strWhere + strOrderClause, params.toArray());
        // Type filtering happens after nesting, so a kept container still holds all of its
        // children, and children are never returned on their own.
        datasets = attachSubDatasets(datasets);
        if (eTypes == null)
            return datasets;
        else
            return datasets.stream().filter(p -> Arrays.asList(eTypes).contains(p.getType())).collect(Collectors.toList());
    }

    /**
     * Runs metaQuerySql with the clause appended and the parameters bound by position, builds one
     * dataset per row, then sorts by type ordinal and then full name ignoring case, replacing any
     * ORDER BY in the clause. On any error it logs and returns whatever was built so far,
     * unsorted.
     */
    private List<IGeoDataset> queryDatasets(String whereClause, Object... params) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<IGeoDataset> datasets = new ArrayList<>();
        try {
            // Only the metadata tables in the workspace's current schema are read.
            String strSQL = metaQuerySql.replace("{schema_name}", workspace.currentSchema);
            strSQL += " " + whereClause;
            pstmt = workspace.getConnection().prepareStatement(strSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY
            );
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameters are 1-based, hence i + 1; null values are bound through
                    // setNull with Types.NULL.
                    if (params[i] == null)
                        pstmt.setNull(i + 1, Types.NULL);
                    else
                        pstmt.setObject(i + 1, params[i]);
                }
            }
            rs = pstmt.executeQuery();
            // The table_name column is optional, so its presence is taken from the result's
            // columns and passed to buildDataset, which otherwise takes the name from class_name.
            boolean hasTableNameFld = false;
            //旧版元数据没有table_name字段
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                if (metaData.getColumnName(i).equals("table_name")) {
                    hasTableNameFld = true;
                    break;
                }
            }
            while (rs.next()) {
                IGeoDataset dataset = buildDataset(rs, hasTableNameFld);
                // Rows that buildDataset cannot map, because of a type with no case or a read
                // error, are skipped.
                if (dataset != null) {
                    datasets.add(dataset);
                }
            }
            //先按类型排，再按名字排
            datasets.sort((d1, d2) -> {
                if (d1.getType().ordinal() == d2.getType().ordinal())
                    return d1.getFullName().compareToIgnoreCase(d2.getFullName());
                return Integer.compare(d1.getType().ordinal(), d2.getType().ordinal());
            });
            return datasets;
        } catch (Exception e) {
            log.error("读取元数据表异常", e);
            return datasets;
        } finally {
            // Only the result set and statement are closed here; the connection stays with the
            // workspace.
            workspace.closeObject(rs);
            workspace.closeObject(pstmt);
        }
    }

    /**
     * Splits the rows into top-level datasets and children (rows with a parent name), groups the
     * children by their parent's class name and gives each feature, group or mosaic dataset its
     * group as an unmodifiable list. Only top-level datasets are returned, and a child whose
     * parent is not in the input is dropped.
     */
    private List<IGeoDataset> attachSubDatasets(List<IGeoDataset> all) {
        List<IGeoDataset> result = new ArrayList<>();
        Map<String, List<IGeoDataset>> geographicDataset = new HashMap<>();
        //先收集要素集，组集合，镶嵌集合的内部同名的子要素集
        all.forEach(p -> {
            if (p.getParentDatasetName() != null && p.getParentDatasetName().length() > 0) {
                PgTableRef stringPgdbTable = null;
                PgTableRef table = new PgTableRef(p);
                //datasetName是同schema风格的名字
                String parentClassName = PgTableRef.toClassName(table.schemaName + "." + p.getParentDatasetName());
                // Groups are keyed by the child's own schema plus its parent name, and each
                // container looks up its group below by PgTableRef.classNameOf.
                if (!geographicDataset.containsKey(parentClassName)) {
                    geographicDataset.put(parentClassName, new ArrayList<>());
                }
                geographicDataset.get(parentClassName).add(p);
            } else {
                result.add(p);
            }
        });
        //为要素集、组集合、镶嵌集合填充子要素集
        for (IGeoDataset dataset : result) {
            String className = PgTableRef.classNameOf(dataset);
            // The casts rely on buildDataset creating PgFeatureDataset, PgGroupDataset and
            // PgMosaicDataset for these three types.
            if (dataset.getType() == GeoDatasetType.FeatureDataset) {
                if (geographicDataset.containsKey(className))
                    ((PgFeatureDataset) dataset).setSubsets(Collections.unmodifiableList(geographicDataset.get(className)));
            } else if (dataset.getType() == GeoDatasetType.GroupDataset) {
                if (geographicDataset.containsKey(className))
                    ((PgGroupDataset) dataset).setSubsets(Collections.unmodifiableList(geographicDataset.get(className)));
            } else if (dataset.getType() == GeoDatasetType.MosaicDataset) {
                PgMosaicDataset mosaicDataset = (PgMosaicDataset) dataset;
                if (geographicDataset.containsKey(className)) {
                    mosaicDataset.setSubsets(Collections.unmodifiableList(geographicDataset.get(className)));
                    // The catalog and bounds tables are found by the GWMD_<name>_CAT and
                    // GWMD_<name>_BND names that buildMosaicXml writes. For a mosaic named dem
                    // these are GWMD_dem_CAT and GWMD_dem_BND, matched ignoring case, and either
                    // stays null when absent.
                    mosaicDataset.catalogTable = (IFeatureClass) mosaicDataset.getSubsets().stream()
                            .filter(p -> p.getName().equalsIgnoreCase("GWMD_" + dataset.getName() + "_CAT"))
                            .findFirst().orElse(null);
                    mosaicDataset.boundsTable = (IFeatureClass) mosaicDataset.getSubsets().stream()
                            .filter(p -> p.getName().equalsIgnoreCase("GWMD_" + dataset.getName() + "_BND"))
                            .findFirst().orElse(null);
                }
            }
        }
        return result;
    }

    /**
     * Maps one joined metadata row to a Pg* dataset of the row's type. It returns null for a type
     * with no case, or after logging any read error.
     */
    private IGeoDataset buildDataset(ResultSet rs, boolean hasTableNameFld) {
        try {
            String className = rs.getString("class_name");
            String originTable = null;
            if (hasTableNameFld) {
                originTable = rs.getString("table_name");
            }
            PgTableRef table;
            // A non-empty table_name gives the table reference; otherwise it comes from
            // class_name. The reference's name and fullName become the dataset's short and full
            // names.
            if (originTable != null && !originTable.isEmpty()) {
                table = new PgTableRef(originTable, false);
            } else {
                table = new PgTableRef(className, true);
            }
            String name = table.name;
            String className2 = table.fullName;
            String aliasName = rs.getString("alias_name");
            // An empty or null alias falls back to the short name.
            if (aliasName == null || aliasName.length() == 0)
                aliasName = name;
            String parentDatasetName = rs.getString("dataset_name");
            if (parentDatasetName != null && !parentDatasetName.isEmpty()) {
                // dataset_name holds the parent's name and is cut to its short form here;
                // attachSubDatasets later qualifies it again with the child's schema.
                parentDatasetName = new PgTableRef(parentDatasetName, false).name;
            }
            // JDBC getInt and getDouble return 0 for SQL NULL, so a row with no geometry or
            // spatial-reference match in the left joins gets srid 0, type codes 0 and a zero
            // envelope.
            int classType = rs.getInt("class_type");
            String subTypeFieldName = rs.getString("subtype_name");
            String dataString = rs.getString("reserved");
            int featureType = rs.getInt("feature_type");
            String oidFieldName = rs.getString("oid_name");
            String shapeFieldName = rs.getString("geometry_name");
            int srid = rs.getInt("srid");
            String wkt = rs.getString("wkt");
            rs.getDouble("resolution");
            double tolerance = rs.getDouble("tolerance");
            int geomType = rs.getInt("geometry_type");
            int coordType = rs.getInt("coordinate_type");
            double left = rs.getDouble("minx");
            double right = rs.getDouble("maxx");
            double bottom = rs.getDouble("miny");
            double top = rs.getDouble("maxy");
            double zMin = rs.getDouble("minz");
            double zMax = rs.getDouble("maxz");
            // The envelope is built for every row, but only feature classes use it; mosaics take
            // their extent from their XML.
            IEnvelope envelope = GeometryFunc.createEnvelope(left, bottom, right, top);
            envelope.setZMin(zMin);
            envelope.setZMax(zMax);
            // The TableView branch checks the raw code again, so class type 9 builds a
            // PgMaterializedView and any other view code builds a PgTableView.
            GeoDatasetType type = DatasetMeta.typeOf(classType);
            GeoDataset dataset = null;
            switch (type) {
                case FeatureDataset: {
                    PgFeatureDataset fd = new PgFeatureDataset(workspace, name, aliasName);
                    fd.setFullName(className2);
                    fd.srid = srid;
                    fd.srsName = wkt;
                    dataset = fd;
                    break;
                }
                case GroupDataset: {
                    PgGroupDataset gd = new PgGroupDataset(workspace, name, aliasName);
                    gd.setFullName(className2);
                    dataset = gd;
                    break;
                }
                case FeatureClass: {
                    FeatureType type2 = FeatureType.getByValue(featureType);
                    PgFeatureClass fc = new PgFeatureClass(workspace, name, aliasName, type2);
                    fc.setFullName(className2);
                    fc.setExtent(envelope);
                    fc.srid = srid;
                    fc.srsName = wkt;
                    fc.setOidFieldName(oidFieldName);
                    fc.setShapeFieldName(shapeFieldName);
                    fc.setTolerance(tolerance);
                    fc.setParentDatasetName(parentDatasetName);
                    fc.setGeometryType(GeometryType.getByValue(geomType));
                    fc.setSubTypeFieldName(subTypeFieldName);
                    fc.setCoordinateType(CoordinateType.getByValue(coordType));
                    dataset = fc;
                    break;
                }
                case Table: {
                    PgTable pt = new PgTable(workspace, name, aliasName);
                    pt.setFullName(className2);
                    pt.setOidFieldName(oidFieldName);
                    pt.setParentDatasetName(parentDatasetName);
                    dataset = pt;
                    break;
                }
                case TableView: {
                    if (9 == classType) {
                        PgMaterializedView pv = new PgMaterializedView(workspace, name, aliasName);
                        pv.setFullName(className2);
                        pv.setDefinitionSql(dataString);
                        pv.setFeatureType(FeatureType.getByValue(featureType));
                        dataset = pv;
                    } else {
                        PgTableView pv = new PgTableView(workspace, name, aliasName);
                        pv.setFullName(className2);
                        pv.setDefinitionSql(dataString);
                        pv.setFeatureType(FeatureType.getByValue(featureType));
                        dataset = pv;
                    }
                    break;
                }
                case MosaicDataset: {
                    PgMosaicDataset md = new PgMosaicDataset(workspace, name, aliasName);
                    md.setFullName(className2);
                    md.srid = srid;
                    md.wkt = wkt;
                    // 解析镶嵌数据集元数据信息
                    RasterInfo info = parseRasterInfo(dataString);
                    // When the XML cannot be parsed, info is null and the mosaic gets neither
                    // raster info nor an extent.
                    md.setRasterInfo(info);
                    if (info != null) {
                        md.setExtent(info.getExtent());
                    }
                    dataset = md;
                    break;
                }
                default:
                    break;
            }
            return dataset;
        } catch (Exception e) {
            log.error("解析元数据表异常", e);
        }
        return null;
    }

    /**
     * Reads the field list back through FieldMeta for the dataset's class name.
     */
    protected List<IField> getFields(IGeoDataset dataset) {
        String className = PgTableRef.classNameOf(dataset);
        return FieldMeta.getFields(this.workspace, className);
    }

    /**
     * Builds the XML kept in a mosaic's reserved column from its raster info. parseRasterInfo
     * looks up the same element names, so renaming one side breaks the other. Any exception is
     * logged and gives null.
     */
    private String buildMosaicXml(IMosaicDataset mosaicDataset) {
        try {
            String name = mosaicDataset.getName();
            ISpatialReferenceSystem spatialReference = mosaicDataset.getSpatialReferenceSystem();
            RasterInfo rasterInfo = mosaicDataset.getRasterInfo();
            // A null band count is written as 0, and the NoData value is taken from the first
            // entry of the invalid-value array.
            int nBandCount = rasterInfo.getBandCount() == null ? 0 : rasterInfo.getBandCount();
            PixelDataType nDataType = rasterInfo.getPixelDataType();
            double nNoDataValue = rasterInfo.getInvalidValue()[0];
            Document document = XmlUtil.createDocument();
            Element rootElm = document.createElement("MosaicDatainfo");
            document.appendChild(rootElm);
            XmlUtil.appendElement(rootElm, "Name", name);
            XmlUtil.appendElement(rootElm, "CatalogPath", "");
            XmlUtil.appendElement(rootElm, "Version", "1");
            Element extentNode = XmlUtil.appendElement(rootElm, "Extent", null);
            IEnvelope extent = rasterInfo.getExtent();
            XmlUtil.appendElement(extentNode, "Bottom", String.valueOf(extent.getYMin()));
            XmlUtil.appendElement(extentNode, "Left", String.valueOf(extent.getXMin()));
            XmlUtil.appendElement(extentNode, "Top", String.valueOf(extent.getYMax()));
            XmlUtil.appendElement(extentNode, "Right", String.valueOf(extent.getXMax()));
            // With no spatial reference the Srid is written as 0, which parseRasterInfo treats as
            // none.
            XmlUtil.appendElement(rootElm, "Srid", spatialReference == null ? "0" : String.valueOf(spatialReference.getSrid()));
            // Only the X resolution is stored; parseRasterInfo uses it for both axes.
            XmlUtil.appendElement(rootElm, "CellSize", rasterInfo.getXResolution().toString());
            XmlUtil.appendElement(rootElm, "BandCount", String.valueOf(nBandCount));
            XmlUtil.appendElement(rootElm, "PixelType", String.valueOf(nDataType.getValue()));
            XmlUtil.appendElement(rootElm, "NoDataValue", String.valueOf(nNoDataValue));
            XmlUtil.appendElement(rootElm, "OrderField", "");
            XmlUtil.appendElement(rootElm, "EnableOverViews", "1");
            // Child tables follow the GWMD_<name>_CAT, _BND and _ART pattern, and
            // attachSubDatasets finds the catalog and bounds tables by the first two.
            XmlUtil.appendElement(rootElm, "CatalogTable", "GWMD_" + name + "_CAT");
            Element childrenNode = XmlUtil.appendElement(rootElm, "ChildrenNames", null);
            XmlUtil.appendElement(childrenNode, "TableName", "GWMD_" + name + "_CAT");
            XmlUtil.appendElement(childrenNode, "TableName", "GWMD_" + name + "_BND");
            XmlUtil.appendElement(childrenNode, "TableName", "GWMD_" + name + "_ART");
            XmlUtil.appendElement(rootElm, "AuxiliaryTables", "");
            Element definedNode = XmlUtil.appendElement(rootElm, "DefineOverview", null);
            XmlUtil.appendElement(definedNode, "OverViewPath", "");
            XmlUtil.appendElement(definedNode, "ResamplingMethod", "3");
            XmlUtil.appendElement(definedNode, "CompressMethod", "0");
            XmlUtil.appendElement(definedNode, "CompressQuality", "0");
            XmlUtil.appendElement(definedNode, "StoreInDB", "0");
            // StaticsticInfo is written empty, with the same spelling parseRasterInfo searches for
            // Band children, so a freshly saved mosaic reads back with no statistics.
            XmlUtil.appendElement(rootElm, "StaticsticInfo", "");
            // 输出为字符串
            String strXml = XmlUtil.toXmlString(document);
            return strXml;
        } catch (Exception e) {
            log.error("生成镶嵌数据集xml失败", e);
        }
        return null;
    }

    /**
     * Rebuilds RasterInfo from the mosaic XML with // paths, so for each value the first matching
     * element anywhere in the document is used. Any exception is logged and gives null.
     */
    private RasterInfo parseRasterInfo(String strXml) {
        try {
            Document document = XmlUtil.readDocumentFromStr(strXml);
            Integer srid = XmlUtil.findfirstNodeIntValue(document, "//Srid");
            Double cellSize = XmlUtil.findfirstNodeDoubleValue(document, "//CellSize");
            Integer bandNum = XmlUtil.findfirstNodeIntValue(document, "//BandCount");
            Integer pixelType = XmlUtil.findfirstNodeIntValue(document, "//PixelType");
            Double noDataValue = XmlUtil.findfirstNodeDoubleValue(document, "//NoDataValue");
            Double left = XmlUtil.findfirstNodeDoubleValue(document, "//Left");
            Double bottom = XmlUtil.findfirstNodeDoubleValue(document, "//Bottom");
            Double right = XmlUtil.findfirstNodeDoubleValue(document, "//Right");
            Double top = XmlUtil.findfirstNodeDoubleValue(document, "//Top");
            NodeList bands = XmlUtil.findNodeList(document, "//StaticsticInfo/Band");
            List<RasterStatisticInfo> statisticInfos = new ArrayList<>();
            for (int i = 0; i < bands.getLength(); i++) {
                Element band = (Element) bands.item(i);
                RasterStatisticInfo statisticInfo = new RasterStatisticInfo();
                statisticInfo.setMinValue(XmlUtil.findfirstNodeDoubleValue(band, "MinValue"));
                statisticInfo.setMaxValue(XmlUtil.findfirstNodeDoubleValue(band, "MaxValue"));
                statisticInfo.setMeanValue(XmlUtil.findfirstNodeDoubleValue(band, "Mean"));
                statisticInfo.setStdValue(XmlUtil.findfirstNodeDoubleValue(band, "Deviation"));
                statisticInfos.add(statisticInfo);
            }
            RasterStorageInfo storageInfo = null;
            // StorageInfo is optional and buildMosaicXml never writes it; when absent, storageInfo
            // stays null.
            Node storagenode = XmlUtil.findfirstNode(document, "//StorageInfo");
            if (storagenode != null) {
                storageInfo = new RasterStorageInfo();
                storageInfo.setType(XmlUtil.findfirstNodeStringValue(storagenode, "Type"));
                storageInfo.setUrl(XmlUtil.findfirstNodeStringValue(storagenode, "Url"));
                storageInfo.setUserName(XmlUtil.findfirstNodeStringValue(storagenode, "UserName"));
                storageInfo.setPassword(XmlUtil.findfirstNodeStringValue(storagenode, "Password"));
            }
            RasterInfo info = new RasterInfo();
            info.setBandCount(bandNum);
            info.setPixelDataType(PixelDataType.getByValue(pixelType));
            info.setXResolution(cellSize);
            info.setYResolution(cellSize);
            info.setStorageInfo(storageInfo);
            // A NaN NoData value means there is none. Otherwise every band gets it: BandCount 3
            // with NoDataValue -9999 gives [-9999, -9999, -9999], and a band count of 0 still gets
            // a one-element array.
            info.setHasInvalidValue(!noDataValue.isNaN());
            if (!noDataValue.isNaN()) {
                if (bandNum > 0) {
                    info.setInvalidValue(new Double[bandNum]);
                } else {
                    info.setInvalidValue(new Double[1]);
                }
                Arrays.fill(info.getInvalidValue(), noDataValue);
            }
            IEnvelope envelope = GeometryFunc.createEnvelope(left, bottom, right, top);
            info.setExtent(envelope);
            info.setStatisticInfos(statisticInfos.toArray(new RasterStatisticInfo[0]));
            // Only a positive srid creates a spatial reference, so the 0 written for a missing one
            // leaves it unset.
            if (srid != null && srid > 0) {
                info.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(srid));
            }
            return info;
        } catch (Exception e) {
            log.error("读取镶嵌数据集信息失败", e);
        }
        return null;
    }

    static final Pattern namePattern = Pattern.compile("^[a-z_\\u4e00-\\u9fa5][a-z0-9_\\u4e00-\\u9fa5]*$");
}
