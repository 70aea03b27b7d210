/*
 * Maps one row of tb_biz_item to a JPA entity holding a node's name, display flags, extent
 * (xmin/ymin/xmax/ymax), level range, sort order, version fields, opacity, a JSON text, and a
 * table name and record id that point at tb_main_map. The id is filled by the named Hibernate
 * generator when the entity is persisted, and Lombok supplies accessors, constructors and a
 * builder. The children list of OneMapItemLayer is transient: it is never stored, and it holds
 * values only after other code fills it. The hand-written equals, hashCode and toString replace
 * Lombok's versions and cover every instance field, children included.
 */
package com.garralin.ns.onemap.domain.catalognew;

import java.io.Serializable;
import java.util.List;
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
 * @description 数据节点
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_item")
public class OneMapItem implements Serializable {
    /**
     * Fixes the serialization version so that serialized items stay readable while the class shape
     * is unchanged; because the field is static, it is not an entity column.
     */
    @Transient
    private static final long serialVersionUID = 6730426450157507884L;
    /**
     * 主键id
     */
    @Id
    @GenericGenerator(name = "tb_biz_item_id",
            strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_item_id")
    @Column(name = "f_id")
    private String id;
    /**
     * 节点名称
     */
    @Basic
    @Column(name = "f_name")
    private String name;
    /**
     * 是否自动加载
     */
    @Basic
    @Column(name = "f_autoload")
    private Integer autoload;
    /**
     * 是否显示标签
     */
    @Basic
    @Column(name = "f_showlabel")
    private Integer showlabel;
    /**
     * X最小值
     */
    @Basic
    @Column(name = "f_xmin")
    private Double xmin;
    /**
     * Y最小值
     */
    @Basic
    @Column(name = "f_ymin")
    private Double ymin;
    /**
     * 最大值X
     */
    @Basic
    @Column(name = "f_xmax")
    private Double xmax;
    /**
     * 最大值Y
     */
    @Basic
    @Column(name = "f_ymax")
    private Double ymax;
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
     * 排序
     */
    @Basic
    @Column(name = "f_sort")
    private Integer sort;
    /**
     * 版本
     */
    @Basic
    @Column(name = "f_version")
    private String version;
    /**
     * 版本列表
     */
    @Basic
    @Column(name = "f_versions")
    private String versions;
    /**
     * 透明度
     */
    @Basic
    @Column(name = "f_opacity")
    private Integer opacity;
    /**
     * 描述
     */
    @Basic
    @Column(name = "f_description")
    private String description;
    /**
     * tb_main_map表格存储的json信息
     */
    @Basic
    @Column(name = "f_json")
    private String saveJson;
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

    /**
     * 子级数据图层
     */
    @Transient
    private List<OneMapItemLayer> children;

    /**
     * Compares field by field with Objects.equals, so two nulls match. The children lists are
     * compared element by element through OneMapItemLayer.equals, so two items loaded from the
     * same row differ if only one of them has its children filled.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check, so an instance of a subclass never equals a plain OneMapItem, even
        // when all fields match.
        if (o != null && getClass() == o.getClass()) {
            OneMapItem that = (OneMapItem) o;
            return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                    && Objects.equals(autoload, that.autoload) && Objects.equals(showlabel, that.showlabel)
                    && Objects.equals(xmin, that.xmin) && Objects.equals(ymin, that.ymin)
                    && Objects.equals(xmax, that.xmax) && Objects.equals(ymax, that.ymax)
                    && Objects.equals(minLevel, that.minLevel) && Objects.equals(maxLevel, that.maxLevel)
                    && Objects.equals(sort, that.sort) && Objects.equals(version, that.version)
                    && Objects.equals(versions, that.versions) && Objects.equals(opacity, that.opacity)
                    && Objects.equals(description, that.description) && Objects.equals(saveJson, that.saveJson)
                    && Objects.equals(tablename, that.tablename) && Objects.equals(tableId, that.tableId)
                    && Objects.equals(children, that.children);
        }
        // Reached when o is null or of a different class.
        return false;
    }

    /**
     * Built from the same fields as equals, so equal items hash alike. Every field, id and
     * children included, feeds the hash, so changing any of them changes the hash of an item
     * already held as a HashSet member or HashMap key; the id set on persist is one example.
     */
    @Override
    public int hashCode() {
        // Objects.hash treats a null field as 0, so an item built with no fields set still gets a
        // stable hash.
        return Objects.hash(id, name, autoload, showlabel, xmin, ymin, xmax, ymax, minLevel, maxLevel, sort, version,
                versions, opacity, description, saveJson, tablename, tableId, children);
    }

    @Override
    public String toString() {
        // Prints every field, including the full saveJson text and each child's own toString, so
        // the output grows with the JSON size and the number of children; string fields are
        // quoted, numbers are not, and null prints as null.
        return "OneMapItem{id='" + id + '\'' + ", name='" + name + '\'' + ", autoload=" + autoload
                + ", showlabel=" + showlabel + ", xmin=" + xmin + ", ymin=" + ymin + ", xmax=" + xmax
                + ", ymax=" + ymax + ", minLevel=" + minLevel + ", maxLevel=" + maxLevel + ", sort=" + sort
                + ", version='" + version + '\'' + ", versions='" + versions + '\'' + ", opacity=" + opacity
                + ", description='" + description + '\'' + ", saveJson='" + saveJson + '\''
                + ", tablename='" + tablename + '\'' + ", tableId='" + tableId + '\''
                + ", children=" + children + '}';
    }
}
