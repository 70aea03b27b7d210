/*
 * Maps a subset of tbsys_user columns; because f_password is not mapped, loading this type never
 * selects it.
 */
package com.garralin.ns.sys.domain.system;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A user as listed by the sign-in service.
 */
@Data
@Entity
@Table(name = "tbsys_user")
public class SimpleUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the id must already be set before any save.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_username")
    private String username;

    @Column(name = "f_alisname")
    private String alisname;

    @Column(name = "f_email")
    private String email;

    @Column(name = "f_tel")
    private String tel;

    @Column(name = "f_xzqdm")
    private String xzqdm;
}
