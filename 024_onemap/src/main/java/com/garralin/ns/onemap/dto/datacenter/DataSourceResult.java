/*
 * Holds the result of listing a data source's tables: the sourceId, a total count and one nested
 * TableInfos record per table.
 */
package com.garralin.ns.onemap.dto.datacenter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DataSourceResult {

	private String sourceId;

	/**
	 * Nothing here keeps total equal to the size of tableInfos, so callers set both.
	 */
	private int total;

	private List<TableInfos> tableInfos;

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	@Builder
	public static class TableInfos {

		private String ename;

		private String comments;

		private String type;

		private String isreg;

		private String itemid;

		private String shapefield;

	}
}
