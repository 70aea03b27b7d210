/*
 * JPA entity for tb_biz_data_distribute_setting holding options such as range, format, extent and
 * field choices for each id. Its Long id has no generator, so callers must set it before
 * persisting, and Hibernate rejects a null assigned id on save.
 */
package com.garralin.ns.onemap.domain.datacenter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_data_distribute_setting")
public class DataDistributeSetting {
    @Id
    @Column(name = "f_id")
    private Long id;
    @Column(name = "f_range")
    private String range;
    @Column(name = "f_ogtype")
    private Integer ogType;
    @Column(name = "f_format")
    private String format;
    @Column(name = "f_xzqgroupid")
    private String xzqGroupId;
    @Column(name = "f_extent")
    private String extent;
    @Column(name = "f_clip")
    private Integer clip;
    @Column(name = "f_useogfld")
    private Integer useOgfld;
    @Column(name = "f_ogfld")
    private String ogFld;
    @Column(name = "f_kjgltype")
    private Integer kjgltype;
}
