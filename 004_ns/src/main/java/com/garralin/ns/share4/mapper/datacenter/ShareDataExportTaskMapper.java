package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;

/**
 * <p>
 * 星地数据管理_数据导出服务任务表 Mapper 接口
 * </p>
 *
 */
public interface ShareDataExportTaskMapper extends BaseMapper<ZyfxDataExportTask> {

}
