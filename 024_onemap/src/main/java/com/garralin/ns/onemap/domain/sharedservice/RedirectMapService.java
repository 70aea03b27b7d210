/*
 * JPA entity for table tb_biz_mapservice that holds a service URL and a numeric service type under
 * a string key.
 */
package com.garralin.ns.onemap.domain.sharedservice;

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
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_mapservice")
public class RedirectMapService implements Serializable {
    @Transient
    private static final long serialVersionUID = -405197440845894783L;

    /**
     * No generator is declared, so the caller must set this id before the row is saved.
     */
    @Id
    @Column(name="f_id")
    private String id;

    @Column(name = "f_url")
    private String url;

    @Column(name = "f_servicetype")
    private Integer servicetype;

}
