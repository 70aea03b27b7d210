/*
 * Maintains application records and keeps the function records linked to them by app id in step.
 * saveOrUp rejects empty or duplicate names and app ids and gives new records a sort value. It
 * rewrites linked functions when an app id changes, and only then saves. deleteApplication removes
 * the record, then its functions by app id. queryApplication pages either everything by sort or a
 * filter built from a params string.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.entity.ApplicationSys;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.mapper.ApplicationSysMapper;
import com.garralin.ns.govt.service.IApplicationSysService;
import com.garralin.ns.govt.service.IFunctionSysService;
import com.garralin.ns.govt.vo.ApplicationSysVO;
import com.garralin.ns.sys.constants.CommonConstants;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApplicationSysServiceImpl extends ServiceImpl<ApplicationSysMapper, ApplicationSys> implements IApplicationSysService {

  /**
   * Used to rewrite function app ids in existsAppId and to delete functions in deleteApplication.
   */
  @Autowired
  IFunctionSysService functionSysService;
  @Autowired
  ApplicationSysMapper applicationSysMapper;

  @Override
  public void saveOrUp(ApplicationSys applicationSys) throws Exception {
    if (StrUtil.isEmpty(applicationSys.getName())){
      throw new Exception("应用名称为空！");
    }
    LambdaQueryWrapper<ApplicationSys> wrapper = Wrappers.lambdaQuery();
    // On update the record itself is excluded, so resaving it with its own unchanged name is not
    // reported as a duplicate; on insert every row is checked.
    if (StrUtil.isNotEmpty(applicationSys.getId())){
      wrapper.ne(ApplicationSys::getId,applicationSys.getId());
    }
    wrapper.eq(ApplicationSys::getName,applicationSys.getName());
    // selectOne expects at most one match; the uniqueness enforced here keeps it that way for
    // names.
    ApplicationSys one = applicationSysMapper.selectOne(wrapper);
    if (one!=null){
      throw new Exception("应用名称【"+one.getName()+"】已存在！");
    }

    // The name is checked before the app id, so a record duplicating both reports only the name.
    if (StrUtil.isEmpty(applicationSys.getAppId())){
      throw new Exception("应用唯一标识为空！");
    }
    LambdaQueryWrapper<ApplicationSys> wrapper1 = Wrappers.lambdaQuery();
    if (StrUtil.isNotEmpty(applicationSys.getId())){
      wrapper1.ne(ApplicationSys::getId,applicationSys.getId());
    }
    wrapper1.eq(ApplicationSys::getAppId,applicationSys.getAppId());
    ApplicationSys one1 = applicationSysMapper.selectOne(wrapper1);
    if (one1!=null){
      throw new Exception("应用标识【"+one1.getAppId()+"】已存在！");
    }
    // A new record's sort is the current row count: with 5 applications it gets 5, with none it
    // gets 0. queryApplication's default listing sorts descending, so it appears first.
    if (StrUtil.isEmpty(applicationSys.getId())){
      long count = this.count();
      applicationSys.setSort((int)count);
    }
    // Must run before the save, because it reads the stored app id, which the save would
    // overwrite.
    existsAppId(applicationSys);
    boolean flag=this.saveOrUpdate(applicationSys);
    if (!flag){
      throw new Exception("保存失败！！！");
    }
  }

  /**
   *
   * 根据ID判断新增还是更新 若为更新 查看appid是否变更 若变更 同时更新功能表中的appid
   *
   * @param applicationSys
   */
  public void existsAppId(ApplicationSys applicationSys){
    // Only updates need this: it loads the stored row by id. If the app id differs, it moves every
    // function row still carrying the old app id to the new one.
    if (StrUtil.isNotEmpty(applicationSys.getId())){
      LambdaQueryWrapper<ApplicationSys> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(ApplicationSys::getId,applicationSys.getId());
      ApplicationSys one = this.getOne(wrapper);
      // The incoming app id is non-null here when called from saveOrUp, which rejects an empty one
      // first.
      if (one!=null && !applicationSys.getAppId().equals(one.getAppId())){
        LambdaUpdateWrapper<FunctionSys> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.eq(FunctionSys::getAppId,one.getAppId())
                .set(FunctionSys::getAppId,applicationSys.getAppId());
        functionSysService.update(updateWrapper);
      }
    }
  }

  @Override
  public void deleteApplication(String id) throws Exception {
    if (StrUtil.isEmpty(id)){
      throw new Exception("传递的【id】为空！");
    }
    LambdaQueryWrapper<ApplicationSys> wrapper =Wrappers.lambdaQuery();
    wrapper.eq(ApplicationSys::getId,id);
    // Loaded first so an unknown id raises an error instead of silently deleting nothing, and so
    // its app id is at hand for the cascade.
    ApplicationSys application = this.getOne(wrapper);
    if (application==null){
      throw new Exception("应用【"+id+"】不存在！");
    }
    applicationSysMapper.delete(wrapper);
    //删除应用 同时要删除该应用下的功能
    functionSysService.deleteByappId(application.getAppId()) ;
  }

  /**
   * 查询系统应用
   *
   * @param params
   * @return
   */
  @Override
  public IPage<ApplicationSys> queryApplication(String params, Integer page, Integer size) throws Exception {
    // With no params and no page, returns MyBatis-Plus's default page (page 1, 10 rows), newest
    // sort first.
    if ( StrUtil.isEmpty(params)&&page==null ) {
      Page<ApplicationSys> pages =new Page();
      LambdaQueryWrapper<ApplicationSys> wrapper = Wrappers.lambdaQuery();
      wrapper.orderByDesc(ApplicationSys::getSort);
      return this.page(pages,wrapper);
    }
    MyBatisQueryMapperUtil<ApplicationSys> qmu = new MyBatisQueryMapperUtil();
    QueryWrapper queryWrapper = qmu.queryMapper(params, ApplicationSys.class);
    // If params are empty but a page is given, this branch still runs; a missing page or size
    // falls back to the default page.
    Page<ApplicationSys> apps = (page==null||size==null) ? new Page() : new Page(page, size);
    return this.page(apps, queryWrapper);
  }

  @Override
  public List<ApplicationSysVO> listHelpApplication() {
    // Passes CommonConstants.SUCCESS as the hideHelp argument of the mapper query.
    return baseMapper.queryHelpList(CommonConstants.SUCCESS);
  }
}
