/*
 * Stores, per role, a comma-separated string of function ids. It reads one role's row, merges
 * several roles' ids into one string, and upserts a role's row.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.entity.FunctionRole;
import com.garralin.ns.govt.mapper.FunctionRoleSysMappler;
import com.garralin.ns.govt.service.IFunctionRoleSysService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class FunctionRoleSysServiceImpl extends ServiceImpl<FunctionRoleSysMappler, FunctionRole> implements IFunctionRoleSysService {


  /**
   * 根据角色id查询功能应用
   *
   * @param roleId
   * @return
   */
  @Override
  public FunctionRole queryList(String roleId) {

    LambdaQueryWrapper<FunctionRole> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(FunctionRole::getRoleId,roleId);
    // getOne expects one row per role id; more than one match makes it fail.
    return this.getOne(wrapper);

  }

  @Override
  public String queryByRoles(List<String> roleId) throws Exception {
    List<String> fids =new ArrayList<>();
    // Returns early because an IN condition over an empty list has no valid SQL form.
    if (roleId.isEmpty()) {
      return "";
    }
    LambdaQueryWrapper<FunctionRole> wrapper = Wrappers.lambdaQuery();
    wrapper.in(FunctionRole::getRoleId,roleId);
    List<FunctionRole> list = this.list(wrapper);
    for (FunctionRole l : list) {
      String functions = l.getFunctions();
      if (functions == null) {
        continue;
      }
      fids.addAll(Arrays.asList(functions.split(",")));
    }
    // Merges every role's ids, skipping roles with none, and keeps first-seen order. For example,
    // "a,b" and "b,c" give "a,b,c".
    fids = fids.stream().distinct().collect(Collectors.toList());
    return StrUtil.join(",",fids);
  }

  /**
   *保存或更新
   *
   * @param functionRole
   */
  @Override
  public void saveOrUp(FunctionRole functionRole) throws Exception {

    if (StrUtil.isEmpty(functionRole.getRoleId())){
      throw new Exception("传递的角色ID为null");
    }
    LambdaUpdateWrapper<FunctionRole> wrapper = Wrappers.lambdaUpdate();
    wrapper.eq(FunctionRole::getRoleId,functionRole.getRoleId())
            .set(FunctionRole::getFunctions,functionRole.getFunctions());
    // The update-by-role-id returns false when no row matched, so the record is inserted instead,
    // giving an upsert keyed on role id.
    boolean update = this.update(wrapper);
    if (!update){
      this.save(functionRole);
    }
  }
}
