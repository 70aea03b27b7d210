/*
 * Maps rows recording that a user collected a data classification, with a type, the user's id and
 * name, and a creation time. The classification is referenced only by a string id, so no relation
 * is loaded or cascaded.
 */
package com.garralin.ns.sys.domain.cfg;

import java.io.Serializable;
import java.util.Date;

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

@Entity
@Table(name = "tb_biz_personcollection")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PersonCollection implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_personcollection_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_personcollection_id")
    private String id;

    /**
     * The mapping adds no relation, so JPA never cascades changes from the classification to these
     * rows.
     */
    @Column(name = "f_dataclassifyid")
    private String dataClassifyId;

    @Column(name = "f_type")
    private Integer type;

    @Column(name = "f_usrid")
    private String usrId;

    @Column(name = "f_username")
    private String userName;

    @Column(name = "f_createtime")
    private Date createTime;
}
