/*
 * Persists law and regulation records through MyBatis-Plus, inheriting its generic CRUD methods
 * and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.LawInfo;
import com.garralin.ns.business.mapper.LawInfoMapper;
import com.garralin.ns.business.service.matter.LawInfoService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 法律法规信息 服务实现类
 * </p>
 */
@Service
public class LawInfoServiceImpl extends ServiceImpl<LawInfoMapper, LawInfo> implements LawInfoService {


    /**
     * Inserts one law row; any Exception thrown during the save rolls the transaction back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addLawInfo(LawInfo bean) {
        save(bean);
    }
}
