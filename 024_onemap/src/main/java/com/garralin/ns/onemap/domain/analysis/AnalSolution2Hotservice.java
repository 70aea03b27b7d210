/*
 * JPA entity for table tb_biz_analysis_hotservice, linking a service id and service type to an
 * analysis id. It also loads the matching AnalysisCatalog through the same f_analysisid column.
 * Only the plain analysisid field writes that column; the association is read-only.
 */
package com.garralin.ns.onemap.domain.analysis;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "tb_biz_analysis_hotservice")
@Entity
public class AnalSolution2Hotservice implements Serializable {

    @Transient
    private static final long serialVersionUID = 7632356360282525090L;

    @OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
    @JoinColumn(name = "f_analysisid", referencedColumnName = "f_id", insertable = false, updatable = false)
    @NotFound(action = NotFoundAction.IGNORE)
    private AnalysisCatalog analysisCatalog;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_analysis_hotservice_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysis_hotservice_id")
    private String id;

    @Column(name = "f_serviceid")
    private String serviceid;

    @Column(name = "f_servicetype")
    private String servicetype;

    /**
     * This is the field that actually stores the link, so set this, not analysisCatalog, to change
     * which catalog a row points to.
     */
    @Column(name = "f_analysisid")
    private String analysisid;


}
