/*
 * JPA entity for tb_biz_data_service with a name and createTime besides the generated String id.
 * The field is spelled createTime, while several sibling entities use createtime, which matters
 * for JPQL and Spring Data method names.
 */
package com.garralin.ns.onemap.domain.servicecatalog;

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
@Table(name = "tb_biz_data_service")
public class DataService {
    @Id
    @GenericGenerator(name = "tb_biz_data_service_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_data_service_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_createtime")
    private Date createTime;
}
