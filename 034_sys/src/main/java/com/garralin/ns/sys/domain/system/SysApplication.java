/*
 * Maps one row of tbsys_application to a JPA entity holding an application's username, callback
 * URL, ca_sn, app id and secret, plus its roles loaded through a join table. Lombok generates
 * accessors, equals/hashCode/toString, both constructors and a builder.
 */
package com.garralin.ns.sys.domain.system;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tbsys_application")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SysApplication implements Serializable {

    @Transient
    private static final long serialVersionUID = 3845616165240515090L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_application_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_application_id")
    private String id;

    @Column(name = "f_username")
    private String username;

    @Column(name = "f_callbackurl")
    private String callbackUrl;

    @Column(name = "f_ca_sn")
    private String ca_sn;

    /**
     * Roles load eagerly with each application, and persisting an application also persists new
     * roles in its set. Join-table role ids with no matching role row are skipped rather than
     * failing the load.
     */
    @ManyToMany(cascade = {CascadeType.PERSIST}, fetch = FetchType.EAGER)
    @JoinTable(name = "tbsys_application_role", joinColumns = @JoinColumn(name = "f_applicationid", insertable = false, updatable = false)
            , inverseJoinColumns = @JoinColumn(name = "f_roleid", insertable = false, updatable = false))
    @NotFound(action = NotFoundAction.IGNORE)
    private Set<SimpleRole> roles;

    @XmlElement
    @Column(name = "f_appid")
    private String appId;

    /**
     * Left out of Jackson JSON output but still stored in its column.
     */
    @JsonIgnore
    @Column(name = "f_appsecret")
    private String appSecret;
}
