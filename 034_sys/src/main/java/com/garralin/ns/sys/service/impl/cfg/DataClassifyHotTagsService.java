/*
 * Manages the link rows that attach tags to a data classification and keeps each tag's weight in
 * step with those links. Saving links writes one row per tag id and then asks HotTagsService to
 * raise those tags' weights; each delete path asks it to lower the weight of the removed link's
 * tag. The search methods filter link rows with a QuerySpecification and turn the matching tag ids
 * into HotTags entities with a single IN query in getHotTagsListByIds, so callers receive tags
 * rather than link rows. Each public call runs in one transaction that rolls back on any
 * Exception.
 */
package com.garralin.ns.sys.service.impl.cfg;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.cfg.DataClassifyHotTagsRepository;
import com.garralin.ns.sys.dao.cfg.HotTagsRepository;
import com.garralin.ns.sys.domain.cfg.DataClassifyHotTags;
import com.garralin.ns.sys.domain.cfg.HotTags;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据与标签服务
 */
@Service
@Transactional(rollbackFor={Exception.class})
public class DataClassifyHotTagsService {

    @Autowired
    DataClassifyHotTagsRepository dataClassifyHotTagsRepository;

    @Autowired
    HotTagsRepository hotTagsRepository;

    @Autowired
    HotTagsService hotTagsService;

    /**
     * 新增挂接标签并累计权重
     * @param dataClassifyId
     * @param hotTagsIds
     * @param user
     * @throws Exception
     */
    public void saveDataClassifyHotTags(String dataClassifyId,List<String> hotTagsIds,SysUser user) throws Exception {
        // An empty hotTagsIds list passes this check, so nothing is saved, and addHotTagsWeight
        // then does nothing because it skips empty lists.
        if (StringUtils.isBlank(dataClassifyId)||ObjectUtil.isNull(hotTagsIds)){
            throw new Exception("数据或标签不存在，请确认！");
        }else {
            // No existence check is made, so every id in the list, repeats included, yields a new
            // link row.
            for (String id:hotTagsIds) {
                DataClassifyHotTags dataClassifyHotTags = new DataClassifyHotTags();
                dataClassifyHotTags.setDataClassifyId(dataClassifyId);
                dataClassifyHotTags.setHotTagsId(id);
                // user must not be null; a null user fails here after validation, and the rollback
                // then undoes the rows already saved in this call.
                dataClassifyHotTags.setUsrId(user.getId());
                dataClassifyHotTags.setUserName(user.getUsername());
                dataClassifyHotTags.setCreateTime(new Date());
                dataClassifyHotTagsRepository.save(dataClassifyHotTags);
            }
        }
        // The weight update runs after all rows are saved and in the same transaction, so if it
        // fails the new links are rolled back too.
        hotTagsService.addHotTagsWeight(hotTagsIds);
    }

    /**
     * 删除数据中的热标签关联关系ID
     * @param id
     * @throws Exception
     */
    public void deleteDataClassifyHotTags(String id) throws Exception {
        if (StringUtils.isBlank(id)) {
            throw new Exception("标签ID不存在，请联系管理员！");
        }
        // This removes the link row and deducts its tag's weight once, like
        // deleteDataClassifyHotTagsByIds.
        DataClassifyHotTags dataClassifyHotTags = dataClassifyHotTagsRepository.findById(id).orElse(null);
        dataClassifyHotTagsRepository.deleteById(id);
        // If the lookup found no row, no weight is deducted.
        if (ObjectUtil.isNotNull(dataClassifyHotTags)) {
            List<String> hotTagsIdList = new ArrayList<>();
            hotTagsIdList.add(dataClassifyHotTags.getHotTagsId());
            hotTagsService.deleteHotTagsWeight(hotTagsIdList);
        }
    }

    /**
     * 删除数据中的热标签关联关系
     * @param dataClassifyId
     * @param hotTagsId
     * @throws Exception
     */
    public void deleteDataClassifyHotTagsByIds(String dataClassifyId,String hotTagsId) throws Exception {
        if (StringUtils.isBlank(dataClassifyId)||StringUtils.isBlank(hotTagsId)) {
            throw new Exception("标签ID或数据ID不存在，请联系管理员！");
        }
        // The deduction below is not tied to how many rows this call removed, so it runs once for
        // hotTagsId even when no row matched.
        dataClassifyHotTagsRepository.deleteDataClassifyHotTagsByIds(dataClassifyId,hotTagsId);
        List<String> hotTagsIdList = new ArrayList<>();
        hotTagsIdList.add(hotTagsId);
        hotTagsService.deleteHotTagsWeight(hotTagsIdList);
    }


    /**
     * 根据查询条件进行分页查询
     * @param filterParam
     * @param sortParam
     * @param start
     * @param limit
     * @return
     */
    public Map<String, Object> searchDataClassifyHotTagsPage(String filterParam,
                                                    String sortParam, int start,
                                                    int limit) {
        Map<String, Object> map=new HashMap<>();

        // start is passed to PageRequest.of as a page index, not a row offset: start=2 and
        // limit=10 read link rows 20 to 29.
        Page<DataClassifyHotTags> results = dataClassifyHotTagsRepository.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start,limit, QueryParamUtil.parseSortParams(sortParam))
        );
        List<DataClassifyHotTags> dataClassifyHotTagsList = results.getContent();
        if (dataClassifyHotTagsList!=null&&dataClassifyHotTagsList.size()>0){
            // total counts matching link rows while rows holds tags, so the two can differ: a page
            // whose links point to tags A, A and B yields rows [A, B].
            map.put("total", results.getTotalElements());
            // sortParam orders only the link rows; the IN lookup has no sort, so the order of the
            // returned tags is not tied to it.
            List<HotTags> hotTagsList = getHotTagsListByIds(dataClassifyHotTagsList);
            map.put("rows", hotTagsList);
        }else {
            // A page past the end also lands here and still reports the real total.
            map.put("total", results.getTotalElements());
            map.put("rows", new ArrayList<>());
        }

        return map;
    }


    /**
     * 根据查询条件进行查询
     * @param filterParam
     * @param sortParam
     */
    public List<HotTags> searchDataClassifyHotTagsList(String filterParam,
                                                String sortParam) {
        // This is the unpaged form of the search above, with the same conversion from link rows to
        // tags.
        List<DataClassifyHotTags> dataClassifyHotTagsList = dataClassifyHotTagsRepository.findAll(
                new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam)
        );
        if (dataClassifyHotTagsList!=null&&dataClassifyHotTagsList.size()>0){
            List<HotTags> hotTagsList = getHotTagsListByIds(dataClassifyHotTagsList);
            return  hotTagsList;
        }
        return  new ArrayList<>();
    }

    /**
     * 根据查询条件查询标签对象
     * @param filterParam
     * @return
     */
    public HotTags searchDataClassifyHotTagsOne(String filterParam) {
        // If the filter matches more than one link row, Spring Data's findOne throws instead of
        // picking one.
        DataClassifyHotTags dataClassifyHotTags = (DataClassifyHotTags) dataClassifyHotTagsRepository.findOne(
                new QuerySpecification(filterParam)
        ).orElse(null);
        if (ObjectUtil.isNull(dataClassifyHotTags)){
            // When no link matches, an empty HotTags is returned, but a link whose tag row is gone
            // yields null from the lookup below, so callers must handle both cases.
            return new HotTags();
        }
        String hotTagsId = dataClassifyHotTags.getHotTagsId();
        HotTags hotTags = hotTagsRepository.findById(hotTagsId).orElse(null);
        return hotTags;
    }

    /**
     * 根据数据和标签关联关系，获取标签ID，ID列表为空，则列表为空
     * @param dataClassifyHotTags
     * @return
     */
    public List<HotTags> getHotTagsListByIds( List<DataClassifyHotTags> dataClassifyHotTags){
        if (dataClassifyHotTags!=null&&dataClassifyHotTags.size()>0){
            // The ids are joined with commas: tag ids a and b give "Q_id_S_IN=a,b," with a
            // trailing comma, and QuerySpecification parses that string.
            StringBuffer stringBuffer = new StringBuffer();
            for (DataClassifyHotTags dataClassifyHotTag:dataClassifyHotTags){
                stringBuffer.append(dataClassifyHotTag.getHotTagsId()+",");
            }
            String filterParam = "Q_id_S_IN="+stringBuffer;
            List<HotTags> hotTagsList = hotTagsRepository.findAll(
                    new QuerySpecification(filterParam)
            );
            return  hotTagsList;
        }
        return new ArrayList<>();
    }


    /**
     * 根据数据classifyIds，获取数据标签IDS
     * @return
     */
    public List<String> getHotTagsIdListByDataClassifyIds(List<String> dataClassifyIds){
        // The list is passed straight to the repository query with no null or empty guard, so that
        // query decides how such input is handled.
        List<String> ids = dataClassifyHotTagsRepository.getHotTagsIdListByDataClassifyIds(dataClassifyIds);

        return ids;
    }
}
