/*
 * Maps one row of tb_biz_display_fields to a JPA entity, with Lombok supplying accessors, a
 * builder and both constructors. Equality, hashing and the text form are written by hand, and each
 * covers all eight persistent fields. Two instances therefore match only when every column value
 * matches.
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

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 显示字段
 */
@Entity
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Table(name = "tb_biz_display_fields")
public class OneMapDisplayFields implements Serializable {

    @Transient
    private static final long serialVersionUID = 6942345543433042654L;

    /**
     * The String key is filled on persist by the generator registered as tb_biz_display_fields_id
     * when it is not already set.
     */
    @Id
    @Column(name="f_id")
    @GenericGenerator(name = "tb_biz_display_fields_id",strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_display_fields_id")
    private String id;

    @Basic
    @Column(name = "f_itemid")
    private String itemId;

    @Basic
    @Column(name = "f_fldid")
    private String fldId;

    @Basic
    @Column(name = "f_hide")
    private Integer hide;

    @Basic
    @Column(name = "f_sort")
    private Integer sort;

    @Basic
    @Column(name = "f_type")
    private String type;

    @Basic
    @Column(name = "f_pid")
    private String pid;

    @Basic
    @Column(name = "f_afield")
    private String afield;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The runtime classes must match exactly, so an instance never equals an object of a
        // subclass or any other type.
        if (o == null || getClass() != o.getClass())
            return false;
        OneMapDisplayFields that = (OneMapDisplayFields) o;
        // Objects.equals treats two nulls as equal. Two fresh instances with the same itemId and
        // fldId and nothing else set therefore compare equal.
        return Objects.equals(id, that.id) && Objects.equals(itemId, that.itemId)
                && Objects.equals(fldId, that.fldId) && Objects.equals(hide, that.hide)
                && Objects.equals(sort, that.sort) && Objects.equals(type, that.type)
                && Objects.equals(pid, that.pid) && Objects.equals(afield, that.afield);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get identical hashes.
        // Changing any field, including id on persist, changes the hash.
        return Objects.hash(id, itemId, fldId, hide, sort, type, pid, afield);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not. A null string
        // prints as 'null' inside the quotes.
        return "OneMapDisplayFields{" +
                "id='" + id + '\'' +
                ", itemId='" + itemId + '\'' +
                ", fldId='" + fldId + '\'' +
                ", hide=" + hide +
                ", sort=" + sort +
                ", type='" + type + '\'' +
                ", pid='" + pid + '\'' +
                ", afield='" + afield + '\'' +
                '}';
    }
}
