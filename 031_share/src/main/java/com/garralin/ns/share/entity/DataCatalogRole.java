package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Builder;

@TableName("tb_biz_data_catalog_role")
@Builder
public class DataCatalogRole extends CatalogRoleInfo{

    /**
     * Ignores all inherited CatalogRoleInfo state. Any two DataCatalogRole instances are equal and
     * every hashCode is 1, so a hash set holds at most one.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataCatalogRole)) return false;
        final DataCatalogRole other = (DataCatalogRole) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DataCatalogRole;
    }

    public int hashCode() {
        int result = 1;
        return result;
    }

    public String toString() {
        return "DataCatalogRole()";
    }
}
