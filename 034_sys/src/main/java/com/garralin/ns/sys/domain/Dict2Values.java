/*
 * Maps a dictionary row of tb_cfg_dict to a JPA entity that carries its key, a generated string id
 * and its value rows from tb_cfg_dict_value. Only the key is written to XML, because access type
 * NONE limits JAXB to fields marked @XmlElement. Lombok supplies accessors, equals, hashCode,
 * toString and a builder.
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
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * @description: 字典数据
 **/

@Entity
@Table(name="tb_cfg_dict")
@XmlRootElement(name = "Dict")
@XmlAccessorType(XmlAccessType.NONE)
@Data
@Builder
public class Dict2Values  implements Serializable {

    @Transient
    private static final long serialVersionUID = -8833634471128644736L;

    @XmlElement
    @Column(name = "f_key")
    private String key;

    /**
     * Loaded eagerly with the dictionary, joined on the value rows' f_dictid and sorted by f_sort
     * ascending. This side never inserts or updates f_dictid, and a missing referenced row is
     * ignored instead of raising an error.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "f_dictid",insertable = false,updatable = false)
    @OrderBy("f_sort ASC")
    @NotFound(action = NotFoundAction.IGNORE)
    private List<DictValue> dictValues;

    /**
     * Filled in on persist by the custom Hibernate generator named below, stored in a column of at
     * most 50 characters.
     */
    @Id
    @GenericGenerator(name = "tb_cfg_dict_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_dict_id")
    @Column(name = "f_id", length = 50)
    private String id;

    public Dict2Values() {
    }

    public Dict2Values(String key, List<DictValue> dictValues, String id) {
        this.key = key;
        this.dictValues = dictValues;
        this.id = id;
    }
}
