/*
 * Represents a PostgreSQL materialized view as a table-view dataset. It reads the view's
 * definition lazily from the system catalog. It changes the definition by dropping and recreating
 * the view, refreshes its data, and deletes it along with its metadata entry, each change running
 * inside a workspace transaction except refresh.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITableMaterializedView;

class PgMaterializedView extends PgTableView implements ITableMaterializedView {


    protected PgMaterializedView(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
    }

    /**
     * Returns the cached definition. Only when that is null or empty does it ask pg_get_viewdef
     * for a relation of kind 'm' with this schema and name; if none is found, the cached value is
     * returned unchanged.
     */
    public String getDefinitionSql() {
        if (definitionSql == null || definitionSql.length() == 0) {
            String sql = "SELECT pg_get_viewdef(c.oid) AS definition FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace " +
                    "WHERE c.relkind = 'm' and n.nspname=? and c.relname=?";
            Object definition = workspace.queryScalar(sql, new Object[]{
                    tableName.schema,
                    tableName.name
            });
            if (definition != null) {
                definitionSql = definition.toString();
            }
        }
        return definitionSql;
    }

    /**
     * The drop is skipped when the view no longer exists, but the metadata entry is still removed.
     * Any failure rolls back and is rethrown wrapped with the view's full name.
     */
    @Override
    public boolean delete() {
        try {
            workspace.beginTransaction();
            if (workspace.tableExists(this.getFullName())) {
                workspace.excuteSql("drop materialized view " + tableName.getQualifiedName());
            }
            workspace.metaCatalog.deleteDatasetMeta(this);
            workspace.commitTransaction();
            return true;
        } catch (Exception ex) {
            workspace.rollbackTransaction();
            throw new RuntimeException("删除物化视图" + getFullName() + "失败", ex);
        }
    }

    /**
     * Drops and recreates the view in one transaction, since a materialized view's query cannot be
     * changed in place.
     */
    public boolean updateView(String definitionSql) {
        String oldDefinitionSql = this.definitionSql;
        try {
            //先删除，再创建
            workspace.beginTransaction();

            workspace.excuteSql("drop materialized view " + tableName.getQualifiedName());

            String sql = "CREATE MATERIALIZED VIEW " + tableName.getQualifiedName() + " AS " + definitionSql;
            workspace.excuteSql(sql);
            this.definitionSql = definitionSql;
            // Cleared so the field list and feature type are loaded again from the new definition.
            this.fields = null;
            this.featureType = null;

            //修改元数据中的配置
            workspace.metaCatalog.setDatasetInfo(this, definitionSql);

            workspace.commitTransaction();
            return true;
        } catch (Exception ex) {
            workspace.rollbackTransaction();
            // Rollback undoes the database side, so the in-memory definition is put back to match.
            this.definitionSql = oldDefinitionSql;
            throw new RuntimeException("修改物化视图" + getName() + "失败", ex);
        }
    }

    /**
     * Runs as a single statement without starting a workspace transaction.
     */
    public void RefreshView() {
        workspace.excuteSql("REFRESH MATERIALIZED VIEW " + tableName.getQualifiedName());
    }

}
