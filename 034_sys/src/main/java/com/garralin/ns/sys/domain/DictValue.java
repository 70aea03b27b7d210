/*
 * Maps one dictionary value of tb_cfg_dict_value, which belongs to a dictionary through dictId and
 * to a parent value through pid. Each value eagerly loads, as its children, the values whose f_pid
 * equals its id, sorted by f_sort. Loading one value therefore pulls in its whole subtree. Every
 * column except children and id is written to XML, since access type NONE exposes only @XmlElement
 * fields.
 */
package com.garralin.ns.sys.domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Builder;
import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

/**
 * @description: 字典值
 **/
@Entity
@Table(name="tb_cfg_dict_value")
@XmlRootElement(name = "DictValue")
@XmlAccessorType(XmlAccessType.NONE)
@Data
@Builder
public class DictValue  implements Serializable {

    @Transient
    private static final long serialVersionUID = 5874693035292838748L;

    @XmlElement
    @Column(name = "f_itemtext")
    private  String itemText;

    @XmlElement
    @Column(name = "f_itemvalue")
    private  String itemValue;

    /**
     * The only field that writes f_dictid, because the join from Dict2Values.dictValues is neither
     * insertable nor updatable.
     */
    @XmlElement
    @Column(name = "f_dictid")
    private  String dictId;

    /**
     * The only field that writes f_pid, because the children join below only reads that column.
     */
    @XmlElement
    @Column(name = "f_pid")
    private  String pid;

    @XmlElement
    @Column(name = "f_level")
    private  Integer level;

    @XmlElement
    @Column(name = "f_sort")
    private  Integer sort;

    @XmlElement
    @Column(name = "f_json")
    private  String jsonStr;

    /**
     * Each child loads its own children eagerly in turn, so loads continue down to the leaves.
     * Adding a value to this list does not change that value's f_pid.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "f_pid",insertable = false,updatable = false)
    @OrderBy("f_sort ASC")
    private List<DictValue> children;

    /**
     * Assigned on persist by the custom Hibernate generator named below.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_cfg_dict_value_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_dict_value_id")
    private String id;

    public DictValue() {
    }

    public DictValue(String itemText, String itemValue, String dictId, String pid, Integer level, Integer sort, String jsonStr, List<DictValue> children, String id) {
        this.itemText = itemText;
        this.itemValue = itemValue;
        this.dictId = dictId;
        this.pid = pid;
        this.level = level;
        this.sort = sort;
        this.jsonStr = jsonStr;
        this.children = children;
        this.id = id;
    }
}
