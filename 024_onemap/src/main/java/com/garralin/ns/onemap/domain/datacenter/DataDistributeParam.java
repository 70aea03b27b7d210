/*
 * Maps one row of tb_biz_data_distribute_param to a JPA entity that also serves as a JSON payload.
 * It holds per-table parameters tied to a task id: source, fields, filters, layer names and
 * classification, all kept as plain strings.
 */
package com.garralin.ns.onemap.domain.datacenter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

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

/**
 * Null fields are left out of JSON output. Lombok supplies accessors, equals, hashCode, a builder
 * and both constructors.
 */
@Entity
@Table(name = "tb_biz_data_distribute_param")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DataDistributeParam implements Serializable {

	private static final long serialVersionUID = 1105376238154229907L;

	/**
	 * Filled on insert by the named snowflake generator class rather than by the database, and
	 * written to JSON as a string instead of a number.
	 */
	@Id
	@Column(name = "f_id")
	@GenericGenerator(name = "tb_biz_data_distribute_param_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdGenerator")
	@GeneratedValue(generator = "tb_biz_data_distribute_param_id")
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;

	/**
	 * Plain id column with no JPA relationship, so loading this entity never joins a task.
	 */
	@Column(name = "f_taskid")
	private Long taskId;

	@Column(name = "f_tablename")
	private String tableName;

	@Column(name = "f_dsname")
	private String dsname;

	@Column(name = "f_dsid")
	private String dsId;

	/**
	 * Fields and filters are stored as raw text whose format is not checked here.
	 */
	@Column(name = "f_flds")
	private String flds;

	@Column(name = "f_filters")
	private String filters;

	@Column(name = "f_layername")
	private String layername;

	@Column(name = "f_aliasname")
	private String aliasname;

	@Column(name = "f_bigclass")
	private String bigclass;

	@Column(name = "f_smallclass")
	private String smallclass;

	@Column(name = "f_databaseattribute")
	private String databaseattribute;

	@Column(name = "f_databasetype")
	private String databasetype;

	@Column(name = "f_datasourcetype")
	private String datasourcetype;
}
