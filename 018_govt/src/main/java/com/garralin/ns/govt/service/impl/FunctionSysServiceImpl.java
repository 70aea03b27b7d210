/*
 * Stores and queries FunctionSys rows, which are grouped by appId and parent pid and ordered by a
 * sort value within each group, using MyBatis-Plus. saveOrUp checks name uniqueness before it
 * inserts or updates, and upSort swaps sort values between neighbouring siblings. queryFunctionSys
 * limits a page to the ids that the caller's roles grant, found through tokenService and
 * functionRoleSysService, and, when a uid is given, also to the ids in that uid's collection row.
 * queryTree loads top-level rows and then getTree fills in their children recursively, running one
 * query per node.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.entity.FunctionCollectSys;
import com.garralin.ns.govt.entity.FunctionRole;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.mapper.FunctionSysMapper;
import com.garralin.ns.govt.service.IFunctionCollectSysService;
import com.garralin.ns.govt.service.IFunctionRoleSysService;
import com.garralin.ns.govt.service.IFunctionSysService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FunctionSysServiceImpl extends ServiceImpl<FunctionSysMapper, FunctionSys> implements IFunctionSysService {


   @Autowired
   private FunctionSysMapper functionSysMapper;

   /**
    * Injected as a lazy proxy, so the collection service bean is resolved on its first call rather
    * than when this bean is built.
    */
   @Autowired
   @Lazy
   private IFunctionCollectSysService functionCollectSysService;

   @Autowired
   private IFunctionRoleSysService functionRoleSysService;

   @Autowired
   private ITokenService tokenService;

   @Transactional(rollbackFor = Exception.class)
   @Override
   public void saveOrUp(FunctionSys functionSys) throws Exception{
      // A pid of "1" marks a top-level row; queryTree starts its tree from pid 1.
      if(StrUtil.isEmpty(functionSys.getPid())){
         //传递pid为空，则默认为1
         functionSys.setPid("1");
      }
      //判断名称是否为空
      if(StrUtil.isEmpty(functionSys.getName())){
         throw new Exception("系统名称为空！");
      }
      // Names must be unique within the same pid and appId; on update the row's own id is excluded
      // so that saving it unchanged does not clash with itself.
      if (StrUtil.isNotEmpty(functionSys.getId())){
            LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
            wrapper.ne(FunctionSys::getId,functionSys.getId());
            wrapper.eq(FunctionSys::getPid,functionSys.getPid());
            wrapper.eq(FunctionSys::getAppId,functionSys.getAppId());
            wrapper.eq(FunctionSys::getName,functionSys.getName());
            FunctionSys one = getOne(wrapper);
            if(one!=null){
               throw new Exception("系统名称【"+one.getName()+"】已存在！");
            }
            this.updateById(functionSys);
         }else {
            LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(FunctionSys::getPid,functionSys.getPid())
                    .eq(FunctionSys::getAppId,functionSys.getAppId())
                    .eq(FunctionSys::getName,functionSys.getName());
            FunctionSys one = getOne(wrapper);
            if(one!=null){
               throw new Exception("系统名称【"+one.getName()+"】已存在！");
            }
            // The new row goes at the end of its sibling group: its sort becomes the sibling
            // count, so with existing sorts 0, 1 and 2 it gets 3; with no siblings, any sort value
            // passed in is kept.
            LambdaQueryWrapper<FunctionSys> wrappers = Wrappers.lambdaQuery();
            wrappers.eq(FunctionSys::getAppId,functionSys.getAppId())
                    .eq(FunctionSys::getPid,functionSys.getPid());
            List<FunctionSys> list = this.list(wrappers);
            if(list.size()>0){
               functionSys.setSort(list.size());
            }
            this.save(functionSys);
         }
   }

   @Override
   public void deleteFunctionSys(String id, Integer sort, String pid) throws Exception{
         // An empty id is rejected before any query is run; otherwise only the row with this exact
         // id is deleted.
         if(StrUtil.isEmpty(id)){
            throw new Exception("传递的id为空！");
         }
      LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(FunctionSys::getId,id);
      functionSysMapper.delete(wrapper);
   }

   @Override
   public IPage<FunctionSys> queryFunctionSys(String params, Integer page, Integer size, String uid, String userId, String token) throws Exception {
      // With neither params nor page, this returns the first page at the Page default size,
      // ordered by sort, with no role or uid filtering.
      if(StrUtil.isEmpty(params) && page==null){
         Page<FunctionSys> pages = new Page<>();
         LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
         wrapper.orderByAsc(FunctionSys::getSort);
         return this.page(pages,wrapper);
      }
      MyBatisQueryMapperUtil<FunctionSys> qmu = new MyBatisQueryMapperUtil<>();
      QueryWrapper<FunctionSys> queryWrapper = qmu.queryMapper(params, FunctionSys.class);
      // If either page or size is missing, the default Page is used instead of the requested
      // window.
      Page<FunctionSys> pages = (page==null||size==null) ? new Page<>() : new Page<>(page,size);
      // Role ids are resolved before the uid check, so the role filter applies to both later
      // branches.
      String roleIds = getRole(userId,token);
      // Matching is by exact id against the comma-separated id list. Filtering runs in the
      // query, so paging and total count only permitted rows.
      if(StrUtil.isNotEmpty(roleIds)){
         queryWrapper.in("f_id", Arrays.asList(roleIds.split(",")));
      }
      // With no uid, the result is the role-filtered page only.
      if(StrUtil.isEmpty(uid)){
         return this.page(pages,queryWrapper);
      }
      // The collection row's functions value is a comma-separated id list; its IN condition is
      // ANDed with the role IN, so for roles a,b,c and collected b,d only b is returned.
      FunctionCollectSys collect = functionCollectSysService.getOne(new QueryWrapper<FunctionCollectSys>().eq("f_uid", uid));
      String idInfo="";
      if(collect!=null){
          idInfo = collect.getFunctions();
      }
      // Without a collection row for the uid, idInfo stays empty and no record is returned.
      queryWrapper.in("f_id", Arrays.asList(StrUtil.nullToEmpty(idInfo).split(",")));
      return this.page(pages, queryWrapper);
   }

   @Override
   public IPage<FunctionSys> queryTree(String params, Integer page, Integer size) throws Exception{
      MyBatisQueryMapperUtil<FunctionSys> qmu = new MyBatisQueryMapperUtil<>();
      // Fixed filters come first, restricting the query to top-level (pid 1) rows with state 1,
      // and the caller's params follow.
      params="pid_EQ_1;state_EQ_1;"+params;
      QueryWrapper<FunctionSys> queryWrapper = qmu.queryMapper(params, FunctionSys.class);
      Page<FunctionSys> pages = (page==null||size==null) ? new Page<>() : new Page<>(page,size);
      queryWrapper.orderByAsc("f_sort","f_appid");
      Page<FunctionSys> infos = this.page(pages,queryWrapper);
      List<FunctionSys> records = infos.getRecords();
      // Children are attached to the page's own records, so total and paging count top-level rows
      // only.
      pages.setRecords(getTree(records));
      return pages;
   }

   /**
    * Flag 1 swaps with the nearest sibling that has a larger sort, and flag 2 with the nearest
    * that has a smaller one; any other flag changes nothing.
    */
   @Transactional(rollbackFor = Exception.class)
   @Override
   public void upSort(String appId, String id, String pid, Integer sort, Integer flag) throws Exception{
      LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
      switch (flag){
         case 1:
            wrapper.gt(FunctionSys::getSort,sort)
                    .eq(FunctionSys::getAppId,appId)
                    .eq(FunctionSys::getPid,pid)
                    .orderByAsc(FunctionSys::getSort);
            // With sibling sorts 0, 1 and 2, moving the row at 1 with flag 1 picks the row at 2;
            // the moved row gets 2 and that neighbour gets 1. At either end no neighbour is found
            // and nothing is updated.
            List<FunctionSys> list = this.list(wrapper);
            if(list.size()>0){
               FunctionSys functionSys = list.get(0);
               Integer sortUp = functionSys.getSort();
               //交换位置
               this.update(new UpdateWrapper<FunctionSys>().eq("f_id",id).set("f_sort",sortUp));
               this.update(new UpdateWrapper<FunctionSys>().eq("f_id",functionSys.getId()).set("f_sort",sort));
            }
            break;
         case 2:
            wrapper.lt(FunctionSys::getSort,sort)
                    .eq(FunctionSys::getAppId,appId)
                    .eq(FunctionSys::getPid,pid)
                    .orderByDesc(FunctionSys::getSort);
            List<FunctionSys> lists = this.list(wrapper);
            if(lists.size()>0){
               FunctionSys functionSys = lists.get(0);
               Integer sortUp = functionSys.getSort();
               //交换位置
               this.update(new UpdateWrapper<FunctionSys>().eq("f_id",id).set("f_sort",sortUp));
               this.update(new UpdateWrapper<FunctionSys>().eq("f_id",functionSys.getId()).set("f_sort",sort));
            }
            break;
         default:
            break;
      }
   }

   @Override
   public List<String> queryIds() {
      LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
      wrapper.select(FunctionSys::getId);
      // Only the id column is selected, and the first column of each result row is turned into a
      // string.
      List<String> ids = this.listObjs(wrapper, a -> String.valueOf(a.toString()));
      return ids;
   }

   @Override
   public void deleteByappId(String appId) {
      // Removes every row under the appId, whatever its pid.
      LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(FunctionSys::getAppId,appId);
      functionSysMapper.delete(wrapper);
   }


   /**
    * Mutates the given records in place, adding children with state 1 in sort order, and recurses
    * until a node has no such children.
    */
   private List<FunctionSys> getTree(List<FunctionSys> records) {
      for (FunctionSys record : records) {
         LambdaQueryWrapper<FunctionSys> wrapper = Wrappers.lambdaQuery();
         String pid = record.getId();
         wrapper.eq(FunctionSys::getPid,pid)
                 .eq(FunctionSys::getState,1)
                 .orderByAsc(FunctionSys::getSort);
         List<FunctionSys> list = this.list(wrapper);
         if(list.size()>0){
            record.setChildren(getTree(list));
         }
      }
      return records;
   }

   /**
    * Returns an empty string when the user has no roles or no FunctionRole row matches;
    * queryFunctionSys then adds no role filter at all.
    */
   private String getRole(String userId, String token) throws Exception {
      String rids = "";
      //通过用户信息获取角色id
      SysUserDTO sysUserDTO = tokenService.querySysUserByUserId(token,userId);
      List<String> roleIds = sysUserDTO.getRoles().stream().map(f -> f.getId()).collect(Collectors.toList());
      if (roleIds.isEmpty()){
         return rids;
      }
      //通过角色id获取系统权限
      LambdaQueryWrapper<FunctionRole> wrapper = Wrappers.lambdaQuery();
      wrapper.in(FunctionRole::getRoleId,roleIds);
      List<FunctionRole> list = functionRoleSysService.list(wrapper);
      if (list.size()==0){
         return rids;
      }
      // Each FunctionRole's functions string is concatenated; for "a,b" and "b,c" this gives
      // "a,b,b,c", which becomes "a,b,c" after duplicates are removed. A single row is returned
      // exactly as stored.
      rids = list.get(0).getFunctions();
      if(list.size()>1){
         for (FunctionRole role : list.subList(1, list.size())) {
            rids+=","+role.getFunctions();
         }
         // Joined with commas; callers split it and match ids exactly.
         List<String> split = Arrays.asList(rids.split(","));
         split =split.stream().distinct().collect(Collectors.toList());
         rids= StrUtil.join(",",split);
      }
      return rids;
   }

}
