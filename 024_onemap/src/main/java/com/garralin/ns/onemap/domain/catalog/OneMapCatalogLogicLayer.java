/*
 * JPA entity for one row of tb_biz_catalog_logiclayer, holding a logic layer's name, extent,
 * display options, metadata and update time. Lombok generates the accessors, builder and both
 * constructors, and the named query findAll loads every row.
 */
package com.garralin.ns.onemap.domain.catalog;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

/**
 * 逻辑层表
 */
@Entity
@Table(name="tb_biz_catalog_logiclayer")
@NamedQuery(name="OneMapCatalogLogicLayer.findAll", query="SELECT t FROM OneMapCatalogLogicLayer t")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OneMapCatalogLogicLayer implements Serializable {
	/**
	 * Version stamp for Java serialization; being static, it is never mapped as a column.
	 */
	@Transient
	private static final long serialVersionUID = -4719773785536405396L;
	
	/**
	 * The string key is filled on insert by the generator declared here, and the generator name
	 * must match the one in GeneratedValue.
	 */
	@Id
	@Column(name="f_id")
	@GenericGenerator(name = "tb_biz_catalog_logiclayer_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "tb_biz_catalog_logiclayer_id")
	private String id; //主键id
	@Column(name="f_name")
	private String name; //名称
	@Column(name="f_autoload")
	private Integer autoLoad; //是否自动加载
	@Column(name="f_legend")
	private String legend; //图示
	@Column(name="f_userid")
	private Long userid; //创建用户id
	/**
	 * Together, xmin, xmax, ymin and ymax give the layer's extent; as Double wrappers each may be
	 * null.
	 */
	@Column(name="f_xmin")
	private Double xmin; //xmin
	@Column(name="f_xmax")
	private Double xmax; //xmax
	@Column(name="f_ymin")
	private Double ymin; //ymin
	@Column(name="f_ymax")
	private Double ymax; //ymax
	@Column(name="f_meta")
	private String meta; //元数据
	@Column(name="f_sttype")
	private String stType; //时态类型
	@Column(name="f_desc")
	private String desc; //描述
	@Column(name="f_showlabel")
	private Integer showLabel; //展示标签
	@Column(name="f_zttype")
	private String ztType; //专题类型
	@Column(name="f_yzfx")
	private String yzfx;
	@Column(name="f_tjfx")
	private String tjfx;
	@Column(name="f_years")
	private String years; //年限
	@Column(name="f_version")
	private String version; //版本
	@Column(name="f_opacity")
	private Integer opacity = 0; //透明度
	@Column(name="f_onlinequery")
	private String onlineQuery; //在线检索
	@Column(name="f_glcxfa")
	private String glcxfa;
	@Column(name="f_lshs")
	private String lshs; //历史回溯
	/**
	 * Stored in f_description, a separate column from desc in f_desc.
	 */
	@Column(name="f_description")
	private String description;
	/**
	 * Both fastjson and Jackson write this as "yyyy-MM-dd HH:mm:ss". Only Jackson pins the zone to
	 * GMT+8, so the two outputs can differ.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name="f_updatetime")
	private Date updateTime; // 更新时间
	
}
