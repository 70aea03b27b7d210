/*
 * Extends the application catalog data node DTO with per-user display fields for the data center;
 * it is not a table entity, and equals and hashCode include the parent's fields.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.config.dto.meta.MetaDataDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据中心的数据目录节点：应用目录数据节点，加访问量、当前用户是否收藏与元数据
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ShareDataCatalogNode extends AppCatalogDataNodeDTO {
    /**
     * 访问量，无访问记录时为 0
     */
    private Long count = 0L;
    /**
     * Defaults to false, so a node with no collection record reads as not collected.
     */
    private Boolean isCollect = false;
    private MetaDataDTO metaData;
}
