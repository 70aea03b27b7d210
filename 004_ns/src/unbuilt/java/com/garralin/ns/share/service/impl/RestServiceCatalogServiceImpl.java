/*
 * Manages service catalog rows through MyBatis-Plus: duplicate name checks per type, listing by
 * type, plain add, update and delete, and handling of the default flag. setCatalogIsDefault and
 * queryDefaultCatalogId work as a pair: the first leaves at most one row per type with isDefault=1
 * by setting the chosen row and clearing the rest of that type, and the second reads flagged rows
 * limited to types 4 and 5. The write methods run in transactions that roll back on any exception.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.mapper.RestServiceCatalogMapper;
import com.garralin.ns.share.service.IRestServiceCatalogService;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务类别表 服务实现类
 * </p>
 *
 */
@Service
public class RestServiceCatalogServiceImpl extends ServiceImpl<RestServiceCatalogMapper, RestServiceCatalog> implements IRestServiceCatalogService {

    @Resource
    private ITokenService iTokenService;

    @Autowired
    private RestServiceCatalogRoleService restServiceCatalogRoleService;

    @Override
    public Boolean checkNameExsits(Integer type, String name) {
        QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(RestServiceCatalog::getType, type)
                .eq(RestServiceCatalog::getName, name);

        // getOne with its default setting expects at most one matching row, so if duplicates of a
        // type and name already exist it throws instead of returning true; no match gives null and
        // therefore false.
        RestServiceCatalog group = getOne(queryWrapper);
        if (group != null) {
            return true;
        }

        return false;
    }

    @Override
    public List<RestServiceCatalog> listByType(Integer type) {

        // A null or negative type means no filter, and every catalog row is returned with no
        // ordering; type 0 or above narrows the list to that type, ordered by id ascending.
        if (type != null && type >= 0) {
            QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda().eq(RestServiceCatalog::getType, type).orderByAsc(RestServiceCatalog::getId);
            return list(queryWrapper);
        } else {
            return list();
        }

    }

    @Override
    public List<RestServiceCatalog> listByType(Integer type, String catalogId) {
        // Both keys are required: a null type or blank catalogId yields an empty mutable list
        // without querying. Because id is matched exactly, the row with that id comes back only if
        // its type also matches.
        if (ObjectUtil.isEmpty(type) || StrUtil.isBlank(catalogId) ){
            return new ArrayList<>();
        } else{
            QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda()
                    .eq(RestServiceCatalog::getType, type)
                    .eq(RestServiceCatalog::getId, catalogId)
                    .orderByAsc(RestServiceCatalog::getId);
            return list(queryWrapper);
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean update(RestServiceCatalog restServiceCatalog)  {
        // Updates the row matching the entity's id; the result reports whether the write
        // succeeded.
        return updateById(restServiceCatalog);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean add(RestServiceCatalog restServiceCatalog) throws Exception {
        // saveOrUpdate inserts when the id is empty or no row has it and otherwise updates that
        // row, so add also serves as an edit.
        return saveOrUpdate(restServiceCatalog);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteById(String id) throws Exception {
        return this.removeById(id);
    }

    /**
     * 保证表中只有1种类型的数据，则同类型中只有1个数据的默认值为1，其他默认值为0
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setCatalogIsDefault(RestServiceCatalog restServiceCatalog) throws Exception {
        // Both id and type are required because each update below filters on them; if either is
        // missing, the method aborts before any write.
        if (StrUtil.isBlank(restServiceCatalog.getId()) ||  ObjectUtil.isEmpty(restServiceCatalog.getType())){
            throw new Exception("数据不存在，请联系管理员！");
        }

        //1.先把更新为默认的数据，设置成默认值，然后根据条件把不满足的，再设置成默认值为0
        UpdateWrapper<RestServiceCatalog> restServiceCatalogUpdateWrapper = new UpdateWrapper<>();
        restServiceCatalogUpdateWrapper.lambda()
                .eq(RestServiceCatalog::getId, restServiceCatalog.getId())
                .eq(RestServiceCatalog::getType, restServiceCatalog.getType())
                .set(RestServiceCatalog::getIsDefault, 1);
        // Marks the chosen row first. If the id does not belong to the given type, nothing matches
        // here, yet the second update still clears the flag on all rows of that type.
        update(restServiceCatalogUpdateWrapper);

        //2.将不是更新的数据的其他数据设置为不是默认数据
        restServiceCatalogUpdateWrapper.clear();
        restServiceCatalogUpdateWrapper.lambda()
                .ne(RestServiceCatalog::getId, restServiceCatalog.getId() )
                .eq(RestServiceCatalog::getType, restServiceCatalog.getType())
                .set(RestServiceCatalog::getIsDefault, 0);
        update(restServiceCatalogUpdateWrapper);
    }

    /**
     * 当默认类型不为空时，根据默认类别获取服务类别，否则获取所有的设置为默认的服务类别
     * @param type
     * @return
     */
    @Override
    public List<RestServiceCatalog> queryDefaultCatalogId(Integer type) {
        QueryWrapper<RestServiceCatalog> restServiceCatalogQueryWrapper = new QueryWrapper<>();

        // Only types 4 and 5 can ever be returned, because the optional type filter below is ANDed
        // with this IN.
        List<Integer> defaultTypeList = Arrays.asList(4, 5);

        restServiceCatalogQueryWrapper.lambda()
                .eq(RestServiceCatalog::getIsDefault, 1)
                .in(RestServiceCatalog::getType, defaultTypeList);


        // With a type given, the condition becomes isDefault=1 AND type IN (4,5) AND type=?. Type
        // 4 returns the default row of type 4, while type 3 returns an empty list. Without a type,
        // the default rows of both types are returned.
        if(ObjectUtil.isNotEmpty(type)){
            restServiceCatalogQueryWrapper.lambda().eq(RestServiceCatalog::getType, type);
        }

        return list(restServiceCatalogQueryWrapper);
    }


    /**
     * 读取请求头中的访问令牌，并原样返回服务类别列表
     * @param list
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public List<RestServiceCatalog> getRestServiceCatalogRole(List<RestServiceCatalog> list, Integer type, HttpServletRequest request) throws Exception {
        // The token lookup runs before the system_id header is read; the list passed in comes back
        // as the same instance in both branches, with no filtering by type.
        MyRequestUtil.queryAccessTokenInHeader(request);
        String systemId = request.getHeader("system_id");
        if (StringUtils.isNotBlank(systemId)){
            return list;
        }
        return list;
    }
}
