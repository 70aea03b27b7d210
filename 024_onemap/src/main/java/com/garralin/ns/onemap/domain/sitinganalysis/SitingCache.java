/*
 * JPA entity for tb_biz_siting_cache that stores one table name per string id, with Lombok
 * supplying accessors, constructors and a builder.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "tb_biz_siting_cache")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SitingCache implements Serializable {

    @Transient
    private static final long serialVersionUID = -8405245458946649359L;

    /**
     * Primary key with no generation strategy declared, so the caller must assign it before
     * saving.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_tablename")
    private String tablename;
}
