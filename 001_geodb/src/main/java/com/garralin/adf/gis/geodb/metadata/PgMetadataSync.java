/*
 * Brings the PostgreSQL metadata catalog in line with the physical tables of a workspace.
 * syncSchema first deletes catalog entries whose table no longer exists, then passes every
 * non-system table record to syncTable, which inserts missing metadata or rewrites only the
 * properties that differ. registerDataset and getDataset resolve one table record by name and run
 * the same syncTable path; registerDataset then applies caller-supplied overrides on top.
 * syncTable is static and synchronized on the class, so its read-compare-write steps never
 * interleave, even across instances, and syncFields reconciles field lists using sameField to
 * detect changes.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableMaterializedView;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.RegisterDatasetParams;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据同步：物理表-> 元数据表
 */
class PgMetadataSync {

    private final static Logger log = LoggerFactory.getLogger(PgMetadataSync.class);

    /**
     * Workspace used for every catalog read and write; it also supplies the table records and the
     * systemTables set.
     */
    private final PostgresWorkspace pgWorkspace;

    /**
     * @param pgWorkspace 数据连接：可以连接到具体的schema
     */
    public PgMetadataSync(PostgresWorkspace pgWorkspace) {
        this.pgWorkspace = pgWorkspace;
    }

    /**
     * 同步所有的空间schema
     */
    public void syncAll() {
        // A null schema disables both name filters in syncSchema, so cleanup checks every catalog
        // entry and queryTableRecords is called with a null schema.
        syncSchema(null);
    }

    /**
     * 同步指定的空间schema
     *
     * @param schemaName schema名称
     */
    public void syncSchema(String schemaName) {
        //清理多余的元数据记录
        List<DatasetMeta> allDatasets = DatasetMeta.listAll(pgWorkspace);
        // Schema filter: with null every entry is checked; with "public" only class names without
        // a dot; with any other schema only names that begin with that schema and a dot. For
        // "gis", the entry "gis.roads" is checked while "roads" and "gisx.roads" are skipped.
        for (DatasetMeta item : allDatasets) {
            if(schemaName != null
                    && schemaName.equals("public")
                    && item.getClassName().contains(".")) {
                continue;
            }
            else if(schemaName != null
                    && !schemaName.equals("public")
                    && !item.getClassName().startsWith(schemaName + ".")) {
                continue;
            }

            // Entries of these three container types are never deleted here, even when no table of
            // that name exists.
            if(item.getDatasetType() == GeoDatasetType.FeatureDataset
                    || item.getDatasetType() == GeoDatasetType.GroupDataset
                    || item.getDatasetType() == GeoDatasetType.MosaicDataset) {
                continue;
            }

            // Metadata whose table is gone is removed by its class name, the same name form the
            // filter above tested.
            if(!pgWorkspace.tableExists(item.getClassName())) {
                pgWorkspace.metaCatalog.deleteDatasetByName(item.getClassName());
                log.info("删除元数据：" + item.getClassName());
            }
        }

        //同步元数据（若记录不存在：插入；若存在，则更新）
        List<Map<String, Object>> tables = pgWorkspace.queryTableRecords(schemaName, null, false);
        for(Map<String, Object> record : tables) {
            String tableName = record.get("table_name").toString();
            // System tables are matched on the bare table_name, without schema, and never get
            // metadata.
            if(!pgWorkspace.systemTables.contains(tableName)) {
                syncTable(pgWorkspace, record);
            }
        }
    }

    /**
     * 同步表或要素类
     *
     * @param registerParams 同步参数
     */
    public void registerDataset(RegisterDatasetParams registerParams) {
        //搜索数据集
        PgTableRef pgRef = new PgTableRef(registerParams.getDatasetName(), true);
        // PgTableRef splits the dataset name into the schema and table parts used for the record
        // lookup.
        String schemaName = pgRef.schemaName;
        String tableName = pgRef.tableName;
        List<Map<String, Object>> tables = pgWorkspace.queryTableRecords(schemaName, tableName, true);
        // An empty result means the table is gone, so the else branch deletes its metadata instead
        // of registering it.
        if(tables.size() > 0) {
            //搜索匹配的数据集
            Map<String, Object> foundRecord = null;
            // Picks the first record with this exact table name and, when a shape field is
            // requested, a matching f_geometry_column compared ignoring case. For example, with
            // two records for the same table that differ only in f_geometry_column, a shape field
            // name "geom2" selects the record whose column is geom2.
            for (int i =0;i<tables.size();i++){
                Map<String, Object> item = tables.get(i);
                //1、TableName
                if (!item.get("table_name").toString().equals(tableName)) {
                    continue;
                }
                //2、ShapeFieldName
                if (registerParams.getShapeFieldName() != null) {
                    String shapeFieldName = item.get("f_geometry_column") == null ? null : item.get("f_geometry_column").toString();
                    if (!registerParams.getShapeFieldName().equalsIgnoreCase(shapeFieldName)) {
                        continue;
                    }
                }
                foundRecord = item;
                break;
            }
            // When nothing matched, it falls back to the first record returned, so registration
            // still happens even if the shape field name matches no record.
            if(foundRecord == null) {
                foundRecord = tables.get(0);
            }

            //同步元数据
            IGeoDataset dataset = syncTable(pgWorkspace, foundRecord);

            //更新特殊字段
            if (dataset != null) {
                // Metadata is reloaded after syncTable so the overrides below apply to the row it
                // just inserted or updated; a null dataset from syncTable skips all of them.
                String className = PgTableRef.qualifiedNameOf(dataset);
                DatasetMeta datasetMeta = DatasetMeta.findByClassName(pgWorkspace, className);
                if (datasetMeta != null) {
                    //更新成员数据集的父节点
                    if (registerParams.getParentDatasetName() != null) {
                        datasetMeta.setParentDatasetName(registerParams.getParentDatasetName());
                    }

                    //更新FeatureType属性
                    if (registerParams.getFeatureType() != FeatureType.Unknown) {
                        // Unknown means no override, so the stored feature type is kept.
                        datasetMeta.setFeatureType(registerParams.getFeatureType());
                    }

                    //更新参考比例尺属性
                    if (registerParams.getReferenceScale() != null) {
                        datasetMeta.setReferenceScale(registerParams.getReferenceScale());
                    }

                    //更新OID字段名称
                    if (registerParams.getOidFieldName() != null
                            && !registerParams.getOidFieldName().equalsIgnoreCase(datasetMeta.getOidFieldName())) {
                        // The OID name is replaced only when it differs ignoring case; for
                        // example, "OBJECTID" against a stored "objectid" changes nothing.
                        datasetMeta.setOidFieldName(registerParams.getOidFieldName());
                        //同步修改字段类型
                        if (dataset instanceof ITable) {
                            // For tables, the physical field with the new OID name is also retyped
                            // to OID and its field metadata rewritten, with the shape-field flag
                            // set to false.
                            ITable table = (ITable) dataset;
                            for (IField field : table.getFields()) {
                                if (registerParams.getOidFieldName().equalsIgnoreCase(field.getName())) {
                                    field.setFieldType(FieldType.OID);
                                    FieldMeta.updateField(pgWorkspace, className, field, false);
                                    break;
                                }
                            }
                        }
                    }

                    // Saved once after all overrides, even when none of them applied.
                    datasetMeta.save(pgWorkspace);
                }
            }
        }
        else {
            // The deleted name is built as schema.table from the PgTableRef parts.
            pgWorkspace.metaCatalog.deleteDatasetByName(schemaName + "." + tableName);
            log.info("删除元数据：" + schemaName + "." + tableName);
        }
    }

    /**
     * 获取指定名称的数据集：若不存在，返回null
     *
     * @param schemaName schema名称
     * @param tableName 集合名称
     * @return 返回数据集
     */
    public IGeoDataset getDataset(String schemaName, String tableName) {
        // Looks up records as registerDataset does, but takes the first exact table-name match
        // without checking the geometry column, and otherwise falls back to the first record.
        List<Map<String, Object>> tables = pgWorkspace.queryTableRecords(schemaName, tableName, true);
        if(tables.size() > 0) {
            //搜索匹配的数据集
            Map<String, Object> foundRecord = null;
            for (Map<String, Object> item : tables) {
                //1、TableName
                if (!item.get("table_name").toString().equals(tableName)) {
                    continue;
                }
                foundRecord = item;
                break;
            }
            if(foundRecord == null) {
                foundRecord = tables.get(0);
            }

            //同步元数据
            return syncTable(pgWorkspace, foundRecord);
        }
        else {
            // A lookup for a table that no longer exists also deletes its metadata, so this getter
            // can write to the catalog.
            pgWorkspace.metaCatalog.deleteDatasetByName(schemaName + "." + tableName);
            log.info("删除元数据：" + schemaName + "." + tableName);
            return null;
        }
    }

    /**
     * Static and synchronized on PgMetadataSync.class, so syncs of any workspace run one at a time
     * through this method, and two callers cannot both find metadata missing and insert it.
     */
    private static synchronized IGeoDataset syncTable(PostgresWorkspace pgWorkspace, Map<String, Object> record) {
        // These record keys are read before the try, so an exception here propagates to the caller
        // instead of being logged and turned into null.
        String schemaName = record.get("table_schema").toString();
        String tableName = record.get("table_name").toString();
        try {
            //搜索物理表：修改记录
            IGeoDataset dataset = pgWorkspace.buildDataset(record, true);
            // No dataset could be built from the record, so there is nothing to sync.
            if (dataset == null) {
                return null;
            }
            String className = PgTableRef.qualifiedNameOf(dataset);

            //搜索元数据
            DatasetMeta datasetMeta = DatasetMeta.findByClassName(pgWorkspace, className);
            //不存在：直接插入
            if (datasetMeta == null) {
                //数据集元数据
                pgWorkspace.metaCatalog.deleteDatasetByName(className);
                // Deleting by name first means the insert starts with no rows left under that
                // class name.
                pgWorkspace.metaCatalog.saveDatasetMeta(dataset);
            }
            //已存在：更新变动的属性
            else {
                // Tracks whether any dataset-level property changed, so the metadata row is saved
                // at most once per dataset type case.
                boolean changed = false;

                //附加schema的数据集名称（显示名）
                if(!PgMetadataManager.namePattern.matcher(tableName).matches()) {
                    // Reached only when the table name does not match
                    // PgMetadataManager.namePattern; the stored qualified name then becomes
                    // schema.table, e.g. schema "gis" and table "Roads" give "gis.Roads".
                    String qualifiedName = schemaName + "." + tableName;
                    if(!qualifiedName.equals(datasetMeta.getQualifiedName())) {
                        datasetMeta.setQualifiedName(qualifiedName);
                        changed = true;
                    }
                }

                //数据集元数据
                switch (dataset.getType()) {
                    case Table: {
                        ITable table = (ITable) dataset;
                        //DatasetType
                        if (datasetMeta.getDatasetType() != GeoDatasetType.Table) {
                            datasetMeta.setDatasetType(GeoDatasetType.Table);
                            changed = true;
                        }
                        //OID
                        if (!datasetMeta.getOidFieldName().equalsIgnoreCase(table.getOidFieldName())
                                && !(table.getOidFieldName() == null && datasetMeta.getOidFieldName().length() == 0)) {
                            // A null OID from the table and an empty stored name count as the
                            // same: stored "" with table OID null leaves changed false. Any other
                            // case-insensitive mismatch replaces the stored name.
                            datasetMeta.setOidFieldName(table.getOidFieldName());
                            changed = true;
                        }

                        //保存更新
                        if (changed) {
                            // Saved before syncFields, so dataset metadata is written even if
                            // field syncing then throws; that exception is caught below and the
                            // result becomes null.
                            datasetMeta.save(pgWorkspace);
                        }

                        //字段信息
                        syncFields(pgWorkspace, className, Arrays.asList(table.getFields().toArray()), null);
                        break;
                    }
                    case TableView: {
                        ITableView tableView = (ITableView) dataset;
                        // Views are saved with an explicit type code, either the TableView code or
                        // 9 when the view is materialized; view fields are not reconciled in this
                        // case.
                        int newIntType = DatasetMeta.typeCodeOf(GeoDatasetType.TableView);
                        if (dataset instanceof ITableMaterializedView) {
                            newIntType = 9;
                        }

                        //DatasetType
                        if (datasetMeta.getDatasetType() != GeoDatasetType.TableView) {
                            datasetMeta.setDatasetType(GeoDatasetType.TableView);
                            changed = true;
                        }
                        //FeatureType
                        if (datasetMeta.getFeatureType() != tableView.getFeatureType()) {
                            datasetMeta.setFeatureType(tableView.getFeatureType());
                            changed = true;
                        }
                        //DefinitionSql
                        if (datasetMeta.getDefinitionSql() == null
                                || !datasetMeta.getDefinitionSql().equalsIgnoreCase(tableView.getDefinitionSql())) {
                            // A null stored definition always counts as a change; otherwise the
                            // SQL texts are compared ignoring case.
                            datasetMeta.setDefinitionSql(tableView.getDefinitionSql());
                            changed = true;
                        }

                        //保存更新
                        if (changed) {
                            datasetMeta.save(pgWorkspace, newIntType);
                        }

                        break;
                    }
                    case FeatureClass: {
                        IFeatureClass featureClass = (IFeatureClass) dataset;
                        //DatasetType
                        if (datasetMeta.getDatasetType() != featureClass.getType()) {
                            datasetMeta.setDatasetType(featureClass.getType());
                            changed = true;
                        }
                        //OID
                        if (!datasetMeta.getOidFieldName().equalsIgnoreCase(featureClass.getOidFieldName())
                                && !(featureClass.getOidFieldName() == null && datasetMeta.getOidFieldName().length() == 0)) {
                            datasetMeta.setOidFieldName(featureClass.getOidFieldName());
                            changed = true;
                        }
                        //FeatureType
                        if (datasetMeta.getFeatureType() != FeatureType.Annotation
                                && datasetMeta.getFeatureType() != featureClass.getFeatureType()
                                && featureClass.getFeatureType() != FeatureType.Unknown) {
                            // The feature type is left alone when the stored one is Annotation or
                            // the built one is Unknown, so this sync never resets an Annotation
                            // entry.
                            datasetMeta.setFeatureType(featureClass.getFeatureType());
                            changed = true;
                        }

                        //保存更新
                        if (changed) {
                            datasetMeta.save(pgWorkspace);
                        }

                        //坐标信息
                        PgGeomMetadata geomMetadata = PgGeomMetadata.findByClassName(pgWorkspace, className);
                        // Geometry metadata is a separate record keyed by class name: it is
                        // inserted from the feature class when missing, and otherwise updated only
                        // where values differ.
                        if (geomMetadata == null) {
                            geomMetadata = new PgGeomMetadata();
                            geomMetadata.setClassName(className);
                            geomMetadata.setCoordinateType(featureClass.getCoordinateType());
                            geomMetadata.setGeometryType(featureClass.getGeometryType());
                            geomMetadata.insert(pgWorkspace);
                        } else {
                            // changed is reused, so it is reset here to track only the geometry
                            // record.
                            changed = false;
                            //CoordinateType
                            if (geomMetadata.getCoordinateType() != featureClass.getCoordinateType()) {
                                geomMetadata.setCoordinateType(featureClass.getCoordinateType());
                                changed = true;
                            }
                            //GeometryType
                            if (!sameGeometryType(geomMetadata.getGeometryType(), featureClass.getGeometryType())
                                    && featureClass.getGeometryType() != GeometryType.Unknown) {
                                // The geometry type is replaced only when the two types map to
                                // different feature types and the new one is known, so a switch
                                // between geometry types of the same feature type is not written.
                                geomMetadata.setGeometryType(featureClass.getGeometryType());
                                changed = true;
                            }
                            //保存更新
                            if (changed) {
                                geomMetadata.update(pgWorkspace);
                            }
                        }

                        //空间参考
                        PgSpatialRefMetadata srMetadata = PgSpatialRefMetadata.findByClassName(pgWorkspace, className);
                        if (srMetadata == null) {
                            // A new spatial reference record is saved with whatever
                            // getSpatialReferenceSystem returns, including null.
                            PgSpatialRefMetadata.save(pgWorkspace, className, featureClass.getSpatialReferenceSystem());
                        } else {
                            //SRID
                            if (featureClass.getSpatialReferenceSystem() != null
                                    && featureClass.getSpatialReferenceSystem().getSrid() != srMetadata.getSrid()
                                    && featureClass.getSpatialReferenceSystem().getSrid() > 0) {
                                // An existing SRID is replaced only by a positive one that
                                // differs, and the WKT is replaced with it, so this path never
                                // pairs a new SRID with old WKT.
                                srMetadata.setSrid(featureClass.getSpatialReferenceSystem().getSrid());
                                srMetadata.setWkt(featureClass.getSpatialReferenceSystem().getWkt());

                                //更新空间参考元数据
                                srMetadata.update(pgWorkspace);
                            }
                        }

                        //字段信息
                        syncFields(pgWorkspace, className, Arrays.asList(featureClass.getFields().toArray()), featureClass.getShapeFieldName());
                        break;
                    }
                }
            }
            // The built dataset is returned whether or not anything was written.
            return dataset;
        } catch (Exception ex) {
            // Any exception during the build or sync is logged with the schema.table name and
            // reported as null, the same result as a record that yields no dataset.
            log.error(schemaName + "." + tableName + "同步异常", ex);
            return null;
        }
    }

    /**
     * Reconciles field metadata with the physical fields by case-insensitive name. Stored fields
     * absent from the table are deleted first; then each physical field is inserted when it has no
     * stored match, or updated when sameField reports a difference. metaFields is read once before
     * the deletes, but a deleted entry has no physical match, so the second pass never finds it.
     */
    private static void syncFields(PostgresWorkspace pgWorkspace, String className, List<IField> physicFields, String shapeFieldName) {
        List<IField> metaFields = FieldMeta.listFields(pgWorkspace, className);
        for(IField metaField : metaFields) {
            boolean found = physicFields.stream().filter(field -> field.getName().equalsIgnoreCase(metaField.getName())).findFirst().orElse(null) != null;
            if(!found) {
                FieldMeta.deleteField(pgWorkspace, className, metaField.getName());
            }
        }
        for(IField field : physicFields) {
            IField metaField = metaFields.stream().filter(item -> item.getName().equalsIgnoreCase(field.getName())).findFirst().orElse(null);
            if(metaField == null) { //插入
                FieldMeta.addField(pgWorkspace, className, field, field.getName().equalsIgnoreCase(shapeFieldName));
            }
            else if(!sameField(metaField, field)) { //更新：AliasName不进行更新，直接赋回
                // The update keeps the stored spelling of the name and the stored alias by copying
                // them onto the physical field object before writing.
                field.setName(metaField.getName());
                field.setAliasName(metaField.getAliasName());
                FieldMeta.updateField(pgWorkspace, className, field, field.getName().equalsIgnoreCase(shapeFieldName));
            }
        }
    }

    /**
     * Fields are equal when type and nullability match, for String and Decimal also length and
     * scale, and the default values match. For example, length 50 on both sides with stored scale
     * null and physical scale 0 fails the second scale check and triggers an update.
     */
    private static boolean sameField(IField metaField, IField physicField) {
        if(metaField == null || physicField == null)
            return false;
        if(!metaField.getFieldType().equals(physicField.getFieldType()))
            return false;
        if(!metaField.getNullable().equals(physicField.getNullable()))
            return false;

        if(metaField.getFieldType() == FieldType.String
                || metaField.getFieldType() == FieldType.Decimal) {
            if(!metaField.getLength().equals(physicField.getLength()))
                return false;
            // The two scale checks together treat null on one side and a value on the other as
            // different, while null on both sides passes.
            if(metaField.getScale() != null
                    && !metaField.getScale().equals(physicField.getScale()))
                return false;
            if(physicField.getScale() != null
                    && !physicField.getScale().equals(metaField.getScale()))
                return false;
        }

        //默认值
        if(metaField.getDefaultValue() != null
                || physicField.getDefaultValue() != null) {
            // If either side has a default, both must have one and they must be equal; two null
            // defaults match.
            if(metaField.getDefaultValue()== null
                    || physicField.getDefaultValue() == null)
                return false;
            if(!metaField.getDefaultValue().equals(physicField.getDefaultValue()))
                return false;
        }

        return true;
    }

    /**
     * Two geometry types count as the same when they are identical or when
     * FeatureType.getByGeometryType maps both to the same feature type.
     */
    private static boolean sameGeometryType(GeometryType geomType1, GeometryType geomType2) {
        if(geomType1 == geomType2) {
            return true;
        }
        FeatureType featureType1 = FeatureType.getByGeometryType(geomType1);
        FeatureType featureType2 = FeatureType.getByGeometryType(geomType2);
        if(featureType1 == featureType2) {
            return true;
        }
        return false;
    }
}
