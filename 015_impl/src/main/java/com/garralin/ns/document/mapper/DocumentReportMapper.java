/*
 * MyBatis-Plus mapper giving generic CRUD on DocumentReport rows.
 */
package com.garralin.ns.document.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.document.domain.DocumentReport;

public interface DocumentReportMapper extends BaseMapper<DocumentReport> {
}
