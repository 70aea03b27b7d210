/*
 * Mapped superclass that declares the tbsys_user columns. SysUser inherits them into its entity
 * table, while the class itself also travels as a plain serialisable user object. roles is
 * transient, so only the subclass decides how roles are persisted.
 */
package com.garralin.ns.sys.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The user as the token services hand it out; the 034 entity domain.system.SysUser extends it.
 */
@MappedSuperclass
@Data
@NoArgsConstructor
@SuperBuilder
public class SysUserDTO implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared for this id; AuthorityServiceImpl.AddUser assigns a snowflake
     * string when the id is blank.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_username")
    private String username;

    @Column(name = "f_alisname")
    private String alisname;

    @Column(name = "f_tel")
    private String tel;

    @Column(name = "f_worktel")
    private String workTel;

    @Column(name = "f_email")
    private String email;

    /**
     * Changed on its own by AuthorityServiceImpl.ModifyUserXzqdm through sysUserDao.updateXzqdm.
     */
    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_deptid")
    private String deptId;

    @Column(name = "f_deptname")
    private String deptName;

    /**
     * userLevel and sex are Integer, so null is possible when the column is null.
     */
    @Column(name = "f_userlevel")
    private Integer userLevel;

    @Column(name = "f_imgid")
    private String imgId;

    @Column(name = "f_sex")
    private Integer sex;

    /**
     * Mapped as java.util.Date without a temporal annotation.
     */
    @Column(name = "f_createtime")
    private Date createTime;

    /**
     * Roles of the user; SysUser narrows them to its role entities.
     */
    @Transient
    private Set<? extends SimpleRole> roles;
}
