/*
 * Creates, updates, deletes and searches tag entities, and holds the weight counters that
 * DataClassifyHotTagsService adjusts as links are added and removed. Creation rejects a blank name
 * or an existing tag with the same name and type, then stamps the creating user and the time. An
 * update loads the stored row and copies over only a non-blank name and a non-negative weight.
 * Searches pass filter and sort strings to QuerySpecification and QueryParamUtil, and each call
 * runs in a transaction that rolls back on any Exception.
 */
package com.garralin.ns.sys.service.impl.cfg;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.cfg.HotTagsRepository;
import com.garralin.ns.sys.domain.cfg.HotTags;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 热标签服务
 */

@Service
@Transactional(rollbackFor={Exception.class})
public class HotTagsService  {


    @Autowired
    HotTagsRepository hotTagsRepository;

    /**
     * 新增数据标签
     * @param hotTags
     * @param user
     * @return
     * @throws Exception
     */
    public HotTags saveHotTags(HotTags hotTags,SysUser user) throws Exception {
        if (StringUtils.isBlank(hotTags.getName())) {
            throw new Exception("标签名称不能为空，请确认！");
        }
        //名称判重
        String filterParam = "Q_name_S_EQ="
                + hotTags.getName()
                + ";Q_type_N_EQ="
                + hotTags.getType();
        long nameCount = hotTagsRepository.count(new QuerySpecification(filterParam));
        if (nameCount > 0) {
            throw new Exception("同一标签类型下，存在重复标签，请确认！");
        }
        // user must not be null; these stamps overwrite any owner or time the caller set.
        hotTags.setUsrId(user.getId());
        hotTags.setUserName(user.getUsername());
        hotTags.setCreateTime(new Date());
        HotTags rHotTags =hotTagsRepository.save(hotTags);
        return rHotTags;
    }

    /**
     * 根据ID删除数据标签
     * @param id
     * @throws Exception
     */
    public void deleteHotTags(String id) throws Exception {
        if (StringUtils.isBlank(id)) {
            throw new Exception("标签ID不存在，请联系管理员！");
        }
        // Only the tag row is removed here; link rows that point at it remain, and
        // searchDataClassifyHotTagsOne then returns null for them.
        hotTagsRepository.deleteById(id);
    }

    /**
     * 数据标签更新
     * @param hotTags
     * @return
     * @throws Exception
     */
    public HotTags updateHotTags(HotTags hotTags) throws Exception {
        if (StringUtils.isBlank(hotTags.getId())) {
            throw new Exception("标签ID不存在，请联系管理员！");
        }
        HotTags rHotTags = hotTagsRepository.findById(
                hotTags.getId()
        ).orElse(null);
        if (ObjectUtil.isNull(rHotTags)) {
            throw new Exception("标签不存在，请联系管理员！");
        }
        //1.更新名称
        if (StringUtils.isNotBlank(hotTags.getName())){
            rHotTags.setName(hotTags.getName());
        }
        //2.更新权重
        if (ObjectUtil.isNotNull(hotTags.getWeight())&&Convert.toInt(hotTags.getWeight(),0)>=0){
            rHotTags.setWeight(hotTags.getWeight());
        }
        // The loaded entity is saved, not the argument, so any other fields set on the argument
        // are ignored.
        hotTagsRepository.save(rHotTags);
        return rHotTags;
    }

    /**
     * 根据查询条件进行分页查询
     * @param filterParam
     * @param sortParam
     * @param start
     * @param limit
     * @return
     */
    public Page<HotTags> searchHotTagsPage(String filterParam, String sortParam, int start, int limit) {
        // start is a page index for PageRequest.of, not a row offset.
        Page<HotTags> results = hotTagsRepository.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start,limit, QueryParamUtil.parseSortParams(sortParam))
        );
        return  results;
    }



    /**
     * 根据查询条件进行查询
     * @param filterParam
     * @param sortParam
     */
    public List<HotTags> searchHotTagsList(String filterParam,
                                  String sortParam) {
        List<HotTags> hotTagsList = hotTagsRepository.findAll(
                new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam)
        );
        return  hotTagsList;
    }


    /**
     * 根据查询条件进行查询
     * @param filterParam
     * @return
     */
    public HotTags searchHotTagsOne(String filterParam) {
        // This returns null when nothing matches, and Spring Data throws when more than one row
        // matches.
        HotTags hotTags = (HotTags) hotTagsRepository.findOne(
                new QuerySpecification(filterParam)
        ).orElse(null);
        return  hotTags;
    }


    /**
     * 热标签权重累计
     * @param hotTagsIds
     */
    public void addHotTagsWeight (List<String> hotTagsIds){
        // A null or empty list skips the repository, so the repository is never called with an
        // empty id list.
        if (hotTagsIds!=null&&hotTagsIds.size()>0){
            hotTagsRepository.addHotTagsWeight(hotTagsIds);
        }
    }

    /**
     * 热标签权重扣减
     * @param hotTagsIds
     */
    public void deleteHotTagsWeight (List<String> hotTagsIds){
        // The same guard as for adding applies, so a deduction with no ids does nothing.
        if (hotTagsIds!=null&&hotTagsIds.size()>0){
            hotTagsRepository.deleteHotTagsWeight(hotTagsIds);
        }
    }
}
