/*
 * Maps one catalogue node of tb_cfg_data_classify: a parent id, level and sort, descriptive and
 * data-source columns, and a registration time. It also carries transient fields such as children,
 * count, state and isCollected that JPA neither reads nor writes, so callers fill them for
 * display. Nodes compare by sort, so a list of them sorts ascending with unsorted rows last.
 * Lombok supplies the accessors, equals, hashCode, both constructors and a builder.
 */
package com.garralin.ns.sys.domain.cfg;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DynamicInsert makes Hibernate leave null-valued columns out of the INSERT, so database defaults
 * can fill them.
 */
@Entity
@Table(name = "tb_cfg_data_classify")
@DynamicInsert
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DataClassify implements Serializable, Comparable<DataClassify> {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Left null on new objects; the named generator strategy assigns it when the row is first
     * persisted.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_cfg_data_classify_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_data_classify_id")
    private String id;

    /**
     * Plain string column: no JPA relation links it to a parent row or to the children list.
     */
    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_type")
    private Integer type;

    @Column(name = "f_sort")
    private Integer sort;

    @Column(name = "f_isdefault")
    private Integer isDefault;

    @Column(name = "f_weight")
    private Integer weight;

    @Column(name = "f_mapserviceid")
    private String mapserviceid;

    @Column(name = "f_area")
    private String area;

    @Column(name = "f_year")
    private Integer year;

    @Column(name = "f_datatype")
    private String datatype;

    @Column(name = "f_srid")
    private String srid;

    @Column(name = "f_des")
    private String des;

    @Column(name = "f_imgurl")
    private String imgurl;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    @Column(name = "f_bigclass")
    private String bigclass;

    @Column(name = "f_smallclass")
    private String smallclass;

    /**
     * Column f_json is exposed under the Java name jsonStr, and JPQL and specifications must use
     * that property name.
     */
    @Column(name = "f_json")
    private String jsonStr;

    @Column(name = "f_ysjinfo")
    private String ysjinfo;

    @Column(name = "f_datasourcetype")
    private String datasourcetype;

    @Column(name = "f_databasetype")
    private String databasetype;

    @Column(name = "f_elementclassname")
    private String elementclassname;

    @Column(name = "f_databaseattribute")
    private String databaseattribute;

    @Column(name = "f_fields")
    private String fields;

    @Column(name = "f_isysj")
    private String isysj;

    @Column(name = "f_sjtqmodel")
    private String sjtqmodel;

    @Column(name = "f_registertime")
    private Date registertime;

    @Column(name = "f_absoluteimgurl")
    private String absoluteimgurl;

    /**
     * The transient fields from here down are never stored, and they stay null on rows read from
     * the database until set.
     */
    @Transient
    private Integer isCollected;

    @Transient
    private List<DataClassify> children;

    @Transient
    private Integer state;

    @Transient
    private Long count;

    @Transient
    private String bizMapService;

    /**
     * Orders by sort, rows without a sort last.
     */
    @Override
    public int compareTo(DataClassify o) {
        // When either sort is missing, the null side goes after: null vs 3 gives 1, 3 vs null
        // gives -1, and null vs null gives 0.
        if (sort == null || o.sort == null) {
            return sort == null ? (o.sort == null ? 0 : 1) : -1;
        }
        // Ascending numeric order, e.g. 2 vs 7 gives a negative value; two rows with equal sort
        // compare as 0 even when their other fields differ.
        return sort.compareTo(o.sort);
    }
}
