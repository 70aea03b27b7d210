/*
 * Maps each row of tb_biz_online_scheme to a JPA entity holding a named statistics scheme: its
 * grouping field, statistic target, and the layer and user it belongs to. Lombok supplies
 * accessors, equals/hashCode, constructors and a builder. The string key is filled by a custom
 * Hibernate generator when an entity is persisted without one.
 */
package com.garralin.ns.onemap.domain.catalog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor 
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_online_scheme")
public class OnlineScheme implements Comparable<OnlineScheme>, Serializable{

    /**
     * JPA never maps static fields, so this only pins the version used by Java serialization.
     */
    @Transient
    private static final long serialVersionUID = -4110158954792055858L;
    
    /**
     * 主键id
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_online_scheme_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_online_scheme_id")
    private String id;
    
    /**
     * 聚类函数别名
     */
    @Column(name = "f_name")
    private String name;
    
    /**
     * 聚类函数
     */
    @Column(name = "f_groupfield")
    private String groupField;
    
    /**
     * 统计对象
     */
    @Column(name = "f_stattarget")
    private String statTarget;
    
    /**
     * 图层id
     */
    @Column(name = "f_layerid")
    private String  layerId;
    
    /**
     * 用户id
     */
    @Column(name = "f_userid")
    private String userId;
    
    /*
     * 按自定义统计方案名称比较
     */
    @Override
    public int compareTo(OnlineScheme o) {
        // Orders schemes by name using String's case-sensitive natural order, so a null name on
        // either side throws NullPointerException.
        return this.name.compareTo(o.name);
    }
}
