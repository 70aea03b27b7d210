/*
 * Maps one row of tb_biz_analysis_item to a JPA entity whose string id is assigned by a custom
 * generator strategy class. It also carries a transient children list of the same type, so rows
 * can be arranged into a tree in memory. Equality, hashing and the string form all include the
 * children, so each one recurses through the whole subtree.
 */
package com.garralin.ns.onemap.domain.analysis;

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

@Entity
@Table(name = "tb_biz_analysis_item")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AnalysisItem implements Serializable {
    /**
     * Static fields are never persisted, so the Transient mark has no effect on the mapping.
     */
    @Transient
    private static final long serialVersionUID = 1657865482169974429L;

    /**
     * The generator name ties GeneratedValue to the GenericGenerator strategy, so that class
     * assigns the id on insert.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_analysis_item_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysis_item_id")
    private String id;

    @Basic
    @Column(name = "f_name")
    private String name;

    @Basic
    @Column(name = "f_pid")
    private String pid;

    @Basic
    @Column(name = "f_type")
    private Integer type;

    @Basic
    @Column(name = "f_level")
    private Integer level;

    @Basic
    @Column(name = "f_itemid")
    private String itemId;

    @Basic
    @Column(name = "f_sort")
    private Integer sort;

    @Basic
    @Column(name = "f_isdefault")
    private Integer isDefault;

    /**
     * Transient, so JPA neither reads nor writes it; it stays null after loading or building until
     * code sets it.
     */
    @Transient
    private List<AnalysisItem> children;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AnalysisItem that = (AnalysisItem) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(pid, that.pid)
                && Objects.equals(type, that.type) && Objects.equals(level, that.level)
                && Objects.equals(itemId, that.itemId) && Objects.equals(sort, that.sort)
                && Objects.equals(isDefault, that.isDefault) && Objects.equals(children, that.children);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent; the
        // hash therefore changes whenever any of them, children included, changes.
        return Objects.hash(id, name, pid, type, level, itemId, sort, isDefault, children);
    }

    @Override
    public String toString() {
        // Children print through their own toString, so a deep tree yields one long nested string.
        return "AnalysisItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", type=" + type +
                ", level=" + level +
                ", itemId='" + itemId + '\'' +
                ", sort=" + sort +
                ", isDefault=" + isDefault +
                ", children=" + children +
                '}';
    }
}
