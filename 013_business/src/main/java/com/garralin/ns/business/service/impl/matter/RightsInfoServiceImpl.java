package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.RightsInfo;
import com.garralin.ns.business.mapper.RightsInfoMapper;
import com.garralin.ns.business.service.matter.RightsInfoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 事项权力信息 服务实现类
 * </p>
 */
@Service
public class RightsInfoServiceImpl extends ServiceImpl<RightsInfoMapper, RightsInfo> implements RightsInfoService {


}
