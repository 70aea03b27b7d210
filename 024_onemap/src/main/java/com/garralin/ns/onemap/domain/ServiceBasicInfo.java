/*
 * JPA entity for one row of tb_biz_service_basic_info: a service type, name, URL and an extent
 * given by minimum and maximum x and y. The id comes from the database identity column, so it
 * stays null until the entity is persisted.
 */
package com.garralin.ns.onemap.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_service_basic_info")
public class ServiceBasicInfo {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "f_id")
    private Long id;
    @Column(name = "f_svrtype")
    private Integer svrType;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_xmin")
    private Double xmin;
    @Column(name = "f_ymin")
    private Double ymin;
    @Column(name = "f_xmax")
    private Double xmax;
    @Column(name = "f_ymax")
    private Double ymax;
}
