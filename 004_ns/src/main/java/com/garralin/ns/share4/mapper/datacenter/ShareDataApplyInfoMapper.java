package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;

/**
 * <p>
 * 申请单_数据申请信息 Mapper 接口
 * </p>
 *
 */
public interface ShareDataApplyInfoMapper extends BaseMapper<ShareDataApplyInfo> {

}
