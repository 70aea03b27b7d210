package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingFactorBookmark;

/**
 * <p>
 * 分析图层书签表 Mapper 接口
 * </p>
 */
public interface SitingFactorBookmarkMapper extends BaseMapper<SitingFactorBookmark> {

}
