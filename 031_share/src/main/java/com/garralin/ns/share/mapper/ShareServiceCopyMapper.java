/*
 * Offers only the inherited BaseMapper CRUD for ShareServiceCopy, with no custom statements.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.ShareServiceCopy;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ShareServiceCopyMapper extends BaseMapper<ShareServiceCopy> {
}
