/*
 * MyBatis-Plus mapper giving generic CRUD on FileServer rows.
 */
package com.garralin.ns.document.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.document.domain.FileServer;

public interface DocumentFileServerMapper extends BaseMapper<FileServer> {
}
