/*
 * Manages cloud-query plans, the users assigned to them and the items each plan hides. Plans are
 * saved through MyBatis-Plus. Plan users and hidden items live in their own tables and are reached
 * through their mappers using maps keyed by column name, while JdbcTemplate reads the item and
 * user tables directly with bound placeholders. addPlanUser gives a user at most one plan row, and
 * deletePlan refuses while any user is still assigned. getCloudQueryItemTree and getMapItemList
 * build a per-group view of which items a plan hides.
 */
package com.garralin.ns.znts.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.exception.ServiceException;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.znts.mapper.CloudQueryPlanItemMapper;
import com.garralin.ns.znts.mapper.CloudQueryPlanMapper;
import com.garralin.ns.znts.mapper.CloudQueryPlanUserMapper;
import com.garralin.ns.znts.service.CloudQueryPlanService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CloudQueryPlanServiceImpl extends ServiceImpl<CloudQueryPlanMapper, CloudQueryPlan>
        implements CloudQueryPlanService {

    @Resource
    CloudQueryPlanItemMapper cloudQueryPlanItemMapper;
    @Resource
    CloudQueryPlanUserMapper cloudQueryPlanUserMapper;
    @Resource
    private JdbcTemplate jdbcTemplate;

    @Override
    public void saveOrUpdatePlan(CloudQueryPlan cloudQueryPlan) {
        // A blank id means a new plan, which is inserted; any other id updates the existing row
        // with that id.
        if (StringUtils.isBlank(cloudQueryPlan.getId())) {
            this.save(cloudQueryPlan);
        } else {
            this.updateById(cloudQueryPlan);
        }
    }

    @Override
    public List<CloudQueryPlan> queryPlanList() {
        return list();
    }

    @Override
    public void deletePlan(String id) {
        if (StrUtil.isBlank(id)){
            throw new ServiceException("方案id为必传参数");
        }
        // The same column map drives both the user check and the hidden-item deletion, keyed by
        // the plan id column.
        Map<String,Object> map =new HashMap<>();
        map.put("f_plan_id",id);

        List<CloudQueryPlanUser> users = cloudQueryPlanUserMapper.selectByMap(map);
        if(users!=null&&users.size()>0){
           throw new ServiceException("该方案存在用户配置，删除前请先清除用户配置");
        }
        // The plan row is removed before its hidden-item rows, and both deletes run only after the
        // user check passes.
        this.removeById(id);
        cloudQueryPlanItemMapper.deleteByMap(map);
    }

    @Override
    public void editPlanDetail(CloudQueryPlan newPlan) {
        if (StringUtils.isBlank(newPlan.getId())){
            throw new ServiceException("方案id为必传参数");
        }
        if (newPlan.getLimitAreas() ==null){
            throw new ServiceException("可查询面积为必传参数");
        }
        if (newPlan.getLimitTimes() ==null){
            throw new ServiceException("可查询次数为必传参数");
        }
        // Only limitAreas and limitTimes are copied onto the stored plan, so other fields sent in
        // newPlan are not written.
        String planId = newPlan.getId();
        //更新可用面积和次数
        CloudQueryPlan oldPlan = this.getById(planId);
        oldPlan.setLimitAreas(newPlan.getLimitAreas());
        oldPlan.setLimitTimes(newPlan.getLimitTimes());
        this.updateById(oldPlan);

        String hideItemIds = newPlan.getHideItemIds();
        // A null hideItemIds leaves the plan's hidden items unchanged. A blank string clears them
        // all, and any other value replaces the whole set.
        if (hideItemIds == null) {
            return;
        }
        Map<String,Object> map =new HashMap<>();
        map.put("f_plan_id",planId);
        cloudQueryPlanItemMapper.deleteByMap(map);
        if (StringUtils.isBlank(hideItemIds)) {
            return;
        }

        // The -1 limit keeps trailing empty pieces, and one "?" is made per piece so the ids are
        // bound as parameters. Example: "a,b," gives three pieces and "in (?,?,?)".
        String[] hideIdArr = hideItemIds.split(",", -1);
        String filterIds = String.join(",", Collections.nCopies(hideIdArr.length, "?"));
        String sql1 ="select * from tb_cloud_query_item where f_id in ("+ filterIds + ")";
        List<Map<String, Object>> gjHideItemList = jdbcTemplate.queryForList(sql1, (Object[]) hideIdArr);
        String sql2 ="select * from tb_cloud_query_item_sj where f_serviceid in ("+ filterIds + ")";
        // Each id is looked up in both item tables, so an id present in both gives two hidden
        // rows, one of each type.
        List<Map<String, Object>> sjHideItemList = jdbcTemplate.queryForList(sql2, (Object[]) hideIdArr);
        // General items are stored as type 1 with their tag as the group; the next loop stores sj
        // items as type 2 with their grouptype as the group.
        gjHideItemList.forEach(item->{
            CloudQueryPlanItem cloudQueryPlanItem=new CloudQueryPlanItem();
            cloudQueryPlanItem.setItemId(item.get("f_id").toString());
            cloudQueryPlanItem.setItemName(item.get("f_name").toString());
            cloudQueryPlanItem.setItemType(1);
            cloudQueryPlanItem.setItemGroup(item.get("f_tag").toString());
            cloudQueryPlanItem.setPlanId(planId);
            cloudQueryPlanItemMapper.insert(cloudQueryPlanItem);
        });
        sjHideItemList.forEach(item->{
            CloudQueryPlanItem cloudQueryPlanItem=new CloudQueryPlanItem();
            cloudQueryPlanItem.setItemId(item.get("f_serviceid").toString());
            cloudQueryPlanItem.setItemName(item.get("f_servicealias").toString());
            cloudQueryPlanItem.setItemType(2);
            cloudQueryPlanItem.setItemGroup(item.get("f_grouptype").toString());
            cloudQueryPlanItem.setPlanId(planId);
            cloudQueryPlanItemMapper.insert(cloudQueryPlanItem);
        });

    }

    /**
     * Returns one message for each user who already has a plan, or an empty string when every
     * found user was added. Ids with no row in tbsys_user are skipped without a message.
     */
    @Override
    public String addPlanUser(String planId, String ids) {
        if (StrUtil.isBlank(planId)){
            throw new ServiceException("方案id为必传参数");
        }
        if (StrUtil.isBlank(ids)){
            throw new ServiceException("用户id为必传参数");
        }
        // As in editPlanDetail, one bound placeholder is made for each comma-separated id.
        String[] idArr = ids.split(",", -1);
        String filterIds = String.join(",", Collections.nCopies(idArr.length, "?"));
        String sql ="select * from tbsys_user where f_userid in ("+ filterIds + ")";
        List<Map<String, Object>> userList = jdbcTemplate.queryForList(sql, (Object[]) idArr);
        StringBuilder errMsg=new StringBuilder();
        for (int i = 0; i < userList.size(); i++) {
            Map<String, Object> user = userList.get(i);
            String userId = String.valueOf(user.get("f_userid"));
            String rname = user.get("f_rname").toString();
            Map<String,Object> selectMap =new HashMap<>();
            selectMap.put("f_userid",userId);
            List<CloudQueryPlanUser> users = cloudQueryPlanUserMapper.selectByMap(selectMap);
            // Only users with no plan row at all are inserted, under the given plan, starting at
            // zero queries and zero area.
            if(users== null||users.size()==0){
                // Department comes from the user's first organization link. A user with no
                // organization link gets a null department.
                String orgSql = "select f_name from uis_organization where f_id = (select f_organizationid from uis_userorganization where f_userid = ? limit 1)";
                List<String> departments = jdbcTemplate.queryForList(orgSql, String.class, userId);
                String department = departments.isEmpty() ? null : departments.get(0);

                CloudQueryPlanUser cloudQueryPlanUser =new CloudQueryPlanUser();
                cloudQueryPlanUser.setUserId(userId);
                cloudQueryPlanUser.setRname(rname);
                cloudQueryPlanUser.setUserName(user.get("f_username").toString());
                cloudQueryPlanUser.setPhone(user.get("f_phonemobile").toString());
                cloudQueryPlanUser.setDepartment(department);
                cloudQueryPlanUser.setQueryTime(0);
                cloudQueryPlanUser.setQueryArea(0.0);
                cloudQueryPlanUser.setPlanId(planId);
                cloudQueryPlanUserMapper.insert(cloudQueryPlanUser);
            }else{
                // The message names the plan of the user's first existing row, ending with a
                // semicolon so messages can be joined.
                String oldPlanId = users.get(0).getPlanId();
                CloudQueryPlan oldPlan = this.getById(oldPlanId);
                errMsg.append("用户").append(rname).append("已被分配至").append(oldPlan.getName()).append("方案;");
            }
        }
        return errMsg.toString();
    }

    @Override
    public void deletePlanUser(String ids) {
        if (StrUtil.isBlank(ids)){
            throw new ServiceException("用户id为必传参数");
        }
        // Without a limit, trailing empty pieces are dropped. Each user's plan rows are deleted by
        // user id alone, whichever plan they belong to.
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            Map<String,Object> map =new HashMap<>();
            map.put("f_userid",id);
            cloudQueryPlanUserMapper.deleteByMap(map);
        }
    }

    /**
     * page counts from 1 and size must be at least 1; the key is optional.
     */
    @Override
    public IPage<CloudQueryPlanUser> queryPlanUserList(String planId, String key,int page,int size) {
        if (StrUtil.isBlank(planId)){
            throw new ServiceException("方案id为必传参数");
        }
        if (page<1){
            throw new ServiceException("页码参数值异常");
        }
        if (size<1){
            throw new ServiceException("每页显示个数参数值异常");
        }
        // A lambda update wrapper is used here only to hold the query conditions for selectPage.
        LambdaUpdateWrapper<CloudQueryPlanUser> wrapper = Wrappers.lambdaUpdate(CloudQueryPlanUser.class);
        if (!StrUtil.isBlank(key)){
            // The three likes sit inside one and(...) so the plan condition applies to all of
            // them: (username like key or rname like key or phone like key) and plan id = planId.
            wrapper.and(w->w
                    .like(CloudQueryPlanUser::getUserName,key)
                    .or()
                    .like(CloudQueryPlanUser::getRname,key)
                    .or()
                    .like(CloudQueryPlanUser::getPhone,key)
            );
        }
        wrapper.and(w->w.eq(CloudQueryPlanUser::getPlanId,planId));
        IPage<CloudQueryPlanUser> pages = new Page(page,size);
        return cloudQueryPlanUserMapper.selectPage(pages,wrapper);
    }

    /**
     * The result has key "sj" for tb_cloud_query_item_sj and "gj" for tb_cloud_query_item. Each
     * maps a group name to its items, and each item carries name, id, group and a hide flag.
     */
    @Override
    public Map<String, Map<String, List<Map<String, Object>>>> getCloudQueryItemTree(String planId) {
        if (StrUtil.isBlank(planId)){
            throw new ServiceException("方案id为必传参数");
        }
        Map<String,Map<String,List<Map<String, Object>>>> result =new HashMap<>();
        String sjSql ="select f_servicealias as name,f_serviceid as id, f_grouptype as group from tb_cloud_query_item_sj";
        List<Map<String, Object>> sjList = jdbcTemplate.queryForList(sjSql);
        // getMapItemList rereads the plan's hidden rows on each call, so those rows are queried
        // once for sj and again for gj.
        Map<String, List<Map<String, Object>>> sjMap=getMapItemList(planId, sjList);
        result.put("sj",sjMap);
        String gjSql ="select f_name as name,f_id as id, f_tag as group from tb_cloud_query_item";
        List<Map<String, Object>> gjList = jdbcTemplate.queryForList(gjSql);
        Map<String, List<Map<String, Object>>> gjMap=getMapItemList(planId, gjList);
        result.put("gj",gjMap);
        return result;
    }

    @Override
    public CloudQueryPlan queryDefault() {
        // getOne is used for the single plan with this name; when there is none, the result is
        // null.
        return this.getOne(Wrappers.lambdaQuery(CloudQueryPlan.class).eq(CloudQueryPlan::getName, "基础查询"));
    }

    /**
     * Returns true when the plan is missing or has no limit, false when times is null, and
     * otherwise whether limitTimes is at least times. Example: a limit of 10 with times 10 gives
     * true, and with times 11 gives false.
     */
    @Override
    public boolean exceededQueryTimeById(String id,Integer times) {
        CloudQueryPlan cloudQueryPlan = this.getById(id);
        if(cloudQueryPlan!=null && cloudQueryPlan.getLimitTimes()!=null){
            if(times==null){
                return false;
            }else{
                return cloudQueryPlan.getLimitTimes()>=times;
            }
        }
        return true;
    }


    /**
     * Sets hide to true or false on each row by whether its id is among the plan's hidden itemIds
     * of any type, then groups the rows by their group value, keeping list order inside each
     * group. The row maps passed in are changed in place.
     */
    private Map<String, List<Map<String, Object>>> getMapItemList(String planId, List<Map<String, Object>> list) {
        Map<String,Object> selectMap =new HashMap<>();
        selectMap.put("f_plan_id",planId);
        List<CloudQueryPlanItem> hideItemList = cloudQueryPlanItemMapper.selectByMap(selectMap);
        List<String> hideItemids = hideItemList.stream().map(CloudQueryPlanItem::getItemId).collect(Collectors.toList());
        Map<String,List<Map<String, Object>>> map=new HashMap<>();
        list.forEach(item->{
            String id = item.get("id").toString();
            if(hideItemids.contains(id)){
                item.put("hide",true);
            }else {
                item.put("hide",false);
            }
            String group = item.get("group").toString();
            // A fresh list is made for each row and replaced by the stored one when the group
            // already exists; put then stores that same list again.
            List<Map<String, Object>> groupList=new ArrayList<>();
            if(map.containsKey(group)){
                groupList = map.get(group);
            }
            groupList.add(item);
            map.put(group,groupList);
        });
        return map;
    }

}
