/*
 * Maps enumerator value rows, each with a numeric id, the dicno it belongs to, a code and a
 * display name.
 */
package com.garralin.ns.sys.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 枚举字典的值项（dicno 对应 EnumeratorValue）
 */
@Entity
@Table(name = "tbdm_enumeratordomain")
@Data
public class EnumeratorDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the id must be set before saving.
     */
    @Id
    @Column(name = "f_id")
    private Long id;

    @Column(name = "f_dicno")
    private Long dicno;

    @Column(name = "f_code")
    private String code;

    @Column(name = "f_name")
    private String name;
}
