/*
 * Stores a user's layer-collection record per catalog scheme and looks it up. A JPA repository
 * holds the records, and a MyBatis-Plus mapper checks whether a scheme is the default.
 */
package com.garralin.ns.onemap.service.catalog;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.onemap.dao.catalog.BizLayerCollectRepository;
import com.garralin.ns.onemap.domain.catalog.BizLayerCollect;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.mapper.OneMapCatalogSchemeMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LayerCollectService {
    @Autowired
    BizLayerCollectRepository layerCollectDao;
    @Autowired
    private OneMapCatalogSchemeMapper oneMapCatalogSchemeMapper;

    /**
     * Builds a new record from the three ids without setting an id and saves it; it does not look
     * for an existing record for the same user and scheme.
     */
    public BizLayerCollect save(String userId, String layerId, String catalogSchemeId) {
        BizLayerCollect temp = new BizLayerCollect();
        temp.setUserId(userId);
        temp.setCatalogSchemeId(catalogSchemeId);
        temp.setLayerId(layerId);
        BizLayerCollect result = layerCollectDao.save(temp);

        return result;
    }

    public BizLayerCollect save(BizLayerCollect layer ) {
        BizLayerCollect result = layerCollectDao.save(layer);

        return result;
    }

    /**
     * With a scheme id, the record for that user and scheme is returned. Without one, a single
     * record is returned as it is. With several records, each one's scheme is checked for
     * f_isdefault=1; the last match in list order wins, and the result is null if none match. A
     * blank user id gives null.
     */
    public BizLayerCollect findByUserId(String userId,String catalogSchemeId) {
        BizLayerCollect layer = null ;
        if(StringUtils.isNotBlank(userId)){
            if (StringUtils.isNotBlank(catalogSchemeId)){
                layer = layerCollectDao.queryByUserIdAndCatalogSchemeId(userId,catalogSchemeId);
            }else {
                // 未指定方案时，取默认方案对应的收藏记录
                List<BizLayerCollect> list = layerCollectDao.queryByUserId(userId);
                if (list .size()>1){
                    for (int i = 0; i <list.size(); i++) {
                        QueryWrapper<OneMapCatalogScheme> wrapper = new QueryWrapper<>();
                        wrapper.eq("f_id", list.get(i).getCatalogSchemeId()).eq("f_isdefault",1);
                        OneMapCatalogScheme scheme  = oneMapCatalogSchemeMapper.selectOne(wrapper);
                        if (scheme!=null){
                            layer = list.get(i);
                        }
                    }
                }else if (!list.isEmpty()) {
                    layer = list.get(0);
                }
            }
        }
        return layer;
    }

    public BizLayerCollect findByUserIdAndCid(String userId,String catalogSchemeId) {
        BizLayerCollect layer = null ;
        if(StringUtils.isNotBlank(userId)){
                layer = layerCollectDao.queryByUserIdAndCatalogSchemeId(userId,catalogSchemeId);
        }
        return layer;
    }

    /**
     * The update is keyed only by user id, with no scheme id passed, and the repository's int
     * result is returned.
     */
    public int updateLayerId(String userId,String layerId) {
        return layerCollectDao.updateLayerIdByUserId(layerId,userId);
    }

}
