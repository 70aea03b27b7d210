/*
 * MyBatis-Plus mapper giving generic CRUD on DocumentReportThumnail thumbnail rows.
 */
package com.garralin.ns.document.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.document.domain.DocumentReportThumnail;

public interface DocumentReportThumnailMapper extends BaseMapper<DocumentReportThumnail> {
}
