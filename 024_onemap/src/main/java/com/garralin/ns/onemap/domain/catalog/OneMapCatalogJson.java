/*
 * JPA entity for tb_biz_one_map_catalog_json that stores a catalog as a JSON string, together with
 * the scheme, type and ids it is filed under. Lombok supplies the accessors, equals/hashCode and
 * the no-argument constructor that JPA needs.
 */
package com.garralin.ns.onemap.domain.catalog;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_one_map_catalog_json")
public class OneMapCatalogJson {
    /**
     * Callers leave this null; the generator named here fills it when the entity is persisted.
     */
    @Id
    @GenericGenerator(name = "tb_biz_one_map_catalog_json_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_one_map_catalog_json_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_catalogschemeid")
    private String catalogSchemeId;
    @Column(name = "f_catalogtype")
    private String catalogType;
    @Column(name = "f_notcatalogid")
    private String notCatalogId;
    @Column(name = "f_updatetime")
    private Date updateTime;
    @Column(name = "f_catalogjson")
    private String catalogJson;
    @Column(name = "f_logicid")
    private String logicId;

    /**
     * Sets only type, JSON and logic id. The id stays null for the generator, and updateTime,
     * catalogSchemeId and notCatalogId stay null unless they are set afterwards.
     */
    public OneMapCatalogJson(String catalogType, String catalogJson, String logicId) {
        this.catalogType = catalogType;
        this.catalogJson = catalogJson;
        this.logicId = logicId;
    }
}
