/*
 * Maps role rows holding a name, level, state and creation time, and eagerly loads each role's
 * menus through the tbsys_menu_role link table, so every role read also fetches its menus. The
 * join columns are marked neither insertable nor updatable. Link rows whose menu is missing are
 * skipped instead of raising an error. Lombok's equals and hashCode include the menu set, so they
 * touch every loaded menu.
 */
package com.garralin.ns.sys.domain.system;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The same tbsys_role table is also mapped by the SimpleRole entity, so one row can load as either
 * type.
 */
@Entity
@Table(name = "tbsys_role")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SysRole implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_role_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_role_id")
    private String id;

    @Column(name = "f_rolename")
    private String rolename;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_state")
    private Integer state;

    @Column(name = "f_createtime")
    private Date createTime;

    /**
     * The user id and child flag of an organization node read from the AWS platform.
     */
    @Transient
    private String userId;

    /**
     * Held as a String and never persisted, so, like userId, it stays null on rows read from
     * tbsys_role.
     */
    @Transient
    private String hasChildren;

    /**
     * Menus granted to the role, read through the menu-role link rows.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "tbsys_menu_role", joinColumns = @JoinColumn(name = "f_roleid", insertable = false, updatable = false)
            , inverseJoinColumns = @JoinColumn(name = "f_menuid", insertable = false, updatable = false))
    @NotFound(action = NotFoundAction.IGNORE)
    private Set<SysMenu> menus;
}
