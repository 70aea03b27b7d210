/*
 * JPA entity for tb_biz_mapservice with a funKey, name, Integer service type, URL, JSON text,
 * xzqdm, xzqmc, image URL and creation time. Three transient fields carry values computed for
 * callers and are never saved or loaded.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_mapservice")
public class BizMapService {
    @Id
    @GenericGenerator(name = "tb_biz_biz_map_service_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_biz_map_service_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_funkey")
    private String funKey;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_servicetype")
    private Integer servicetype;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_json")
    private String jsonStr;
    /**
     * proxyUrl, apply and count are null after loading; code that returns this object must fill
     * them, and writes to them never reach the table.
     */
    @Transient
    private String proxyUrl;
    @Transient
    private SimpleServiceApply apply;
    @Transient
    private Long count;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_xzqdm")
    private String xzqdm;
    @Column(name = "f_xzqmc")
    private String xzqmc;
    @Column(name = "f_imageurl")
    private String imageUrl;
}
