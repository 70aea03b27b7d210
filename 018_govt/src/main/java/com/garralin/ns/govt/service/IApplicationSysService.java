/*
 * Service contract for application records: validated save-or-update, delete by id, a paged query
 * driven by a params string, and a list of help applications as view objects. Validation failures
 * surface as plain Exception.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.ApplicationSys;
import com.garralin.ns.govt.vo.ApplicationSysVO;

import java.util.List;

public interface IApplicationSysService extends IService<ApplicationSys> {

  // 新增或保存
  public void saveOrUp(ApplicationSys applicationSys) throws Exception;

  void deleteApplication(String id) throws Exception;

  public IPage<ApplicationSys> queryApplication(String params, Integer page, Integer size)throws Exception;

  public List<ApplicationSysVO> listHelpApplication();

}
