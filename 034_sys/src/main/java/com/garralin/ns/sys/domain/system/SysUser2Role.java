/*
 * JPA entity for one row of tbsys_user_role, linking a user id to a role id. AuthorityServiceImpl
 * creates these rows in modifyUserRole and deletes them by user or role id. SysUser's role set is
 * read through the same table.
 */
package com.garralin.ns.sys.domain.system;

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

@Entity
@Table(name = "tbsys_user_role")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SysUser2Role implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_user_role_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_user_role_id")
    private String id;

    @Column(name = "f_userid")
    private String userId;

    @Column(name = "f_roleid")
    private String roleId;
}
