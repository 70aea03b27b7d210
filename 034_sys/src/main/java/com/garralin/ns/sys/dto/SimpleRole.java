package com.garralin.ns.sys.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import lombok.Data;

/**
 * A role as the token services hand it out; the 034 entity domain.system.SimpleRole extends it.
 */
@MappedSuperclass
@Data
public class SimpleRole implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_rolename")
    private String rolename;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_state")
    private Integer state;
}
