/*
 * Maps scene rows, each owned by a user id and holding a name and a content string. Only the
 * no-argument constructor and Lombok accessors exist, so callers build scenes with setters.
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

import lombok.Data;

/**
 * 场景
 */
@Entity
@Table(name = "tbsys_scene")
@Data
public class SysScene implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_scene_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_scene_id")
    private String id;

    /**
     * Plain string, not a relation to the user row, so JPA loads no user with a scene.
     */
    @Column(name = "f_userid")
    private String userId;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_content")
    private String content;
}
