/*
 * Maps one row of the tb_biz_item_catalog table to a JPA entity whose accessors, equals, hashCode,
 * builder and constructors come from Lombok. Instances order themselves by level and then by sort,
 * so sorting a list of them puts lower levels first and uses sort order within each level.
 */
package com.garralin.ns.onemap.domain.catalognew;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc   数据目录
 */
@Entity
@Table(name = "tb_biz_item_catalog")
@AllArgsConstructor
@NoArgsConstructor
@Data
@NamedQuery(name="DataItemCatalog.findAll", query="SELECT t FROM DataItemCatalog t")
@Builder
public class DataItemCatalog implements Comparable<DataItemCatalog>, Serializable {
	
	@Transient
	private static final long serialVersionUID = 2693182063293768356L;
	
	@Column(name="f_catalogtype")
	private Integer catalogType;
	
	/**
	 * The primary key is a String. When it is left unset, it is filled on persist by the generator
	 * registered as tb_biz_item_catalog_id.
	 */
	@Id
	@Column(name="f_id")
	@GenericGenerator(name="tb_biz_item_catalog_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "tb_biz_item_catalog_id")
	private String id;
	
	@Column(name="f_pid")
	private String pid;
	
	@Column(name="f_logiclayerid")
	private String logicLayerId;
	
	@Column(name="f_name")
	private String name;
	
	@Column(name="f_type")
	private Integer type;
	
	@Column(name="f_level")
	private Integer level;
	
	@Column(name="f_sort")
	private Integer sort;
	
	@Column(name="f_catalogschemeid")
	private String catalogSchemeId;
	
	@Column(name="f_params")
	private String params;
	
	@Column(name="f_version")
	private String version;
	
	@Column(name="f_versions")
	private String versions;
	
	@Column(name="f_imageurl")
	private String imageUrl;
	
	@Column(name="f_key")
	private String key;
	
	@Column(name="f_xmin")
	private Double xmin;
	
	@Column(name="f_xmax")
	private Double xmax;
	
	@Column(name="f_ymin")
	private Double ymin;
	
	@Column(name="f_ymax")
	private Double ymax;
	
	@Column(name="f_autoload")
	private Integer autoLoad;
	
	@Override
	public int compareTo(DataItemCatalog o) {
		int iResult  = 0;
		// Levels are compared only when both are set. If either level is null, the result stays 0
		// and sort decides.
		if(o.level!=null && this.level!=null)
			iResult = this.level.compareTo(o.level);
		// Sort breaks ties: two level-2 entries with sorts 3 and 5 give a negative result. If
		// either sort is also null, 0 is returned.
		if(iResult==0) {
			if(o.sort!=null && this.sort!=null)
				iResult = this.sort.compareTo(o.sort);
		}
		return iResult;
	}
}
