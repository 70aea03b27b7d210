/*
 * Keeps each user's favourite functions as one comma-separated id string in a single row per uid.
 * saveCollect appends to it or creates the row, deleteCollect filters an id out of it, and
 * queryList splits it and loads the matching records through IFunctionSysService.
 */
package com.garralin.ns.govt.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.entity.FunctionCollectSys;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.mapper.FunctionCollectSysMapper;
import com.garralin.ns.govt.service.IFunctionCollectSysService;
import com.garralin.ns.govt.service.IFunctionSysService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FunctionCollectSysServiceImpl extends ServiceImpl<FunctionCollectSysMapper, FunctionCollectSys> implements IFunctionCollectSysService {

  /**
   * Used only by queryList to load the function records for the collected ids.
   */
  @Autowired
  private IFunctionSysService functionSysService;

  /**
   * 保存收藏夹
   *
   * @param functions
   */
  @Override
  public void saveCollect(FunctionCollectSys functions) throws Exception {

    if (StringUtils.isBlank(functions.getUid())) {
      throw new Exception("传递的用户id为null!");
    }
    if (StringUtils.isBlank(functions.getFunctions())) {
      throw new Exception("传递的收藏应用id为null");
    }
    LambdaQueryWrapper<FunctionCollectSys> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(FunctionCollectSys::getUid, functions.getUid());
    FunctionCollectSys one = this.getOne(wrapper);
    // An existing row gets the new ids appended, e.g. "a,b" plus "c" gives "a,b,c". Nothing is
    // deduplicated, so collecting "b" again gives "a,b,b".
    if (one != null) {
      String fs = one.getFunctions();
      fs += "," + functions.getFunctions();
      LambdaUpdateWrapper<FunctionCollectSys> updateWrapper = Wrappers.lambdaUpdate();
      updateWrapper.eq(FunctionCollectSys::getUid, functions.getUid())
              .set(FunctionCollectSys::getFunctions, fs);
      this.update(updateWrapper);
      return;
    }
    // First collection for this uid: the passed object is inserted as given.
    this.save(functions);

  }

  /**
   * 根据当前用户id查询收藏应用
   *
   * @param uid
   * @return
   */
  @Override
  public List<FunctionSys> queryList(String uid) throws Exception {
    if (StringUtils.isBlank(uid)) {
      throw new Exception("传递的用户id为null!");
    }
    LambdaQueryWrapper<FunctionCollectSys> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(FunctionCollectSys::getUid, uid);
    FunctionCollectSys one = this.getOne(wrapper);
    // A user with no row is treated as having no favourites, and the method returns null, not an
    // empty list.
    if (one == null) {
      one = new FunctionCollectSys();
      one.setUid(uid);
    }
    String functions = one.getFunctions();
    if (StringUtils.isNotBlank(functions)) {
      String[] split = functions.split(",");
      LambdaQueryWrapper<FunctionSys> wrapperFunction = Wrappers.lambdaQuery();
      // An IN query returns each matching record once even if its id is repeated in the string, in
      // database order.
      wrapperFunction.in(FunctionSys::getId, split);
      List<FunctionSys> list = functionSysService.list(wrapperFunction);
      return list;

    }
    return null;

  }

  /**
   * 删除收藏
   *
   * @param functions
   */
  @Override
  public void deleteCollect(FunctionCollectSys functions) {

    LambdaQueryWrapper<FunctionCollectSys> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(FunctionCollectSys::getUid, functions.getUid());
    // Expects a stored row for this uid; a null result would make the next line throw.
    FunctionCollectSys one = this.getOne(wrapper);
    String fs = one.getFunctions();
    if (StringUtils.isNotBlank(fs)) {
      // Drops every occurrence of the given id, e.g. removing "a" from "a,b,a" leaves "b";
      // removing the last id stores an empty string.
      fs = Arrays.stream(fs.split(","))
              .filter(f -> !f.equals(functions.getFunctions()))
              .collect(Collectors.joining(","));
    }
    LambdaUpdateWrapper<FunctionCollectSys> updateWrapper = Wrappers.lambdaUpdate();
    updateWrapper.eq(FunctionCollectSys::getUid, functions.getUid())
            .set(FunctionCollectSys::getFunctions, fs);
    this.update(updateWrapper);

  }
}
