package com.garralin.ns.rule.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Business;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 业务表 服务类
 * </p>
 */
public interface BusinessService extends IService<Business> {



    /**
     * 添加业务
     * @param business 实体对象
     * @param sysUserDto   系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void addBusiness(Business business, SysUserDto sysUserDto) throws Exception;

    /**
     * 更新业务
     * @param business  实体对象
     * @param sysUserDto  系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void updateBusiness(Business business, SysUserDto sysUserDto) throws Exception;

    /**
     * 删除业务
     * @param id  实体对象Id
     * @param sysUserDto  系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void deleteBusiness(String id, SysUserDto sysUserDto) throws Exception;

    /**
     * 分页获取业务列表
     * @param business   查询对象&分页对象
     * @return
     */
    IPage<Business> getBusinessPage(Business business);

    /**
     * 业务统计
     * @return
     */
    List<Business> countGroupBusinessStatic();
}
