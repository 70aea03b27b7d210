/*
 * JPA entity for the tbsys_user table that reuses every column mapped in SysUserDTO, adds the
 * mobile column and loads the user's roles through the tbsys_user_role link table. The getRoles
 * and setRoles overrides redirect the DTO's roles property onto the mapped sysRoles field. Code
 * that only knows SysUserDTO therefore reads and writes the persisted role set.
 */
package com.garralin.ns.sys.domain.system;

import com.garralin.ns.sys.dto.SysUserDTO;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Entity
@Table(name = "tbsys_user")
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class SysUser extends SysUserDTO {

    @Column(name = "f_mobile")
    private String mobile;

    /**
     * The join columns are neither insertable nor updatable, so saving a SysUser never writes link
     * rows; those come from SysUser2Role rows. Link rows that point at a missing role are skipped
     * instead of failing the load.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "tbsys_user_role", joinColumns = @JoinColumn(name = "f_userid", insertable = false, updatable = false)
            , inverseJoinColumns = @JoinColumn(name = "f_roleid", insertable = false, updatable = false))
    @NotFound(action = NotFoundAction.IGNORE)
    @Getter(lombok.AccessLevel.NONE)
    @Setter(lombok.AccessLevel.NONE)
    private Set<SimpleRole> sysRoles;

    @Override
    @SuppressWarnings("unchecked")
    public Set<SimpleRole> getRoles() {
        // When sysRoles is null, this falls back to the DTO's own roles field, which a builder can
        // fill without calling setRoles.
        return sysRoles != null ? sysRoles : (Set<SimpleRole>) super.getRoles();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setRoles(Set<? extends com.garralin.ns.sys.dto.SimpleRole> roles) {
        // Stores into sysRoles, not the inherited field, through an unchecked cast of the set.
        this.sysRoles = (Set<SimpleRole>) roles;
    }
}
