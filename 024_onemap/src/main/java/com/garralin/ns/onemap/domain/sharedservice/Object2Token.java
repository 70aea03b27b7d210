/*
 * JPA entity for table tb_biz_object_token that ties a token string to a related record id, a
 * relation type and a user id. Lombok generates the accessors, equals/hashCode, both constructors
 * and a builder, so a row can be built field by field or through the builder.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_object_token")
public class Object2Token implements Serializable {

    private static final long serialVersionUID = -9103798970607771374L;

    /**
     * Hibernate fills this id on persist through the named generator strategy, so callers need not
     * set it.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(
            name = "tb_biz_object_token_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator"
    )
    @GeneratedValue(generator = "tb_biz_object_token_id")
    private String id;

    //关联id
    @Column(name = "f_relid")
    private String relId;

    //token
    @Column(name = "f_token")
    private String token;

    @Column(name = "f_userid")
    private Long userId;

    @Column(name = "f_reltype")
    private Integer relType;
}
