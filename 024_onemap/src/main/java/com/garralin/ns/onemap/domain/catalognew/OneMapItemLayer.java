/*
 * Maps one row of tb_biz_item_layer to a JPA entity describing a layer: its version, owning item
 * id, request url, service type, sort order, level range, params, default flag, and a table name
 * and record id that point at tb_main_map. Fields between the start and end markers are transient
 * and never stored; they carry the name, extent and opacity for the response and stay null on a
 * freshly loaded row until code fills them. Lombok supplies accessors, constructors and a builder,
 * while the hand-written equals, hashCode and toString cover stored and transient fields alike.
 */
package com.garralin.ns.onemap.domain.catalognew;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

/**
 * @description  数据图层
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_item_layer")
public class OneMapItemLayer implements Serializable {
    /**
     * Fixes the serialization version for serialized layers; because the field is static, it is
     * not mapped as a column.
     */
    @Transient
    private static final long serialVersionUID = 5938966689812482718L;
    /**
     * 主键id
     */
    @Id
    @GenericGenerator(name = "tb_biz_item_layer_id",
            strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_item_layer_id")
    @Column(name = "f_id")
    private String id;
    /**
     * 版本
     */
    @Basic
    @Column(name = "f_version")
    private String version;
    /**
     * tb_biz_item表对应的记录id
     */
    @Basic
    @Column(name = "f_itemid")
    private String itemId;
    /**
     * 请求地址
     */
    @Basic
    @Column(name = "f_url")
    private String url;
    /**
     * 服务类型  //tips:这里重点注意，服务类型跟tb_main_map的layer_type不是一个概念
     */
    @Basic
    @Column(name = "f_servicetype")
    private Integer serviceType;
    /**
     * 排序
     */
    @Basic
    @Column(name = "f_sort")
    private Integer sort;
    /**
     * 最小级别
     */
    @Basic
    @Column(name = "f_minlevel")
    private Integer minLevel;
    /**
     * 最大级别
     */
    @Basic
    @Column(name = "f_maxlevel")
    private Integer maxLevel;
    /**
     * 参数
     */
    @Basic
    @Column(name = "f_params")
    private String params;
    /**
     * 是否为默认图层
     */
    @Basic
    @Column(name = "f_isdefault")
    private Integer isDefault;
    /**
     * 对应tb_main_map的表名
     */
    @Basic
    @Column(name = "f_tablename")
    private String tablename;
    /**
     * tb_main_map表对应的记录id
     */
    @Basic
    @Column(name = "f_tableid")
    private String tableId;

    //临时字段---->start  下面字段主要用来返回给前台
    /**
     * 名称
     */
    @Transient
    private String name;
    /**
     * X最小值
     */
    @Transient
    private Double xmin;
    /**
     * Y最小值
     */
    @Transient
    private Double ymin;
    /**
     * 最大值X
     */
    @Transient
    private Double xmax;
    /**
     * 最大值Y
     */
    @Transient
    private Double ymax;
    /**
     * 透明度
     */
    @Transient
    private Integer opacity;
    //临时字段----》end

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check, so an instance of a subclass never equals a plain OneMapItemLayer.
        if (o != null && getClass() == o.getClass()) {
            OneMapItemLayer that = (OneMapItemLayer) o;
            // Includes the transient display fields. For example, two copies of one row with the
            // same id and the same stored columns are unequal if name is set on only one of them.
            return Objects.equals(id, that.id) && Objects.equals(version, that.version)
                    && Objects.equals(itemId, that.itemId) && Objects.equals(url, that.url)
                    && Objects.equals(serviceType, that.serviceType) && Objects.equals(sort, that.sort)
                    && Objects.equals(minLevel, that.minLevel) && Objects.equals(maxLevel, that.maxLevel)
                    && Objects.equals(params, that.params) && Objects.equals(isDefault, that.isDefault)
                    && Objects.equals(tablename, that.tablename) && Objects.equals(tableId, that.tableId)
                    && Objects.equals(name, that.name) && Objects.equals(xmin, that.xmin)
                    && Objects.equals(ymin, that.ymin) && Objects.equals(xmax, that.xmax)
                    && Objects.equals(ymax, that.ymax) && Objects.equals(opacity, that.opacity);
        }
        // Reached when o is null or of a different class.
        return false;
    }

    @Override
    public int hashCode() {
        // Mirrors the fields used in equals, so equal layers hash alike; a null field adds 0.
        // Setting any field, whether id or a transient one, changes the hash of a layer already
        // held in a hash-based collection.
        return Objects.hash(id, version, itemId, url, serviceType, sort, minLevel, maxLevel, params, isDefault,
                tablename, tableId, name, xmin, ymin, xmax, ymax, opacity);
    }

    @Override
    public String toString() {
        // Lists the stored fields first, then the transient ones. It holds no reference back to
        // the owning OneMapItem, so printing an item together with its children stops after one
        // level.
        return "OneMapItemLayer{id='" + id + '\'' + ", version='" + version + '\'' + ", itemId='" + itemId + '\''
                + ", url='" + url + '\'' + ", serviceType=" + serviceType + ", sort=" + sort
                + ", minLevel=" + minLevel + ", maxLevel=" + maxLevel + ", params='" + params + '\''
                + ", isDefault=" + isDefault + ", tablename='" + tablename + '\'' + ", tableId='" + tableId + '\''
                + ", name='" + name + '\'' + ", xmin=" + xmin + ", ymin=" + ymin + ", xmax=" + xmax
                + ", ymax=" + ymax + ", opacity=" + opacity + '}';
    }
}
