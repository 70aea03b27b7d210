/*
 * Maps the tb_biz_data_catalog_role table onto CatalogRoleInfo without adding fields, so equality
 * and hashing are the parent's after a DataCatalogRole type check.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Builder;

@TableName("tb_biz_data_catalog_role")
@Builder
public class DataCatalogRole extends CatalogRoleInfo{

    /**
     * Compares the inherited CatalogRoleInfo state.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataCatalogRole)) return false;
        final DataCatalogRole other = (DataCatalogRole) o;
        if (!other.canEqual((Object) this)) return false;
        return super.equals(o);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DataCatalogRole;
    }

    public int hashCode() {
        int result = super.hashCode();
        return result;
    }

    /**
     * Shows no inherited state, so distinct unequal roles print identically.
     */
    public String toString() {
        return "DataCatalogRole()";
    }
}
