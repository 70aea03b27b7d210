/*
 * A narrower JPA view of tb_biz_my_data_source that reads only id, dsKey, name and createtime, so
 * listing rows through it does not load connection parameters or credentials. It shares its rows
 * with MyDataSource, and both classes use the same id generator strategy.
 */
package com.garralin.ns.onemap.domain.datacenter;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_my_data_source")
public class SimpleDataSource {
    @Id
    @GenericGenerator(name = "tb_biz_simple_data_source_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_simple_data_source_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_dskey")
    private String dsKey;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_createtime")
    private Date createtime;
}
