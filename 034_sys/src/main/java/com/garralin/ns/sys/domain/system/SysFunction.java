/*
 * Maps function rows with a key, name, type string and integer sort; the rows are flat, with no
 * relations.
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
@Table(name = "tbsys_function")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SysFunction implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_function_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_function_id")
    private String id;

    /**
     * Stored as f_key; this mapping does not enforce uniqueness of the key.
     */
    @Column(name = "f_key")
    private String key;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_type")
    private String type;

    @Column(name = "f_sort")
    private Integer sort;
}
