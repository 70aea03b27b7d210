package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveInfoExpand;
import com.garralin.ns.business.mapper.ApproveInfoExpandMapper;
import com.garralin.ns.business.service.matter.ApproveInfoExpandService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 事项扩展信息 服务实现类
 * </p>
 */
@Service
public class ApproveInfoExpandServiceImpl extends ServiceImpl<ApproveInfoExpandMapper, ApproveInfoExpand> implements ApproveInfoExpandService {


}
