/*
 * JPA entity for tb_biz_cataloglayer describing one layer entry: a service URL and type, a level
 * range, extra parameters, a query URL and a rectangular x/y extent. Every numeric column uses a
 * wrapper type, so a null column reads back as null rather than zero.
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
@Table(name = "tb_biz_cataloglayer")
public class OneMapCatalogLayer {
    @Id
    @GenericGenerator(name = "tb_biz_cataloglayer_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_cataloglayer_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_version")
    private String version;
    @Column(name = "f_isdefault")
    private Integer isDefault;
    @Column(name = "f_serid")
    private Long serId;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_servicetype")
    private Integer servicetype;
    @Column(name = "f_maxlevel")
    private Integer maxlevel;
    @Column(name = "f_minlevel")
    private Integer minlevel;
    @Column(name = "f_params")
    private String params;
    /**
     * The four extent bounds are separate nullable Doubles, and nothing here checks that xmin is
     * below xmax or that ymin is below ymax.
     */
    @Column(name = "f_xmax")
    private Double xmax;
    @Column(name = "f_xmin")
    private Double xmin;
    @Column(name = "f_ymax")
    private Double ymax;
    @Column(name = "f_ymin")
    private Double ymin;
    @Column(name = "f_queryurl")
    private String queryUrl;
}
