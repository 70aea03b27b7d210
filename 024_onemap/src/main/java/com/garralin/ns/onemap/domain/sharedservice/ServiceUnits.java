/*
 * JPA entity that ties a map service row in tb_biz_mapservice to the organisation units it belongs
 * to, using the link table tb_biz_unit_service. Loading a service also loads its units right away.
 * Lombok generates the accessors, equals/hashCode, builder and both constructors.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * @description 服务所属组织
 */

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tb_biz_mapservice")
public class ServiceUnits implements Serializable {

    @Transient
    private static final long serialVersionUID = -3449557720539267874L;

    /**
     * The primary key is a string read from f_id.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * Each link row matches its f_svrid to this service's id and its f_unitid to a BizUnit.
     * Because of NotFound IGNORE, a link whose unit row is missing is dropped from the set instead
     * of raising an error.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "tb_biz_unit_service", joinColumns = @JoinColumn(name = "f_svrid"), inverseJoinColumns = @JoinColumn(name = "f_unitid"))
    @NotFound(action = NotFoundAction.IGNORE)
    private Set<BizUnit> units;

}
