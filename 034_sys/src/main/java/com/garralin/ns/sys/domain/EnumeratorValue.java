/*
 * Maps a row of tbdm_enumeratorvalue, keyed by its dictionary number and holding name, code
 * length, type, description and key. It has no XML annotations; Lombok supplies accessors and a
 * builder.
 */
package com.garralin.ns.sys.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Builder;
import lombok.Data;

/**
 * @description: 枚举类型值实体
 **/
@Entity
@Table(name = "tbdm_enumeratorvalue")
@Data
@Builder
public class EnumeratorValue  implements Serializable {

    @Transient
    private static final long serialVersionUID = -2900796713057208527L;

    /**
     * No generator is declared, so the caller must set dicno before persisting.
     */
    @Id
    @Column(name = "f_dicno")
    private Long dicno;

    @Column(name = "f_dicname")
    private String dicname;

    @Column(name = "f_diccodelen")
    private Long diccodelen;

    @Column(name = "f_dictype")
    private Long dictype;

    @Column(name = "f_dicdesc")
    private String dicdesc;

    @Column(name = "f_key")
    private String key;

    public EnumeratorValue() {
    }

    public EnumeratorValue(Long dicno, String dicname, Long diccodelen, Long dictype, String dicdesc, String key) {
        this.dicno = dicno;
        this.dicname = dicname;
        this.diccodelen = diccodelen;
        this.dictype = dictype;
        this.dicdesc = dicdesc;
        this.key = key;
    }
}
