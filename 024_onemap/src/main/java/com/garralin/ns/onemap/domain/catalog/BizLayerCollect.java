/*
 * JPA entity in tb_biz_biz_layer_collect that records a layer for a user within a catalog scheme
 * and a theme, keyed by a generated string id. All four references are plain strings, not
 * associations, so nothing in the mapping stops the same user and layer pair from being stored
 * twice.
 */
package com.garralin.ns.onemap.domain.catalog;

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
@Table(name = "tb_biz_biz_layer_collect")
public class BizLayerCollect {
    @Id
    @GenericGenerator(name = "tb_biz_biz_layer_collect_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_biz_layer_collect_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_catalogschemeid")
    private String catalogSchemeId;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_layerid")
    private String layerId;
    @Column(name = "f_themeid")
    private String themeId;
}
