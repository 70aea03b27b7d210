/*
 * Manages query plans, the per-plan hidden item rows (keyed by f_plan_id) and the user-to-plan
 * assignment rows (keyed by f_userid), all through MyBatis-Plus mappers, with JdbcTemplate reading
 * the two item tables directly. Editing a plan replaces its hidden item rows, and the item tree
 * reads those same rows to flag each item as hidden. A user's plan comes from their assignment
 * row, then from a ZNTS power grant found through the access_token header, and finally from the
 * plan named "基础查询". A plan can only be deleted once it has no user assignments.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.mapper.CloudQueryPlanItemMapper;
import com.garralin.ns.smart.znts.mapper.CloudQueryPlanMapper;
import com.garralin.ns.smart.znts.mapper.CloudQueryPlanUserMapper;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.enums.SysPowerEnum;
import com.garralin.ns.sys.exception.ServiceException;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.SysPowerService;
import com.garralin.ns.sys.support.ServletUtils;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class CloudQueryPlanServiceImpl extends ServiceImpl<CloudQueryPlanMapper, CloudQueryPlan>
        implements CloudQueryPlanService {
    @Resource
    private ITokenService tokenService;
    @Resource
    CloudQueryPlanItemMapper cloudQueryPlanItemMapper;
    @Resource
    CloudQueryPlanUserMapper cloudQueryPlanUserMapper;
    @Resource
    private JdbcTemplate jdbcTemplate;

    @Resource
    private IDTSPService dtspService;

    @Autowired
    UserClient userClient;
    @Autowired
    private SysPowerService sysPowerService;
    @Autowired
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    /**
     * Rejects a plan whose name and group match another row, then inserts or updates it depending
     * on whether an id is present. For an existing plan the ne(id) clause leaves its own row out
     * of the check, so saving plan 5 under its current name "A" in group "g" finds no clash.
     */
    @Override
    public String saveOrUpdatePlan(CloudQueryPlan cloudQueryPlan) {
        LambdaQueryWrapper<CloudQueryPlan> wrapper = Wrappers.lambdaQuery();
        if (StringUtils.isNotBlank(cloudQueryPlan.getId())) {
            wrapper.ne(CloudQueryPlan::getId, cloudQueryPlan.getId());
        }
        wrapper.eq(CloudQueryPlan::getName, cloudQueryPlan.getName())
                .eq(CloudQueryPlan::getGroup, cloudQueryPlan.getGroup());
        CloudQueryPlan one = this.getOne(wrapper);
        if (one != null) {
            throw new ServiceException("同名方案已存在！");
        }
        if (StringUtils.isBlank(cloudQueryPlan.getId())) {
            this.save(cloudQueryPlan);
        } else {
            this.updateById(cloudQueryPlan);
        }
        return cloudQueryPlan.getId();
    }

    @Override
    public List<CloudQueryPlan> queryPlanList() {
        // Loads every plan and sorts the list by name in memory rather than in SQL.
        return this.list().stream().sorted(Comparator.comparing(CloudQueryPlan::getName)).collect(Collectors.toList());
    }

    /**
     * Deletion is refused while any user is assigned to the plan. The same f_plan_id map then
     * drives both the user check and the removal of the plan's item rows.
     */
    @Override
    public void deletePlan(String id) {
        if (StrUtil.isBlank(id)) {
            throw new ServiceException("方案id为必传参数");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("f_plan_id", id);
        List<CloudQueryPlanUser> users = cloudQueryPlanUserMapper.selectByMap(map);
        if (users != null && users.size() > 0) {
            throw new ServiceException("该方案存在用户配置，删除前请先清除用户配置");
        }
        this.removeById(id);
        cloudQueryPlanItemMapper.deleteByMap(map);
    }

    /**
     * Only limitAreas and limitTimes are copied from newPlan onto the stored plan, so its other
     * fields cannot be changed here.
     */
    @Override
    public void editPlanDetail(CloudQueryPlan newPlan) {
        if (StringUtils.isBlank(newPlan.getId())) {
            throw new ServiceException("方案id为必传参数");
        }
        String planId = newPlan.getId();
        // 修改方案的限制范围、限制次数
        CloudQueryPlan oldPlan = this.getById(planId);
        oldPlan.setLimitAreas(newPlan.getLimitAreas());
        oldPlan.setLimitTimes(newPlan.getLimitTimes());
        this.updateById(oldPlan);

        String hideItemIds = newPlan.getHideItemIds();
        Map<String, Object> map = new HashMap<>();
        map.put("f_plan_id", planId);
        // 移除旧的隐藏项数据
        cloudQueryPlanItemMapper.deleteByMap(map);
        if (StringUtils.isBlank(hideItemIds)) {
            return;
        }
        // The -1 limit keeps trailing empty strings, so "a,b," gives three ids and the placeholder
        // string "?,?,?"; one "?" is built per id and the array is bound positionally.
        String[] filterIds = hideItemIds.split(",", -1);
        String placeholders = String.join(",", Collections.nCopies(filterIds.length, "?"));
        // The same ids are looked up in both tables: by f_id in tb_cloud_query_item and by
        // f_serviceid in tb_cloud_query_item_sj. An id that is in neither table adds no row.
        String sql1 = "select * from tb_cloud_query_item where f_id in (" + placeholders + ")";
        List<Map<String, Object>> gjHideItemList = jdbcTemplate.queryForList(sql1, (Object[]) filterIds);
        String sql2 = "select * from tb_cloud_query_item_sj where f_serviceid in (" + placeholders + ")";
        List<Map<String, Object>> sjHideItemList = jdbcTemplate.queryForList(sql2, (Object[]) filterIds);

        // Items from tb_cloud_query_item are stored as type 1 and grouped by f_tag; the rows from
        // the _sj table below are type 2 and grouped by f_grouptype.
        gjHideItemList.forEach(item -> {
            CloudQueryPlanItem cloudQueryPlanItem = new CloudQueryPlanItem();
            cloudQueryPlanItem.setItemId(item.get("f_id").toString());
            cloudQueryPlanItem.setItemName(item.get("f_name").toString());
            cloudQueryPlanItem.setItemType(1);
            cloudQueryPlanItem.setItemGroup(item.get("f_tag").toString());
            cloudQueryPlanItem.setPlanId(planId);
            cloudQueryPlanItemMapper.insert(cloudQueryPlanItem);
        });
        sjHideItemList.forEach(item -> {
            CloudQueryPlanItem cloudQueryPlanItem = new CloudQueryPlanItem();
            cloudQueryPlanItem.setItemId(item.get("f_serviceid").toString());
            cloudQueryPlanItem.setItemName(item.get("f_servicealias").toString());
            cloudQueryPlanItem.setItemType(2);
            cloudQueryPlanItem.setItemGroup(item.get("f_grouptype").toString());
            cloudQueryPlanItem.setPlanId(planId);
            cloudQueryPlanItemMapper.insert(cloudQueryPlanItem);
        });
    }

    /**
     * Asks the user client for the users matching the filter "id_IN_" followed by the raw ids
     * string. Each returned user who has no assignment row gets one for this plan, with the query
     * count and area set to zero. Returns the skipped users as messages, or an empty string when
     * everyone was added.
     */
    @Override
    public String addPlanUser(String token, String planId, String ids) {
        if (StrUtil.isBlank(planId)) {
            throw new ServiceException("方案id为必传参数");
        }
        if (StrUtil.isBlank(ids)) {
            throw new ServiceException("用户id为必传参数");
        }
        String filterParam = "id_IN_" + ids;
        List<RpcSysUser> queryResults = userClient.getUserList(filterParam);

        StringBuilder errMsg = new StringBuilder();
        for (int i = 0; i < queryResults.size(); i++) {
            RpcSysUser userObj = queryResults.get(i);

            SysUserDTO simpleUser = new SysUserDTO();
            simpleUser.setId(userObj.getId());
            simpleUser.setAlisname(userObj.getAname());
            simpleUser.setEmail(userObj.getEmail());
            simpleUser.setTel(userObj.getTel());
            simpleUser.setUsername(userObj.getName());
            String userId = userObj.getId();
            String rname = userObj.getAname();
            Map<String, Object> selectMap = new HashMap<>();
            selectMap.put("f_userid", userId);
            // The lookup is by user id alone, so a user already assigned to any plan, this one
            // included, is skipped and never reassigned. Through this method each user stays in at
            // most one plan.
            List<CloudQueryPlanUser> users = cloudQueryPlanUserMapper.selectByMap(selectMap);

            if (users == null || users.size() == 0) {
                CloudQueryPlanUser cloudQueryPlanUser = new CloudQueryPlanUser();
                cloudQueryPlanUser.setUserId(userId);
                cloudQueryPlanUser.setRname(rname);

                cloudQueryPlanUser.setUserName(userObj.getName());
                cloudQueryPlanUser.setPhone(userObj.getTel());
                cloudQueryPlanUser.setQueryTime(0);
                cloudQueryPlanUser.setQueryArea(0.0);
                cloudQueryPlanUser.setPlanId(planId);
                cloudQueryPlanUserMapper.insert(cloudQueryPlanUser);
            } else {
                // The first existing row names the plan shown in the message; "未知" appears when
                // that plan no longer exists.
                String oldPlanId = users.get(0).getPlanId();
                CloudQueryPlan oldPlan = this.getById(oldPlanId);
                errMsg.append("用户")
                        .append(rname)
                        .append("已被分配至")
                        .append(oldPlan != null ? oldPlan.getName() : "未知")
                        .append("方案;");
            }
        }
        return errMsg.toString();
    }

    /**
     * Deletes every assignment row of each listed user, whatever plan it belongs to.
     */
    @Override
    public void deletePlanUser(String ids) {
        if (StrUtil.isBlank(ids)) {
            throw new ServiceException("用户id为必传参数");
        }
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("f_userid", id);
            cloudQueryPlanUserMapper.deleteByMap(map);
        }
    }

    /**
     * Page numbers start at 1, and both page and size must be at least 1.
     */
    @Override
    public IPage<CloudQueryPlanUser> queryPlanUserList(String planId, String key, int page, int size) {
        if (StrUtil.isBlank(planId)) {
            throw new ServiceException("方案id为必传参数");
        }
        if (page < 1) {
            throw new ServiceException("页码参数值异常");
        }
        if (size < 1) {
            throw new ServiceException("每页显示个数参数值异常");
        }
        LambdaUpdateWrapper<CloudQueryPlanUser> wrapper = Wrappers.lambdaUpdate(CloudQueryPlanUser.class);
        if (!StrUtil.isBlank(key)) {
            // Wrapping the three likes in and(...) keeps the OR inside brackets, so key "13" gives
            // (user_name like %13% or rname like %13% or phone like %13%) and plan_id = ?, without
            // matching users from other plans.
            wrapper.and(w -> {
                w.like(CloudQueryPlanUser::getUserName, key).or()
                        .like(CloudQueryPlanUser::getRname, key).or()
                        .like(CloudQueryPlanUser::getPhone, key);
            });
        }
        wrapper.eq(CloudQueryPlanUser::getPlanId, planId);
        IPage<CloudQueryPlanUser> pages = new Page<>(page, size);
        return cloudQueryPlanUserMapper.selectPage(pages, wrapper);
    }

    /**
     * Returns the map {"sj": groups, "gj": groups}, where each group name maps to its items and
     * each item carries a hide flag. The _sj items are limited to the plan's dtspId, while every
     * row of tb_cloud_query_item is listed.
     */
    @Override
    public Map<String, Map<String, List<Map<String, Object>>>> getCloudQueryItemTree(String planId) {
        if (StrUtil.isBlank(planId)) {
            throw new ServiceException("方案id为必传参数");
        }
        CloudQueryPlan plan = this.getById(planId);
        Map<String, Map<String, List<Map<String, Object>>>> result = new HashMap<>();

        // The columns are aliased to name, id, group and datatime so that getMapItemList can read
        // both tables with the same keys.
        String sjSql = "select f_servicealias as name,f_serviceid as id, f_grouptype as group,f_versions as datatime from tb_cloud_query_item_sj where f_dtspid = ? ";
        List<Map<String, Object>> sjList = jdbcTemplate.queryForList(sjSql, plan.getDtspId());
        Map<String, List<Map<String, Object>>> sjMap = this.getMapItemList(planId, sjList);
        result.put("sj", sjMap);

        String gjSql = "select f_name as name,f_id as id, f_tag as group,f_time as datatime from tb_cloud_query_item";
        List<Map<String, Object>> gjList = jdbcTemplate.queryForList(gjSql);
        Map<String, List<Map<String, Object>>> gjMap = this.getMapItemList(planId, gjList);
        result.put("gj", new TreeMap<String, List<Map<String, Object>>>(gjMap));
        return result;
    }

    @Override
    public CloudQueryPlan queryDefault() {
        return this.getOne(Wrappers.lambdaQuery(CloudQueryPlan.class).eq(CloudQueryPlan::getName, "基础查询"));
    }

    /**
     * Reads the access_token header and fetches that user's ZNTS powers for their role ids (as
     * strings) and user id. Returns the first mandateId, or null when the header is empty or no
     * power is found. Any failure during the lookup is rethrown as a RuntimeException.
     */
    @Override
    public String getPlanIdByToken() {
        String token = ServletUtils.getHeaderValues("access_token");
        if (StringUtils.isNotEmpty(token)) {
            SysUserDTO sysUser = null;
            try {
                sysUser = tokenService.querySysUserByToken(token);
                List<SysPower> lshs = sysPowerService.selectByToken(SysPowerEnum.ZNTS.value,
                    sysUser.getRoles().stream().map(SimpleRole::getId).map(String::valueOf).collect(Collectors.toList()), sysUser.getId());
                List<String> lhsIds = lshs.stream().map(SysPower::getMandateId).collect(Collectors.toList());
                if (lhsIds.size() <= 0) {
                    return null;
                }
                return lhsIds.get(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Returns true when the plan is missing or has no limitTimes, false when times is null, and
     * otherwise whether limitTimes >= times. For example, a limit of 10 gives true for times 10
     * and false for times 11.
     */
    @Override
    public boolean exceededQueryTimeById(String id, Integer times) {
        CloudQueryPlan cloudQueryPlan = getById(id);
        if (cloudQueryPlan != null && cloudQueryPlan.getLimitTimes() != null) {
            if (times == null) {
                return false;
            }
            return cloudQueryPlan.getLimitTimes() >= times;
        } else {
            return true;
        }
    }

    @Override
    public List getDtspList() {
        return dtspService.findList();
    }

    /**
     * A blank userId falls back to the current user from the token service. The plan is then
     * resolved by the assignment row first, then the token's power grant, then the plan named
     * "基础查询".
     */
    @Override
    public CloudQueryPlan getByUserId(String userId) throws Exception {
        if (StringUtils.isBlank(userId)) {
            userId = tokenService.queryCurrentSysUserId();
        }
        CloudQueryPlanUser planUser = cloudQueryPlanUserMapper.selectByUserId(userId);
        String planId;
        if (planUser == null) {
            // 如果用户不存在查询权限是否存在
            planId = getPlanIdByToken();
            // 如果权限都不存在则使用基础查询方案
            if (StringUtils.isBlank(planId)) {
                return lambdaQuery().eq(CloudQueryPlan::getName, "基础查询").one();
            }
        } else {
            planId = planUser.getPlanId();
        }
        return this.getById(planId);
    }

    /**
     * Copies a plan and its item rows under a new unique name and returns the new plan's id.
     */
    @Override
    public String copyScheme(String id) {
        CloudQueryPlan cloudQueryPlan = this.getById(id);
        Assert.notNull(cloudQueryPlan, "方案不存在！");
        String name = cloudQueryPlan.getName() + "-副本";
        int index = 0;
        // Names are tried in the order "X-副本", "X-副本(1)", "X-副本(2)" and so on until queryByName
        // finds no row with that name.
        while (this.getBaseMapper().queryByName(name) != null) {
            index++;
            name = String.format("%s-副本(%d)", cloudQueryPlan.getName(), index);
        }
        // Clearing the id makes saveOrUpdate insert a new row, and the same entity object then
        // carries the id that the copied items point to.
        cloudQueryPlan.setId(null);
        cloudQueryPlan.setName(name);
        this.saveOrUpdate(cloudQueryPlan);
        //  复制 方案-数据项 绑定关系
        List<CloudQueryPlanItem> items = cloudQueryPlanItemService.queryByPlanId(id);
        // The item ids are cleared so the batch inserts new rows for the copy, while the source
        // plan's items keep their own rows.
        items.forEach(item -> {
            item.setId(null);
            item.setPlanId(cloudQueryPlan.getId());
        });
        cloudQueryPlanItemService.saveOrUpdateBatch(items);
        return cloudQueryPlan.getId();
    }

    /**
     * Loads the plan's item ids once and flags each row hide=true when its id is among them. Rows
     * are bucketed by their group value, and the result is returned as a TreeMap so that groups
     * are ordered by key.
     */
    private Map<String, List<Map<String, Object>>> getMapItemList(String planId, List<Map<String, Object>> list) {
        Map<String, Object> selectMap = new HashMap<>();
        selectMap.put("f_plan_id", planId);
        List<CloudQueryPlanItem> hideItemList = cloudQueryPlanItemMapper.selectByMap(selectMap);
        List<String> hideItemids = hideItemList.stream().map(CloudQueryPlanItem::getItemId).collect(Collectors.toList());

        Map<String, List<Map<String, Object>>> map = new HashMap<>();
        list.forEach(item -> {
            String id = item.get("id").toString();
            if (hideItemids.contains(id)) {
                item.put("hide", true);
            } else {
                item.put("hide", false);
            }

            String group = item.get("group").toString();
            List<Map<String, Object>> groupList = new ArrayList<>();
            if (map.containsKey(group)) {
                groupList = map.get(group);
            }
            groupList.add(item);
            // The bucket is re-sorted by name after every add, so each list ends up in name order;
            // for example, names "c" then "b" in one group give ["b","c"].
            groupList = groupList.stream().sorted(Comparator.comparing(a -> a.get("name").toString())).collect(Collectors.toList());

            map.put(group, groupList);
        });
        return new TreeMap<>(map);
    }
}
