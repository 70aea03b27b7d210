/*
 * A second JPA mapping of tb_biz_mapservice that adds the f_image byte column, so saving it writes
 * the image alongside the columns BizMapService also maps. It assigns ids itself in a pre-persist
 * callback instead of through a generator strategy.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import com.garralin.ns.common.support.SnowflakeIdWorker;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 地图服务连同其缩略图：与 BizMapService 同一行（tb_biz_mapservice），id 取服务的 id，新服务没有 id 时才生成
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_mapservice")
public class BizMapServiceImage {
    /**
     * Because this is static, JPA does not map it, and every instance shares one worker.
     */
    private static final SnowflakeIdWorker ID_WORKER = new SnowflakeIdWorker();

    @Id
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
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_xzqdm")
    private String xzqdm;
    @Column(name = "f_xzqmc")
    private String xzqmc;
    @Column(name = "f_imageurl")
    private String imageUrl;
    @Column(name = "f_image")
    private byte[] image;

    /**
     * JPA calls this just before a new instance is inserted. A null or empty id such as "" gets a
     * fresh worker id, while an id that is already set is kept as it is.
     */
    @PrePersist
    void assignId() {
        if (id == null || id.isEmpty()) {
            id = String.valueOf(ID_WORKER.nextId());
        }
    }
}
