/*
 * Manages catalog resource objects of three kinds: datasets (grouptype 1), service sets (2) and
 * tool sets (3). Each is stored as a shared ZyfxObject row plus a detail row in its own table
 * under the same id. Every save goes through saveOneZyfxObject first, which decides between new
 * and edit and keeps stored fields, and then inserts or updates the detail row; the "2" variants
 * add code-uniqueness checks, attachments and registration records. Query methods build
 * MyBatis-Plus join wrappers from filter strings and then mark each result with the current user's
 * favorite, cart and application flags and with access counts. Detail lookups also record an
 * access and rewrite or mask service URLs according to the user's approved applications and proxy
 * tokens, and a spreadsheet import turns rows into objects and catalog nodes.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.entity.DmDictValue;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.dao.DmDistrictItemDao;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.entity.DmDistrictItem;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.monitor.mapper.AuthorizeTokenMapper;
import com.garralin.ns.monitor.mapper.ProxyObjectMapper;
import com.garralin.ns.monitor.mapper.ProxyTokenMapper;
import com.garralin.ns.monitor.service.ProxyObjectService;
import com.garralin.ns.monitor.utils.UnityUtils;
import com.garralin.ns.onemap.ztfx.service.TbZTFXSchemeService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.sys.domain.BaseSysPower;
import com.garralin.ns.sys.domain.SysPowerGj;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.enums.SysParamGroupEnum;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.SysPowerGjService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;
import com.garralin.ns.common.support.query.QueryFilterParam;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.sys.utils.ProxyUtil;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.zyfx.domain.GeoJfb;
import com.garralin.ns.zyfx.domain.ZyfxCart;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxDictfld;
import com.garralin.ns.zyfx.domain.ZyfxFavorite;
import com.garralin.ns.zyfx.domain.ZyfxFiles;
import com.garralin.ns.zyfx.domain.ZyfxImage;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxRegAval;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.FldDicts;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.dto.ZyfxObjectSt;
import com.garralin.ns.zyfx.mapper.ZyfxCartMapper;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogMapper;
import com.garralin.ns.zyfx.mapper.ZyfxDatasetMapper;
import com.garralin.ns.zyfx.mapper.ZyfxDictfldMapper;
import com.garralin.ns.zyfx.mapper.ZyfxFavoriteMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectApplyMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.garralin.ns.zyfx.mapper.ZyfxRegAvalMapper;
import com.garralin.ns.zyfx.mapper.ZyfxServicesetMapper;
import com.garralin.ns.zyfx.mapper.ZyfxToolsetMapper;
import com.garralin.ns.zyfx.service.GeoJfbService;
import com.garralin.ns.zyfx.service.ZyfxAccessService;
import com.garralin.ns.zyfx.service.ZyfxCatalogObjectService;
import com.garralin.ns.zyfx.service.ZyfxFilesService;
import com.garralin.ns.zyfx.service.ZyfxImageService;
import com.garralin.ns.zyfx.service.ZyfxObjectGeomService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.ns.zyfx.service.ZyfxRegAvalService;
import com.garralin.ns.zyfx.service.ZyfxServicesetApiService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

/**
 * 资源目录服务实现类
 */
@Service
@Transactional
public class ZyfxObjectServiceImpl extends MPJBaseServiceImpl<ZyfxObjectMapper, ZyfxObject> implements ZyfxObjectService {

    @Autowired
    ZyfxCatalogMapper zyfxCatalogMapper;
    @Autowired
    ZyfxDatasetMapper zyfxDatasetMapper;
    @Autowired
    ZyfxServicesetMapper zyfxServicesetMapper;
    @Autowired
    ZyfxServicesetApiService zyfxServicesetApiService;
    @Autowired
    ZyfxToolsetMapper zyfxToolsetMapper;
    @Autowired
    ZyfxImageService zyfxImageService;
    @Autowired
    ZyfxFavoriteMapper zyfxFavoriteMapper;
    @Autowired
    ZyfxCartMapper zyfxCartMapper;
    @Autowired
    ZyfxObjectApplyMapper zyfxObjectApplyMapper;
    @Autowired
    ITokenService iTokenService;
    @Autowired
    ZyfxAccessService zyfxAccessService;
    @Autowired
    ZyfxDictfldMapper zyfxDictfldMapper;
    @Autowired
    DictionaryService dictionaryService;
    @Autowired
    ZyfxCatalogObjectService zyfxCatalogObjectService;
    @Resource
    private DataSourceService dataSourceService;
    @Autowired
    ZyfxFilesService zyfxFilesService;
    @Autowired
    ZyfxRegAvalService zyfxRegAvalService;
    @Resource
    GeoJfbService geoJfbService;
    @Resource
    DistrictService districtService;
    @Autowired
    ZyfxObjectGeomService zyfxObjectGeomService;
    /**
     * A second handle on the application mapper, of the same type as zyfxObjectApplyMapper;
     * findDetailById reads the given user's applications for the object through it.
     */
    @Resource
    private ZyfxObjectApplyMapper applyService;
    @Autowired
    private AuthorizeTokenMapper authorizeMapper;
    @Autowired
    private ZyfxRegAvalMapper zyfxRegAvalMapper;
    @Autowired
    private SysParamsService sysParamsService;
    @Resource
    private DmDistrictItemDao dmDistrictItemDao;
    @Autowired
    private ProxyObjectMapper proxyObjectMapper;
    @Autowired
    private ProxyTokenMapper proxyTokenMapper;
    @Autowired
    private SysPowerGjService sysPowerGjService;

    @Resource
    ProxyObjectService proxyObjectService;

    /**
     * Both plan services are looked up once, when the class is initialised, through
     * SpringContextUtil rather than by injection, so that lookup must succeed at class-load time;
     * only copyOneToolSet uses them, to copy a tool's plan.
     */
    static private CloudQueryPlanService cloudQueryPlanService = SpringContextUtil.getBean(CloudQueryPlanService.class);

    static private TbZTFXSchemeService ztfxSchemeService = SpringContextUtil.getBean(TbZTFXSchemeService.class);

    @Override
    public Map<String,String> getLbByResourceIds(List<String> resourceIds){
        // Only id and lb are selected, because the result is used solely to map each id to its lb.
        MPJLambdaWrapper<ZyfxObject> wrapper = new MPJLambdaWrapper();
        wrapper.in(ZyfxObject::getId,resourceIds);

        wrapper.select(ZyfxObject::getId);
        wrapper.select(ZyfxObject::getLb);

        List<ZyfxObject> objectList = list(wrapper);
        // If the same id appears twice, the merge function keeps the first lb seen, so toMap does
        // not throw on a duplicate key.
        return objectList.stream().collect(Collectors.toMap(ZyfxObject::getId,ZyfxObject::getLb , (k1, k2) -> k1));
    }

    /**
     * 按名称查询资源Ids
     */
    @Override
    public List<String> queryIdsByName(String name) throws Exception {
        // Matches rows whose name or alias contains the text, joined with OR.
        MPJLambdaWrapper<ZyfxObject> wrapper = new MPJLambdaWrapper<>();
        wrapper.like(ZyfxObject::getName, name);
        wrapper.or().like(ZyfxObject::getAlias, name);

        wrapper.select(ZyfxObject::getId);
        // listMaps returns raw column names as keys, so the id is read below under the column name
        // f_id rather than the property name; no match gives an empty list.
        List<Map<String, Object>> mapCounts = this.listMaps(wrapper);
        if (mapCounts.size() > 0) {
            return mapCounts.stream().map(i -> i.get("f_id").toString()).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }


    @Override
    public List<ZyfxObject> queryListByFilter(String filterParam, String sortParam, boolean tempUrl) throws Exception {
        // Without a sort, the newest id comes first. The value uses the same SORT_field_direction
        // form seen in queryHots, where several sorts are joined with ";".
        if (StrUtil.isEmpty(sortParam)) {
            sortParam = "SORT_id_DESC";
        }
        MyQueryMapperUtil<ZyfxObject> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxObject.class);

        List<ZyfxObject> listResults = this.list(queryWrapper);
        if (listResults.size() > 0 && StrUtil.isNotBlank(filterParam)) {
            List<String> objectIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());
        }
        return listResults;
    }

    /**
     * 根据过滤条件分页查询
     */
    @Override
    public IPage<ZyfxObject> queryPageByFilter2(String filterParam, String sortParam,
                                                int page, int size) throws Exception {
        // A plain single-table page: no detail joins, no user flags and no access counts are
        // added, unlike queryPageByFilter.
        MyQueryMapperUtil<ZyfxObject> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxObject.class);
        Page<ZyfxObject> pageT = new Page<>(page, size);
        return this.page(pageT, queryWrapper);
    }

    @Override
    public IPage<ZyfxObject> queryPageByFilter(String filterParam, String sortParam,
                                               int page, int size) throws Exception {
        // Passes sentinels: groupType -1 (no group filter), favorite and inCart -1 (no favorite or
        // cart filter), no catalog node, scheme or tool options, and no detail. Because neither
        // flag is 2, queryCatalogPageByFilter throws when no user is logged in.
        return this.queryCatalogPageByFilter(null, null,-1,
                -1 ,-1,
                null, null, filterParam, sortParam,
                false, page, size);
    }

    @Override
    public IPage<ZyfxObject> queryCatalogPageByFilter(String nodeId, String schemeId,int groupType,
                                                      int favorite,int inCart, Integer isApplication, String toolkey,
                                                      String filterParam, String sortParam, boolean haveDetail,
                                                      int page, int size) throws Exception {

        // nodeCode stays null when no node is given, which keeps the catalog join off unless a
        // scheme is given.
        String nodeCode = null;
        //根据资源目录节点，过滤资源
        if (StrUtil.isNotBlank(nodeId)) {
            ZyfxCatalog catalogNode = zyfxCatalogMapper.selectById(nodeId);
            if (catalogNode != null) {
                nodeCode = catalogNode.getCode();
            } else {
                // An unknown node id still yields a non-empty code, so the catalog join and prefix
                // filter stay on and only catalog codes that begin with this text match, instead
                // of the node filter being dropped.
                nodeCode = "not exists";
            }
        }
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        // filterParam is parsed twice: once by the helper into the wrapper, and once into a
        // QueryFilterParam list so that gxpc, srs, gcjz and prj can also be applied to the joined
        // detail-table columns below.
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam,
                sortParam, ZyfxObject.class);
        queryWrapper.selectAll(ZyfxObject.class);
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParam);
        if (groupType == 1) {
            // Joins the dataset detail under alias zt and exposes its scdw column as the object's
            // scdw.
            queryWrapper.leftJoin(ZyfxDataset.class, "zt", ZyfxDataset::getId, ZyfxObject::getId);
            queryWrapper.selectAs("zt", ZyfxDataset::getScdw, ZyfxObject::getScdw);

            queryFilterParams.forEach(p -> {
                if (p.getParamName().equals("gxpc")) {
                    // gxpc is compared as an int; a non-numeric value throws NumberFormatException
                    // out of the query.
                    queryWrapper.eq(ZyfxDataset::getGxpc, Integer.parseInt(p.getParamValue()));
                }
                if (p.getParamName().equals("srs")) {
                    queryWrapper.eq(ZyfxDataset::getSrs, p.getParamValue());
                }
                if (p.getParamName().equals("gcjz")) {
                    queryWrapper.eq(ZyfxDataset::getGcjz, p.getParamValue());
                }
                if (p.getParamName().equals("prj")) {
                    queryWrapper.eq(ZyfxDataset::getPrj, p.getParamValue());
                }
            });
        }
        if (groupType == 2) {
            // The service-set join adds the same four filters but copies no extra columns onto the
            // object.
            queryWrapper.leftJoin(ZyfxServiceset.class, "zt", ZyfxServiceset::getId, ZyfxObject::getId);

            queryFilterParams.forEach(p -> {
                if (p.getParamName().equals("gxpc")) {
                    queryWrapper.eq(ZyfxServiceset::getGxpc, Integer.parseInt(p.getParamValue()));
                }
                if (p.getParamName().equals("srs")) {
                    queryWrapper.eq(ZyfxServiceset::getSrs, p.getParamValue());
                }
                if (p.getParamName().equals("gcjz")) {
                    queryWrapper.eq(ZyfxServiceset::getGcjz, p.getParamValue());
                }
                if (p.getParamName().equals("prj")) {
                    queryWrapper.eq(ZyfxServiceset::getPrj, p.getParamValue());
                }
            });
        }
        if (groupType == 3) {
            // Toolset columns are copied onto the object fields inYykj, openmode, toolkey and
            // mapmode through the zt alias; isApplication and toolkey filter only in this branch
            // and are ignored for other group types.
            queryWrapper.selectAs("zt", ZyfxToolset::getInyykj, ZyfxObject::getInYykj);
            queryWrapper.selectAs("zt", ZyfxToolset::getOpenmode, ZyfxObject::getOpenmode);
            queryWrapper.selectAs("zt", ZyfxToolset::getToolkey, ZyfxObject::getToolkey);
            queryWrapper.selectAs("zt", ZyfxToolset::getMapmode, ZyfxObject::getMapmode);
            queryWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId, ZyfxObject::getId);
            if (isApplication != null) {
                queryWrapper.eq(ZyfxToolset::getIsapplication, isApplication);
            }
            if (StringUtils.isNotEmpty(toolkey)) {
                queryWrapper.eq(ZyfxToolset::getToolkey, toolkey);
            }
        }

        // Any non-negative groupType restricts grouptype, so 0 filters on grouptype 0, while -1
        // turns the filter off.
        if (groupType > -1) {
            queryWrapper.eq(ZyfxObject::getGrouptype, groupType);
        }

        // The catalog link and catalog tables are joined only when a node or a scheme is given.
        boolean needJoinCatalog = StrUtil.isNotEmpty(nodeCode) || StrUtil.isNotBlank(schemeId);
        if (needJoinCatalog) {
            queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
            queryWrapper.leftJoin(ZyfxCatalog.class, ZyfxCatalog::getId, ZyfxCatalogObject::getCatalogid);

            if (StrUtil.isNotEmpty(nodeCode)) {
                // Prefix match on the catalog code: node code "S1-1-10000" matches its own objects
                // and also those under "S1-1-10000-10001", because addNode builds child codes by
                // extending the parent code.
                queryWrapper.likeRight(ZyfxCatalogObject::getCatalogcode, nodeCode);
            }
            if (StrUtil.isNotBlank(schemeId)) {
                queryWrapper.eq(ZyfxCatalogObject::getSchemeid, schemeId);
            }
            // The catalog sort is appended after any ordering taken from sortParam, so it acts as
            // a tie-breaker.
            queryWrapper.orderByAsc(ZyfxCatalogObject::getSort);
        }

        String userId = iTokenService.queryCurrentSysUserId();
        // Anonymous callers are allowed only when favorite and inCart are both 2; any other
        // combination without a user throws BizException.
        boolean isNoValid = StrUtil.isBlank(userId) && (favorite != 2 || inCart != 2);
        if (isNoValid) {
            throw new BizException("未查到正确的用户信息");
        }
        if (StrUtil.isNotBlank(userId)) {
            // favorite 0 excludes the user's favorites and 1 keeps only them through a join; any
            // other value adds no filter. The ids are loaded first so that an empty NOT IN list is
            // never added.
            if (favorite == 0) {
                List<String> favoriteIds = zyfxFavoriteMapper.selectList(Wrappers.<ZyfxFavorite>lambdaQuery()
                        .eq(ZyfxFavorite::getUserid, userId)).stream()
                        .map(ZyfxFavorite::getObjectid).collect(Collectors.toList());
                if (!favoriteIds.isEmpty()) {
                    queryWrapper.notIn(ZyfxObject::getId, favoriteIds);
                }
            } else if (favorite == 1) {
                queryWrapper.leftJoin(ZyfxFavorite.class, ZyfxFavorite::getObjectid, ZyfxObject::getId);
                queryWrapper.eq(ZyfxFavorite::getUserid, userId);
            }
            // inCart follows the same rule as favorite: 0 excludes the user's cart items, 1 keeps
            // only them, and other values add no filter.
            if (inCart == 0) {
                List<String> cartIds = zyfxCartMapper.selectList(Wrappers.<ZyfxCart>lambdaQuery()
                        .eq(ZyfxCart::getUserid, userId)).stream()
                        .map(ZyfxCart::getObjectid).collect(Collectors.toList());
                if (!cartIds.isEmpty()) {
                    queryWrapper.notIn(ZyfxObject::getId, cartIds);
                }
            } else if (inCart == 1) {
                queryWrapper.leftJoin(ZyfxCart.class, ZyfxCart::getObjectid, ZyfxObject::getId);
                queryWrapper.eq(ZyfxCart::getUserid, userId);
            }
        }

        Page<ZyfxObject> pageT = new Page<>(page, size);
        // selectJoinListPage maps the joined and aliased columns back onto ZyfxObject and also
        // fills the page total.
        IPage<ZyfxObject> pageResults = this.selectJoinListPage(pageT, ZyfxObject.class, queryWrapper);
        List<ZyfxObject> listResults = pageResults.getRecords();
        if (listResults.size() > 0 && StrUtil.isNotBlank(filterParam)) {
        }
        // Decoration runs after paging, so it touches only the current page; with haveDetail and
        // groupType -1, wrapperDetail matches no branch and attaches nothing.
        wrapperFavoriteAndCart(userId, listResults);
        wapperStInfo(listResults);
        if(haveDetail) {
            wrapperDetail(listResults,groupType);
        }
        return pageResults;
    }

    /**
     * Returns 1 for a new object and 2 for an edit; callers compare with 1 to choose between
     * insert and update of the detail row. An id that is set but not found in the table counts as
     * new. tag defaults to "dataset" and is passed to the image service.
     */
    private int saveOneZyfxObject(ZyfxObject zyfxObject, InputStream inputStream, String tag) throws IOException {
        int iflag = 1;
        if(StringUtils.isEmpty(tag)) {
            tag="dataset";
        }
        ZyfxObject oldZyfxObject = null;
        if (StrUtil.isNotBlank(zyfxObject.getId())) {
            oldZyfxObject = this.getById(zyfxObject.getId());
        }
        boolean isEdit = oldZyfxObject != null;
        if (isEdit) {
            // On edit, status, creation time, access count and image id come from the stored row,
            // so values sent by the caller for these fields are ignored.
            zyfxObject.setStatus(oldZyfxObject.getStatus());
            zyfxObject.setCreatetime(oldZyfxObject.getCreatetime());
            zyfxObject.setAcount(oldZyfxObject.getAcount());

            //沿用历史图片ID
            zyfxObject.setImgid(oldZyfxObject.getImgid());
            iflag = 2;
        }
        if (inputStream != null) {
            // With a new image, the current imgid (the stored one on edit, the caller's on a new
            // object) goes to the image service, and the id it returns is stored.
            String iconId = zyfxObject.getImgid();
            ZyfxImage zyfxImage = zyfxImageService.updateZyfxImage(iconId, inputStream, tag);
            zyfxObject.setImgid(zyfxImage.getId());
        }

        // Callers read zyfxObject.getId() after this save and use it as the key for the detail
        // row, files and catalog links.
        this.saveOrUpdate(zyfxObject);
        if (zyfxObject.getXmin() != null && zyfxObject.getXmax() != null
                && zyfxObject.getYmin() != null && zyfxObject.getYmax() != null) {
        }
        return iflag;
    }

    @Override
    public String saveOneDataSet(ZyfxObject zyfxObject, ZyfxDataset zyfxDataset, InputStream inputStream) throws Exception {
        boolean isNew = saveOneZyfxObject(zyfxObject, inputStream, "dataset") == 1;
        // The detail id is always copied from the object, so the dataset row shares its key with
        // the object row.
        zyfxDataset.setId(zyfxObject.getId());

        if (isNew) {
            zyfxDataset.setId(zyfxObject.getId());
        }

        if (isNew) {
            zyfxDatasetMapper.insert(zyfxDataset);
        } else {
            zyfxDatasetMapper.updateById(zyfxDataset);
        }

        return zyfxObject.getId();
    }

    @Override
    public String saveOneDataSet2(ZyfxObject zyfxObject, ZyfxDataset zyfxDataset,
                                  MultipartFile imgFile,
                                  MultipartFile[] otherfiles) throws Exception {
        // isNew is decided here by a blank id before anything is saved, so only objects created
        // without an id get a registration record, and only when lylx is "共享注册".
        boolean isNew = StrUtil.isBlank(zyfxObject.getId());
        // The duplicate-code check runs before any write, so a rejected call saves nothing.
        if (!this.checkBsm(zyfxObject)) {
            throw new Exception("对象编码重复");
        }
        InputStream inputStream = null;
        if (imgFile != null) {
            inputStream = imgFile.getInputStream();
        }

        String objectId = saveOneDataSet(zyfxObject, zyfxDataset, inputStream);
        // Attachments are stored under the "dataset" tag; saveOneServiceSet2 and saveOneToolSet2
        // use the same tag.
        zyfxFilesService.saveFiles(otherfiles, objectId, "dataset",
                true, false);
        if (isNew && "共享注册".equals(zyfxObject.getLylx())) {
            zyfxRegAvalService.addOneRegValRecord(objectId);
        }
        return objectId;
    }

    @Override
    public String saveOneServiceSet(ZyfxObject zyfxObject, ZyfxServiceset zyfxServiceset,
                                    InputStream inputStream) throws Exception {
        boolean isNew = saveOneZyfxObject(zyfxObject, inputStream, "serviceset") == 1;
        // The detail id is set only for new objects; on edit the caller's detail must already
        // carry the id for updateById to find its row.
        if (isNew) {
            zyfxServiceset.setId(zyfxObject.getId());
        }

        // A blank virtual URL is stored as null, and a SQL equality test never matches null, so
        // such rows never turn up in queryZyfxServicesetByVirtualUrl.
        if(StringUtils.isBlank(zyfxServiceset.getVirtualUrl())){
            zyfxServiceset.setVirtualUrl(null);
        }

        if (isNew) {
            zyfxServicesetMapper.insert(zyfxServiceset);
        } else {
            zyfxServicesetMapper.updateById(zyfxServiceset);
        }

        // One timestamp is used for the whole save: every API row written in this call gets it as
        // its update time, and deleteOldListByObjectId2time compares against this same value
        // afterwards.
        LocalDateTime curLocalDateTime = LocalDateTime.now();

        List<ZyfxServicesetApi> apiList = zyfxServiceset.getApiList();
        if(apiList!=null && !apiList.isEmpty()){
            for(ZyfxServicesetApi zyfxServicesetApi : apiList){
                // A row without an id is new: it gets a random UUID and the creation time.
                if(StringUtils.isEmpty(zyfxServicesetApi.getId())){
                    zyfxServicesetApi.setId(UUID.randomUUID().toString());
                    //新增api
                    zyfxServicesetApi.setCreatetime(curLocalDateTime);
                }
                // An API row without its own service type takes the object's gs value.
                if(StringUtils.isEmpty(zyfxServicesetApi.getServicetype())){
                    zyfxServicesetApi.setServicetype(zyfxObject.getGs());
                }
                // Every row is tied to this object, whatever object id it arrived with.
                zyfxServicesetApi.setObejctid(zyfxObject.getId());
                zyfxServicesetApi.setUpdatetime(curLocalDateTime);
            }

            zyfxServicesetApiService.saveOrUpdateBatch(apiList);
        }else if(StringUtils.isNotEmpty(zyfxServiceset.getInputparams()) && zyfxServiceset.getInputparams().startsWith("{")){//兼容老版本api数据
            JSONObject inputJson = JSONObject.parseObject(zyfxServiceset.getInputparams());
            if(inputJson.containsKey("urls")){
                JSONArray jsonArray = inputJson.getJSONArray("urls");
                if(jsonArray!=null && !jsonArray.isEmpty()){
                    List<ZyfxServicesetApi> batchApiList = new ArrayList<>();
                    for(int i=0; i<jsonArray.size(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ZyfxServicesetApi zyfxServicesetApi = new ZyfxServicesetApi();
                        zyfxServicesetApi.setId(UUID.randomUUID().toString());
                        zyfxServicesetApi.setObejctid(zyfxObject.getId());
                        zyfxServicesetApi.setName(jsonObject.getString("name"));
                        zyfxServicesetApi.setUrl(jsonObject.getString("url"));
                        //新增api
                        zyfxServicesetApi.setCreatetime(curLocalDateTime);
                        batchApiList.add(zyfxServicesetApi);
                    }
                    zyfxServicesetApiService.saveBatch(batchApiList);
                }
            }
        }
        //根据更新时间来删除旧数据
        zyfxServicesetApiService.deleteOldListByObjectId2time(zyfxObject.getId(), curLocalDateTime);

        //更新代理路由
        proxyObjectService.updateProxyRoute(zyfxObject.getId());

        return zyfxObject.getId();
    }

    @Override
    public String saveOneServiceSet2(ZyfxObject zyfxObject, ZyfxServiceset zyfxServiceset,
                                     MultipartFile imgFile, MultipartFile[] otherfiles) throws Exception {
        // The new/edit decision and the uniqueness check follow saveOneDataSet2; attachments are
        // saved only when files are given.
        boolean isNew = StrUtil.isEmpty(zyfxObject.getId());
        if (!this.checkBsm(zyfxObject)) {
            throw new Exception("对象编码重复");
        }
        InputStream inputStream = null;
        if (imgFile != null) {
            inputStream = imgFile.getInputStream();
        }
        String objectId = this.saveOneServiceSet(zyfxObject, zyfxServiceset, inputStream);
        if (otherfiles != null) {
            zyfxFilesService.saveFiles(otherfiles, objectId, "dataset",
                    true, false);
        }
        if (isNew && "共享注册".equals(zyfxObject.getLylx())) {
            zyfxRegAvalService.addOneRegValRecord(objectId);
        }
        return objectId;
    }

    @Override
    public Boolean checkBsm(ZyfxObject zyfxObject) {
        // Returns true when no other object has the same bsm. On edit the object's own row is
        // excluded, so saving an object with its unchanged code passes: the count is 0 and the
        // result is true.
        boolean isNew = StrUtil.isEmpty(zyfxObject.getId());
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxObject::getBsm, zyfxObject.getBsm());
        if (!isNew) {
            queryWrapper.ne(ZyfxObject::getId, zyfxObject.getId());
        }
        return this.count(queryWrapper) <= 0;
    }

    @Override
    public String saveOneToolSet(ZyfxObject zyfxObject, ZyfxToolset zyfxToolset,
                                 InputStream inputStream) throws Exception {

        // Same pattern as saveOneDataSet: the shared row is saved first, then the toolset row is
        // inserted or updated under the same id.
        boolean isNew = saveOneZyfxObject(zyfxObject, inputStream, "toolset") == 1;
        if (isNew) {
            zyfxToolset.setId(zyfxObject.getId());
        }

        if (isNew) {
            zyfxToolsetMapper.insert(zyfxToolset);
        } else {
            zyfxToolsetMapper.updateById(zyfxToolset);
        }

        return zyfxObject.getId();
    }

    @Override
    public String saveOneToolSet2(ZyfxObject zyfxObject, ZyfxToolset zyfxToolset, MultipartFile imgFile, MultipartFile[] otherfiles) throws Exception {
        // The same flow as saveOneServiceSet2, applied to a tool set.
        boolean isNew = StrUtil.isEmpty(zyfxObject.getId());
        if (!this.checkBsm(zyfxObject)) {
            throw new Exception("对象编码重复");
        }
        InputStream inputStream = null;
        if (imgFile != null) {
            inputStream = imgFile.getInputStream();
        }
        String objectId = this.saveOneToolSet(zyfxObject, zyfxToolset, inputStream);
        if (otherfiles != null) {
            zyfxFilesService.saveFiles(otherfiles, objectId, "dataset",
                    true, false);
        }
        if (isNew && "共享注册".equals(zyfxObject.getLylx())) {
            zyfxRegAvalService.addOneRegValRecord(objectId);
        }
        return objectId;
    }

    @Override
    public void moveDataNode(String catalogid, String objectid) {
        // The catalog node's id, code and scheme are all passed, so the moved link records the
        // code that the prefix searches in queryCatalogPageByFilter match on.
        ZyfxCatalog catalogNode = zyfxCatalogMapper.selectById(catalogid);
        zyfxCatalogObjectService.moveByObjectId(catalogNode.getId(), catalogNode.getCode(), objectid,catalogNode.getSchemeid());
    }

    @Override
    public void logicDelObjectSets(String ids) {
        // ids is comma separated, and each id is handled on its own: the object row is removed,
        // its catalog links are dropped, and a service's virtual URL is cleared so
        // queryZyfxServicesetByVirtualUrl no longer finds it. Dataset and toolset detail rows are
        // left as they are.
        String[] objectIdArr = ids.split(",");
        for(String objectId : objectIdArr) {
            this.removeById(objectId);//删除数据
            zyfxCatalogObjectService.removeByObjectId(objectId);//删除关联目录关系

            ZyfxServiceset zyfxServiceset = zyfxServicesetMapper.selectById(objectId);
            if (zyfxServiceset != null){
                zyfxServiceset.setVirtualUrl(null);//清空服务的虚拟地址
                zyfxServicesetMapper.updateById(zyfxServiceset);
            }
        }
    }

    @Override
    public List<Map<String, Object>> dataBatchExport(Integer grouptype){
        // grouptype 2 selects the service export; any other value selects the dataset export.
        if(grouptype.equals(2)){
            return baseMapper.serviceBatchExport();
        }else{
            return baseMapper.dataBatchExport();
        }
    }

    @Override
    public void realDelete(String ids) {
        // A blank ids string does nothing. Otherwise the object rows are deleted in one batch,
        // then the catalog links are removed id by id; detail rows are left as they are.
        if(StrUtil.isBlank(ids)){
            return ;
        }
        String[] objectIdArr = ids.split(",");
        List<String> idList = Arrays.asList(objectIdArr);
        baseMapper.deleteBatchIds(idList);

        for(String objectId : idList) {
            zyfxCatalogObjectService.removeByObjectId(objectId);//删除关联目录关系
        }
    }

    @Override
    public void toggleFavorite(String ids, boolean isFavorite) throws Exception {
        // Removes the user's existing favorite rows for these ids and re-inserts them when
        // isFavorite is true, so setting a favorite twice never creates duplicates and false only
        // removes. Throws when no user is logged in.
        String currentUserId = iTokenService.queryCurrentSysUserId();
        if (StrUtil.isNotBlank(currentUserId)) {
            String[] idArr = ids.split(",");
            List<String> idList = Arrays.asList(idArr);
            LambdaQueryWrapper<ZyfxFavorite> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.in(ZyfxFavorite::getObjectid, idList);
            queryWrapper.eq(ZyfxFavorite::getUserid, currentUserId);
            zyfxFavoriteMapper.delete(queryWrapper);

            if (isFavorite) {
                for(String objectId : idList) {
                    ZyfxFavorite zyfxFavorite = new ZyfxFavorite();
                    zyfxFavorite.setObjectid(objectId);
                    zyfxFavorite.setUserid(currentUserId);
                    zyfxFavoriteMapper.insert(zyfxFavorite);
                }
            }
        } else {
            throw new Exception("系统未登入");
        }
    }

    @Override
    public void toggleInCart(String ids, boolean isInCard) throws Exception {
        // The same delete-then-insert pattern as toggleFavorite, applied to the user's cart rows.
        String currentUserId = iTokenService.queryCurrentSysUserId();
        if (StrUtil.isNotBlank(currentUserId)) {
            String[] idArr = ids.split(",");
            List<String> idList = Arrays.asList(idArr);
            LambdaQueryWrapper<ZyfxCart> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.in(ZyfxCart::getObjectid, idList);
            queryWrapper.eq(ZyfxCart::getUserid, currentUserId);
            zyfxCartMapper.delete(queryWrapper);

            if (isInCard) {
                for(String objectId: idList) {
                    ZyfxCart zyfxCart = new ZyfxCart();
                    zyfxCart.setObjectid(objectId);
                    zyfxCart.setUserid(currentUserId);
                    zyfxCartMapper.insert(zyfxCart);
                }
            }
        } else {
            throw new Exception("系统未登入");
        }
    }

    @Override
    public void toggleApply(String ids, boolean isApply, String reason) throws Exception {
        String currentUserId = iTokenService.queryCurrentSysUserId();
        if (StrUtil.isNotBlank(currentUserId)) {
            String[] idArr = ids.split(",");
            List<String> idList = Arrays.asList(idArr);
            LambdaQueryWrapper<ZyfxObjectApply> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.in(ZyfxObjectApply::getObjectid, Arrays.asList(ids));
            queryWrapper.eq(ZyfxObjectApply::getUserid, currentUserId);
        }
    }

    @Override
    public void toggleHot(String ids, boolean isHot) throws Exception {
        // Ids not found in the table are skipped; each found object gets isHot 1 or 0, and all are
        // written back in one batch.
        String[] idArr = ids.split(",");
        List<String> idList = Arrays.asList(idArr);
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(ZyfxObject::getId, idList);
        List<ZyfxObject> listResults = this.list(queryWrapper);
        listResults.stream().forEach(t -> {
            if (isHot) {
                t.setIsHot(1);
            } else {
                t.setIsHot(0);
            }
        });
        this.saveOrUpdateBatch(listResults);
    }

    @Override
    public ZyfxObjectDetail findDetailById(String id, boolean havaDataSet, boolean tempUrl) {
        try{
            SysUserDTO userDTO = null;
            // Resolves the logged-in user and delegates to the four-argument form; any failure
            // while resolving the user or building the detail is printed and gives null.
            userDTO = iTokenService.queryCurrentSysUserWithNull();

            return this.findDetailById(id, userDTO.getId(), havaDataSet, tempUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据资源id获取详情
     */
    @Override
    public ZyfxObjectDetail findDetailById(String id, String userId, boolean havaDataSet, boolean tempUrl) {
        // Returns null for an unknown id before anything is counted or recorded.
        ZyfxObject baseInfo = this.getById(id);
        if (baseInfo == null) {
            return null;
        }

        String currentUserId = null;
        try {
            currentUserId = iTokenService.queryCurrentSysUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every call counts as an access, and that includes calls made from other service methods.
        zyfxAccessService.addOneAccess(id, currentUserId);
        LambdaUpdateWrapper<ZyfxObject> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.eq(ZyfxObject::getId, id);
        // The count is incremented in the database, so concurrent accesses each add one.
        updateWrapper.setSql("f_acount = f_acount + 1");
        this.update(updateWrapper);
        try {
            wrapperFavoriteAndCart(currentUserId, baseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //查询该用户对该资源的申请记录
        List<ZyfxObjectApply> zyfxObjectApplyList = new ArrayList<>();
        try {
            // Applications are looked up for the userId argument, while the access record and the
            // favorite flags above use the user from the token.
            zyfxObjectApplyList= applyService.selectList(Wrappers.<ZyfxObjectApply>lambdaQuery()
                    .in(ZyfxObjectApply::getUserid, userId)
                    .in(ZyfxObjectApply::getObjectid, id));
        }catch (Exception e){
            e.printStackTrace();
        }

        ZyfxObjectDetail zyfxObjectDetail = new ZyfxObjectDetail();
        zyfxObjectDetail.setBase(baseInfo);
        // grouptype chooses which detail table is read: 1 dataset, 2 service set, 3 tool set.
        int groupType = baseInfo.getGrouptype();
        if (groupType == 1) {
            ZyfxDataset detail = zyfxDatasetMapper.selectById(id);
            // The datasource detail is fetched only when requested and when the dataset has a
            // dataid.
            if (havaDataSet && StringUtils.isNotEmpty(detail.getDataid())) {
                DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(detail.getDataid());
                zyfxObjectDetail.setDataset(datasetDTO);
            }
            zyfxObjectDetail.setDetail(detail);
        } else if (groupType == 2) {
            ZyfxServiceset detail = zyfxServicesetMapper.selectById(id);

            // The proxy base URL comes from system parameters and prefixes every rewritten URL
            // below.
            SysParamDTO api = sysParamsService.getDetail(SysParamGroupEnum.API.value,
                    SysParamGroupEnum.API_PROXY_URL.value);
            String gkCodeStr = null;
            // Only the first application found is used for token lookups.
            if(zyfxObjectApplyList != null && zyfxObjectApplyList.size() > 0){
                //根据申请获取token
                List<AuthorizeToken> authorizeTokenList = authorizeMapper.selectList(Wrappers.<AuthorizeToken>lambdaQuery()
                        .in(AuthorizeToken::getApplyid, zyfxObjectApplyList.get(0).getId()));
                if(authorizeTokenList != null && authorizeTokenList.size() > 0){
                    gkCodeStr = authorizeTokenList.get(0).getToken();
                    String tURL = String.format("%s%s%sgk=%s", api.getValue(), authorizeTokenList.get(0).getRelativeUrl(),
                            authorizeTokenList.get(0).getRelativeUrl().contains("?") ? '&' : '?',
                            gkCodeStr);

                    detail.setUrl(tURL);
                    detail.setIsTempUrl(false);
                    // Clearing tempUrl stops the temporary proxy URL and API masking below, and
                    // switches the API URLs to gk rewriting.
                    tempUrl = false;
                }

                //根据用户获取该用户下的服务令牌
                List<ProxyToken> proxyTokenList = proxyTokenMapper.selectList(Wrappers.<ProxyToken>lambdaQuery()
                        .in(ProxyToken::getObjectid, zyfxObjectApplyList.get(0).getUserid()));
                if(proxyTokenList != null && proxyTokenList.size() > 0){

                    //判断该资源是否属于该用户
                    List<ProxyObject> proxyObjectList = proxyObjectMapper.selectList(Wrappers.<ProxyObject>lambdaQuery()
                            .in(ProxyObject::getServiceid, detail.getId())
                            .in(ProxyObject::getToken, proxyTokenList.get(0).getId()));

                    if(proxyObjectList != null && proxyObjectList.size() > 0){
                        gkCodeStr = proxyObjectList.get(0).getToken();
                        // orgUrl is the detail's current URL, which may already be the gk URL
                        // built in the block above.
                        String orgUrl = detail.getUrl();
                        String relPath = UnityUtils.getRealUrlUtil(orgUrl, 3);
                        String tURL = null;
                        if(StringUtils.isNotEmpty(gkCodeStr)){
                            String prefix = gkCodeStr.substring(0, 3);
                            if("TU-".equals(prefix) || "TA-".equals(prefix) || "TT-".equals(prefix) || "TP-".equals(prefix)){
                                tURL = String.format("%s%s%sgk=%s", api.getValue(), relPath,
                                        relPath.contains("?") ? '&' : '?',
                                        gkCodeStr);
                            }else{//其他令牌以密钥拼接地址
                                ProxyToken proxyToken = proxyTokenList.get(0);
                                tURL = String.format("%s%s&&%s&&%s", api.getValue(), relPath, proxyToken.getTokenKey(),
                                        proxyToken.getTokenSecret());
                            }
                        }
                        detail.setUrl(tURL);
                        detail.setIsTempUrl(false);
                        tempUrl = false;
                    }
                }
            }


            // When no approved route was found and the caller asked for it, a temporary proxy URL
            // replaces the stored one.
            if(tempUrl && StrUtil.isNotBlank(detail.getUrl())) {
                String tURL = ProxyUtil.queryTempProxyURL(detail.getUrl());
                detail.setUrl(tURL);
                detail.setIsTempUrl(true);
            }

            //获取入库状态
            boolean regCompleted = true;
            // Registration counts as complete unless the first record's status is other than 2; an
            // object with no record counts as complete.
            List<ZyfxRegAval> zyfxRegAval = zyfxRegAvalMapper.selectList(Wrappers.<ZyfxRegAval>lambdaQuery()
                    .in(ZyfxRegAval::getObjectid, detail.getId()));
            if(zyfxRegAval.size() > 0 && zyfxRegAval.get(0).getAvalstatus() != 2){
                regCompleted = false;
            }

            //服务已入库时，隐藏参数中地址的主机和端口
            if(StrUtil.isNotEmpty(detail.getInputparams()) && regCompleted){
                // 判断 inputparams 字段是否为 JSON 格式
                if(JsonParser.parseString(detail.getInputparams()).isJsonObject()){

                    JSONObject objectInfo = JSON.parseObject(detail.getInputparams());
                    JSONArray jsonArray = objectInfo.getJSONArray("urls");
                    for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                        try {
                            URI uri = new URI(jsonArray.getJSONObject(i).getString("url"));
                            jsonArray.getJSONObject(i).put("url", "http://ip:port" + uri.getPath());
                        } catch (URISyntaxException e) {
                            // A url that cannot be parsed is printed and left unmasked.
                            e.printStackTrace();
                        }
                    }
                    detail.setInputparams(JSON.toJSONString(objectInfo));
                }
            }
            //检查是否存在api列表
            List<ZyfxServicesetApi> apiList = zyfxServicesetApiService.getListByObjectId(id);
            if(apiList!=null && apiList.size()>0){
                for(int i=0; i<apiList.size(); i++){
                    ZyfxServicesetApi zyfxServicesetApi = apiList.get(i);
                    String orgUrl = zyfxServicesetApi.getUrl();
                    // While tempUrl is still true, API URLs are masked the same way. Otherwise,
                    // when gkCodeStr is set, they are rewritten to the proxy with gkCodeStr, in the
                    // format used for the service URL.
                    if(tempUrl && StrUtil.isNotBlank(orgUrl)) {
                        try {
                            URI uri = new URI(orgUrl);
                            zyfxServicesetApi.setUrl("http://ip:port" + uri.getPath());
                            zyfxServicesetApi.setIsTempUrl(true);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (!tempUrl && StrUtil.isNotBlank(orgUrl) && StrUtil.isNotBlank(gkCodeStr)) {
                        String relPath = UnityUtils.getRealUrlUtil(orgUrl, 3);
                        String tURL = String.format("%s%s%sgk=%s", api.getValue(), relPath,
                                relPath.contains("?") ? '&' : '?',
                                gkCodeStr);
                        zyfxServicesetApi.setUrl(tURL);
                        zyfxServicesetApi.setIsTempUrl(false);
                    }
                }
            }
            // Whatever getListByObjectId returned is attached, with the URLs rewritten or masked
            // in place.
            detail.setApiList(apiList);
            zyfxObjectDetail.setDetail(detail);

        } else if (groupType == 3) {
            ZyfxToolset detail = zyfxToolsetMapper.selectById(id);
            zyfxObjectDetail.setDetail(detail);
        }
        // baseInfo was read before the counter was raised, so one is added: a stored count of 41
        // becomes 42 in the table and is reported as 42.
        ZyfxObjectSt zyfxObjectSt = queryStInfo(id);
        zyfxObjectSt.setAccessCount(baseInfo.getAcount() + 1);

        zyfxObjectDetail.setStInfo(zyfxObjectSt);

        // Recommendations are objects similar by name and keyword within the same group type.
        List<ZyfxObject> recommends = baseMapper.querySimilaryByName(baseInfo.getName(), baseInfo.getKeyword(),
                baseInfo.getGrouptype());
        zyfxObjectDetail.setRecommends(recommends);

        List<FldDicts> fldDicts = queryObjectRelFldDicts(id);
        zyfxObjectDetail.setFldDicts(fldDicts);

        List<ZyfxFiles> zyfxFiles = zyfxFilesService.queryZyfxFilesByObjectId(id, null);
        // File URLs are kept only when the first application has checkstatus 2; without an
        // application, or before approval, every file URL is nulled so the files cannot be
        // downloaded.
        if(zyfxObjectApplyList != null && zyfxObjectApplyList.size()>0){//已申请共享文件提供
            if(zyfxObjectApplyList.get(0).getCheckstatus() != 2){//未审核通过去掉文件下载
                zyfxFiles.forEach(p -> p.setUrl(null));
            }
        }else{
            zyfxFiles.forEach(p -> p.setUrl(null));
        }
        zyfxObjectDetail.setFiles(zyfxFiles);

        return zyfxObjectDetail;
    }

    @Override
    public ZyfxObjectDetail findDetailWithOriUrlById(String id, boolean havaDataSet) {
        // Unlike findDetailById, this records no access, rewrites or masks no URLs, keeps file
        // URLs and adds the object's catalog links.
        ZyfxObject baseInfo = this.getById(id);
        if (baseInfo == null) {
            return null;
        }

        String currentUserId = null;
        try {
            currentUserId = iTokenService.queryCurrentSysUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ZyfxObjectDetail zyfxObjectDetail = new ZyfxObjectDetail();
        zyfxObjectDetail.setBase(baseInfo);
        int groupType = baseInfo.getGrouptype();
        if (groupType == 1) {
            ZyfxDataset detail = zyfxDatasetMapper.selectById(id);
            if (havaDataSet && StringUtils.isNotEmpty(detail.getDataid())) {
                DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(detail.getDataid());
                zyfxObjectDetail.setDataset(datasetDTO);
            }
            zyfxObjectDetail.setDetail(detail);
        } else if (groupType == 2) {
            ZyfxServiceset detail = zyfxServicesetMapper.selectById(id);
            List<ZyfxServicesetApi> apiList = zyfxServicesetApiService.getListByObjectId(id);
            detail.setApiList(apiList);
            zyfxObjectDetail.setDetail(detail);
        } else if (groupType == 3) {
            ZyfxToolset detail = zyfxToolsetMapper.selectById(id);
            zyfxObjectDetail.setDetail(detail);
        }

        List<ZyfxFiles> zyfxFiles = zyfxFilesService.queryZyfxFilesByObjectId(id, null);
        zyfxObjectDetail.setFiles(zyfxFiles);

        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getObjectid, id);
        List<ZyfxCatalogObject> catalogObjects = zyfxCatalogObjectService.list(queryWrapper);
        zyfxObjectDetail.setCatalogObjects(catalogObjects);
        return zyfxObjectDetail;
    }

    @Override
    public List<ZyfxObject> frequencyKeywords(Integer groupType) {
        return baseMapper.queryKeywords(groupType);
    }

    @Override
    public List<ZyfxObject> frequencyKeywords(Integer groupType, Integer isapplication) {
        return baseMapper.queryKeywordsByToolset(groupType, isapplication);
    }

    /**
     * 查询热门资源
     * 按热度和访问次数倒序
     */
    @Override
    public List<ZyfxObject> queryHots(String filterParam, Integer groupType, String schemeId,
                                      Integer isApplication, int maxCount) throws Exception {
        // Hot items come first, then the most accessed.
        String sortParam = "SORT_isHot_DESC;SORT_acount_DESC";
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam,
                sortParam, ZyfxObject.class);

        if (StrUtil.isNotBlank(schemeId)) {
            queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
            queryWrapper.eq(ZyfxCatalogObject::getSchemeid, schemeId);
        }

        // Only a positive groupType filters; the toolset join is added only for group 3 when
        // isApplication is given.
        if (groupType > 0) {
            if (groupType == 3 && isApplication != null) {
                queryWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId, ZyfxObject::getId);
                queryWrapper.eq(ZyfxToolset::getIsapplication, isApplication);
            }
            queryWrapper.eq(ZyfxObject::getGrouptype, groupType);
        }
        // The limit is appended as raw SQL; maxCount is an int, so only a number can reach the
        // text.
        queryWrapper.last(" limit " + maxCount);
        return this.list(queryWrapper);
    }

    @Override
    public boolean existsByOid(String oid) {
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxObject::getOid, oid);
        long icount = this.count(queryWrapper);
        return icount > 0;
    }

    @Override
    public List<String> findOids() {
        // Only oid is selected; values are de-duplicated in first-seen order, and a null oid can
        // appear once.
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.select(ZyfxObject::getOid);
        List<ZyfxObject> objectList = this.list(queryWrapper);
        List<String> oidList = new ArrayList<>();
        for(ZyfxObject obj : objectList){
            if(obj!=null && !oidList.contains(obj.getOid())){
                oidList.add(obj.getOid());
            }
        }
        return oidList;
    }

    @Override
    public boolean existsByOidAndLb(String oid, String lb) {
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxObject::getOid, oid);
        queryWrapper.eq(ZyfxObject::getLb, lb);
        long icount = this.count(queryWrapper);
        return icount > 0;
    }

    @Override
    public ZyfxObject findOneNoDelete(String id) {
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxObject::getId, id);
        // limit 1 means getOne receives at most one row even if the id matches more than one.
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }

    @Override
    public IPage<ZyfxObject> spatialSeach(String mapno, String range, String xzqdm, String wkt,
                                          String schemeId, String catalogIds, int groupType,
                                          String filterParam, String sortParam,
                                          int page, int size) throws Exception {
        // The box starts inverted (xmin 180, xmax -180), so the first real extent replaces it
        // through the min/max comparisons below.
        double xmin = 180;
        double ymin = 90;
        double xmax = -180;
        double ymax = -90;

        boolean isRangeExists = false;
        // A map sheet sets the box directly, and a range and a district widen it by union.
        // Example: range 100..110 and a district at 105..115 give xmin 100 and xmax 115.
        if (StrUtil.isNotBlank(mapno)) {
            GeoJfb geoJfb = geoJfbService.findByMapNo(mapno);
            if (geoJfb != null) {
                xmin = geoJfb.getMinl();
                ymin = geoJfb.getMinb();
                xmax = geoJfb.getMaxl();
                ymax = geoJfb.getMaxb();
                isRangeExists = true;
            }
        }
        if (StrUtil.isNotBlank(range)) {
            String[] rangeArr = range.split(";");
            // range is "xmin;ymin;xmax;ymax"; any other number of parts is ignored, and a
            // non-numeric part throws.
            if (rangeArr.length == 4) {
                double xminT = Double.parseDouble(rangeArr[0]);
                double yminT = Double.parseDouble(rangeArr[1]);
                double xmaxT = Double.parseDouble(rangeArr[2]);
                double ymaxT = Double.parseDouble(rangeArr[3]);
                xmin = xminT < xmin ? xminT : xmin;
                ymin = yminT < ymin ? yminT : ymin;
                xmax = xmaxT > xmax ? xmaxT : xmax;
                ymax = ymaxT > ymax ? ymaxT : ymax;
                isRangeExists = true;
            }
        }
        if (StrUtil.isNotBlank(xzqdm)) {
            // The district is looked up inside the default district set.
            DistrictItemDTO defaultDistrictItem = districtService.getDefaultDistrictItem(null);
            DistrictItemDTO districtItemDTO = districtService.getDistrictItemDetail(defaultDistrictItem.getDistrictId(), xzqdm);
            if (districtItemDTO != null) {
                double xminT = districtItemDTO.getExtent().getXmin();
                double yminT = districtItemDTO.getExtent().getYmin();
                double xmaxT = districtItemDTO.getExtent().getXmax();
                double ymaxT = districtItemDTO.getExtent().getYmax();
                xmin = xminT < xmin ? xminT : xmin;
                ymin = yminT < ymin ? yminT : ymin;
                xmax = xmaxT > xmax ? xmaxT : xmax;
                ymax = ymaxT > ymax ? ymaxT : ymax;
                isRangeExists = true;
            }
        }
        if (StrUtil.isEmpty(sortParam)) {
            sortParam = "SORT_id_DESC";
        }
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam,
                sortParam, ZyfxObject.class);

        // The catalog link is always joined because the scheme filter below always applies.
        queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
        if (groupType > 0) {
            queryWrapper.eq(ZyfxObject::getGrouptype, groupType);
        }
        //限定在当前目录方案下
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid, schemeId);
        if (StringUtils.isNotEmpty(catalogIds)) {//指定目录范围
            String[] catalogIdsArray = catalogIds.split(",");
            queryWrapper.in(ZyfxCatalogObject::getCatalogid, catalogIdsArray);
        }

        if (isRangeExists) {
            double finalXmin = xmin;
            double finalYmin = ymin;
            double finalXmax = xmax;
            double finalYmax = ymax;
            // Keeps an object unless its box lies fully outside the search box, so overlapping or
            // touching boxes pass. Example: with a search of 100..110, an object at 108..120 is
            // kept, while one at 111..120 is dropped because its xmin 111 > 110.
            queryWrapper.not(sub -> {
                sub.gt(ZyfxObject::getXmin, finalXmax).or().gt(ZyfxObject::getYmin, finalYmax).or()
                        .lt(ZyfxObject::getXmax, finalXmin).or().lt(ZyfxObject::getYmax, finalYmin);
            });
        }
        if (StrUtil.isNotBlank(wkt)) {
            // The WKT is passed as bound parameter {0} and tested with PostGIS ST_Intersects
            // against each object's envelope.
            queryWrapper.apply("ST_Intersects(ST_GeomFromText({0}), " +
                    "ST_MakeEnvelope(f_xmin, f_ymin, f_xmax, f_ymax))", wkt);
        }
        Page<ZyfxObject> pageT = new Page<>(page, size);

        IPage<ZyfxObject> pageResults = this.page(pageT, queryWrapper);
        List<ZyfxObject> listResults = pageResults.getRecords();
        if (listResults.size() > 0 && StrUtil.isNotBlank(filterParam)) {
        }

        // Flags and access counts are added after paging; no detail is attached.
        String userId = iTokenService.queryCurrentSysUserId();
        wrapperFavoriteAndCart(userId, listResults);
        wapperStInfo(listResults);
        return pageResults;
    }

    @Override
    public List<String> uploadTemplate(String type, MultipartFile file, String nodeId, String schemeId) {
        // Returns the error messages; an empty list means every processed row was saved.
        List<String> errorMessageList = new ArrayList<>();
        InputStream inputStream = null;
        XSSFWorkbook workbook = null;
        try {
            // Maps sheet headers to fields, and several headers can share one field. "otherparams"
            // marks extension columns that are collected into kzxxData rather than into fields.
            HashMap<String, String> mapRelation = new HashMap<>();
            mapRelation.put("资源标识", "bsm");
            mapRelation.put("服务名称", "name");
            mapRelation.put("服务别名", "alias");
            mapRelation.put("服务简称", "shortname");
            mapRelation.put("摘要", "abstractZ");
            mapRelation.put("关键词", "keyword");
            mapRelation.put("资源主题", "zyzt");
            mapRelation.put("业务类别", "ywlb");
            mapRelation.put("服务类别", "lb");
            mapRelation.put("服务格式", "gs");
            mapRelation.put("服务容量", "fwrl");
            mapRelation.put("访问地址", "url");
            mapRelation.put("覆盖范围", "fgfw");
            mapRelation.put("行政区划", "xzqmc");
            mapRelation.put("坐标系", "srs");
            mapRelation.put("投影方式", "prj");
            mapRelation.put("高程基准", "gcjz");
            mapRelation.put("四至-东", "xmax");
            mapRelation.put("四至-南", "ymin");
            mapRelation.put("四至-西", "xmin");
            mapRelation.put("四至-北", "ymax");
            mapRelation.put("分辨率", "kjfbl");
            mapRelation.put("比例尺", "scales");
            mapRelation.put("采集设备", "cjsb");
            mapRelation.put("更新频次", "gxpc");
            mapRelation.put("更新周期", "gxpc");
            mapRelation.put("建设时间", "jssj");
            mapRelation.put("注册时间", "zcsj");
            mapRelation.put("发布时间", "fbsj");
            mapRelation.put("服务来源", "lylx");
            mapRelation.put("业务名称", "ywmc");
            mapRelation.put("业务编码", "ywbm");
            mapRelation.put("主管部门", "zgdw");
            mapRelation.put("建设单位", "jsdw");
            mapRelation.put("注册单位", "hjdw");
            mapRelation.put("共享类型", "gxlx");
            mapRelation.put("公开类型", "kflx");
            mapRelation.put("获取方式", "hqfs");
            mapRelation.put("安全级别", "aqjb");
            mapRelation.put("联系人", "lxr");
            mapRelation.put("联系方式", "lxfs");
            mapRelation.put("服务版本", "version");
            mapRelation.put("更新时间", "gxsj");
            mapRelation.put("更新人", "gxr");
            mapRelation.put("更新说明", "gxsm");
            mapRelation.put("生产日期", "scsj");
            mapRelation.put("目录的数据存储总量(G)", "otherparams");
            mapRelation.put("结构化信息记录总数（万）", "otherparams");
            mapRelation.put("已共享的数据存储量（G）", "otherparams");
            mapRelation.put("已共享结构化记录数（万）", "otherparams");
            mapRelation.put("已开放的数据存储量（G）", "otherparams");
            mapRelation.put("已开放结构化记录数（万）", "otherparams");
            mapRelation.put("数据所属领域", "otherparams");
            mapRelation.put("数据来源事项基本目录名称", "otherparams");
            mapRelation.put("数据来源事项基本目录编码", "otherparams");
            mapRelation.put("数据所在层级", "otherparams");
            mapRelation.put("数据目录共享条件", "otherparams");
            mapRelation.put("数据目录开放条件", "otherparams");
            mapRelation.put("数据分级", "otherparams");
            mapRelation.put("数据来源事项实施清单名称", "otherparams");
            mapRelation.put("数据来源事项实施清单编码", "otherparams");
            mapRelation.put("数据关联事项基本目录名称", "otherparams");
            mapRelation.put("数据关联事项基本目录编码", "otherparams");
            mapRelation.put("数据加工程度", "otherparams");
            mapRelation.put("是否发布", "otherparams");
            mapRelation.put("目录标签", "otherparams");
            mapRelation.put("应用场景", "otherparams");
            mapRelation.put("提供渠道", "otherparams");
            mapRelation.put("是否回流地市（州）", "otherparams");
            mapRelation.put("回流是否能区分地市（州）", "otherparams");
            mapRelation.put("数据名称", "name");
            mapRelation.put("数据类别", "lb");
            mapRelation.put("数据格式", "gs");
            mapRelation.put("数据量（MB）", "sjl");
            mapRelation.put("文件/记录数", "wjs");
            mapRelation.put("空间分辨率", "kjfbl");
            mapRelation.put("采集设备", "cjsb");
            mapRelation.put("更新频次", "gxpc");
            mapRelation.put("更新频次描述", "gxpcms");
            mapRelation.put("数据版本", "version");
            mapRelation.put("汇交时间", "hjtime");
            mapRelation.put("数据来源", "lylx");
            mapRelation.put("项目名称", "xmmc");
            mapRelation.put("项目编号", "xmbh");
            mapRelation.put("生产单位", "scdw");
            mapRelation.put("汇交单位", "hjdw");
            mapRelation.put("信息资源格式类型", "xxzygslx");
            mapRelation.put("其他类型资源格式描述", "xxzygsms");
            mapRelation.put("共享条件", "gxtj");
            mapRelation.put("开放条件", "kftj");
            mapRelation.put("数据时间范围", "sjfw");

            // 必填项进入数据库的时候过滤
            List<String> keys = Arrays.asList("数据名称",
                    "资源标识", "摘要",
                    "关键词", "业务类别",
                    "数据类别", "数据格式",
                    "信息资源格式类型", "数据量（MB）", "覆盖范围",
                    "更新周期", "数据版本", "汇交时间",
                    "发布时间", "数据来源", "共享类型",
                    "公开类型", "获取方式", "安全级别",
                    "数据所属领域", "数据所在层级");

            List<Integer> keyIndex = new ArrayList<>(); //存放必填项的角标
            if (file != null) {
                inputStream = file.getInputStream();
            }
            workbook = new XSSFWorkbook(inputStream);
            XSSFSheet sheet = workbook.getSheetAt(0);
            HashMap<Integer, String> hashMap = new HashMap<>();
            Row titleRow = sheet.getRow(0);
            Integer pathindex = -1;
            // The header row records each recognised column, the column of "分类目录" (the catalog
            // path) and the indexes of required columns; unknown headers are ignored.
            for (int i = 0; i < titleRow.getLastCellNum(); i++) {
                String name = titleRow.getCell(i).toString();
                if (mapRelation.containsKey(name)) {
                    hashMap.put(i, mapRelation.get(name));
                }
                if (name.equals("分类目录")) {
                    pathindex = i;
                }
                if (keys.contains(name)) {
                    keyIndex.add(i);
                }
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Category labels map to codes; a label not listed is stored unchanged.
            HashMap lbMap = new HashMap();
            lbMap.put("查询核验", "verification");
            lbMap.put("电子证照", "elecLicense");
            lbMap.put("基础底图", "basemap");
            lbMap.put("地图服务", "mapservice");
            lbMap.put("地图组件", "mapcomponent");
            lbMap.put("分析服务", "analysisservice");
            lbMap.put("统计服务", "statisticalservice");
            lbMap.put("配号服务", "allocationservice");
            lbMap.put("系统对接", "systemdocking");
            lbMap.put("其他服务", "otherservice");
            lbMap.put("地图", "map");
            lbMap.put("证照", "licence");
            lbMap.put("库表", "dbtalbe");
            lbMap.put("文件", "file");
            lbMap.put("文件夹", "folder");
            lbMap.put("其他", "other");
            // Coverage labels map to codes 1..9 and update-frequency labels to 1..8, stored as
            // strings; other text passes through.
            HashMap fgfwMap = new HashMap();
            fgfwMap.put("全球", 1);
            fgfwMap.put("全国", 2);
            fgfwMap.put("全省", 3);
            fgfwMap.put("省本级", 4);
            fgfwMap.put("各地市", 5);
            fgfwMap.put("全市", 6);
            fgfwMap.put("各县（区）", 7);
            fgfwMap.put("全县（区）", 8);
            fgfwMap.put("其他", 9);

            HashMap gxpcMap = new HashMap();
            gxpcMap.put("每年", 1);
            gxpcMap.put("每季度", 2);
            gxpcMap.put("每月", 3);
            gxpcMap.put("每周", 4);
            gxpcMap.put("每日", 5);
            gxpcMap.put("实时", 6);
            gxpcMap.put("按需", 7);
            gxpcMap.put("其他", 8);

            // Row 0 is the header, so i, used in messages, counts the first data row as 1.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                try{
                    Row row = sheet.getRow(i);
                    // Rows whose second and third cells are both absent are skipped without a
                    // message.
                    if (row.getCell(1) == null && row.getCell(2) == null) {
                        continue;
                    }
                    JSONObject kzxxJson = new JSONObject();
                    JSONObject jsonObj = new JSONObject();
                    boolean lackKey = false;
                    for (Map.Entry<Integer, String> entry : hashMap.entrySet()) {
                        String value = row.getCell(entry.getKey()) == null ? null : row.getCell(entry.getKey()).toString();
                        // Non-empty extension columns are stored under their header text.
                        if (entry.getValue().equals("otherparams") && !StringUtils.isEmpty(value)) {
                            kzxxJson.put(titleRow.getCell(entry.getKey()).toString(), row.getCell(entry.getKey()).toString());
                        } else if (keyIndex.contains(entry.getKey()) && StringUtils.isEmpty(value)) {
                            errorMessageList.add("第" + i + "行入库失败，关键字 " + sheet.getRow(0).getCell(entry.getKey()) + " 未填写！");
                            lackKey = true;
                        } else {
                            if (StringUtils.isEmpty(value)) {
                                continue;
                            }
                            switch (entry.getValue()) {
                                case "gs":
                                    // Format labels map to format codes, for example "栅格" to
                                    // "Tif"; any unlisted label becomes "Other".
                                    jsonObj.put(entry.getValue(), value.equals("矢量") ? "ShapeFile" : value.equals("栅格") ? "Tif" : value.equals("三维") ? "ModelDataset" : value.equals("图片") ? "Picture" : value.equals("文档") ? "DatumDataset" : value.equals("表格") ? "Table" : value.equals("视频") ? "Video" : value.equals("数据库") ? "FeatureClass" : "Other");
                                    break;
                                case "fgfw":
                                    jsonObj.put(entry.getValue(), fgfwMap.containsKey(value.toString()) ? fgfwMap.get(value).toString() : value);
                                    break;
                                case "lb":
                                    jsonObj.put(entry.getValue(), lbMap.containsKey(value.toString()) ? lbMap.get(value).toString() : value);
                                    break;
                                case "gxpc":
                                    jsonObj.put(entry.getValue(), gxpcMap.containsKey(value.toString()) ? gxpcMap.get(value).toString() : value);
                                    break;
                                case "gxlx":
                                    // "无条件共享" gives 1, "有条件共享" gives 2, and any other text gives
                                    // 3; kflx below follows the same rule for opening types.
                                    jsonObj.put(entry.getValue(), value.equals("无条件共享") ? 1 : (value.equals("有条件共享") ? 2 : 3));
                                    break;
                                case "kflx":
                                    jsonObj.put(entry.getValue(), value.equals("无条件开放") ? 1 : (value.equals("有条件开放") ? 2 : 3));
                                    break;
                                case "xzqmc":
                                    jsonObj.put(entry.getValue(), value);
                                    // The district name is kept, and the code of the first
                                    // district item found by that name is added as xzqdm.
                                    List<DmDistrictItem> dmDistrictItemList = dmDistrictItemDao.selectByPId(null, null, value);
                                    if (dmDistrictItemList.size() > 0) {
                                        jsonObj.put("xzqdm", dmDistrictItemList.get(0).getCode());
                                    }
                                    break;
                                case "sjfw":
                                    // Example: "2020.01-2021.12" gives sjfw "2020-01" and sjfwjs
                                    // "2021-12"; a part without a dot is ignored.
                                    String[] times = value.split("-");
                                    if (times.length > 0 && times[0].contains(".")) {
                                        jsonObj.put(entry.getValue(), times[0].replace(".", "-"));
                                    }
                                    if (times.length > 1 && times[1].contains(".")) {
                                        jsonObj.put("sjfwjs", times[1].replace(".", "-"));
                                    }
                                    break;
                                case "scsj":
                                case "jssj":
                                case "zcsj":
                                case "fbsj":

                                case "gxsj":
                                case "hjtime":
                                    // Dots become dashes, so "2021.05.01" is stored as
                                    // "2021-05-01".
                                    jsonObj.put(entry.getValue(), row.getCell(entry.getKey()).toString().replace(".", "-"));
                                    break;
                                case "lxfs":
                                    jsonObj.put(entry.getValue(), value);
                                    break;
                                default:
                                    // All-digit text becomes an Integer and decimal or exponent
                                    // text a Double, so a numeric cell read as "12.0" becomes 12.0
                                    // and "007" becomes 7. A digit string too long for an int
                                    // throws, and the row fails.
                                    jsonObj.put(entry.getValue(), value.matches("^[0-9]+$") ? Integer.parseInt(value) : (value.matches("^[+-]?[0-9]+(\\.[0-9]+)?([eE][+-]?[0-9]+)?$") ? Double.parseDouble(value) : value));
                                    break;
                            }
                        }
                    }
                    if (!lackKey) {
                        // A placeholder root with id "-1" carries the scheme and group type into
                        // addNode for the first path level.
                        ZyfxCatalog catalogNode = new ZyfxCatalog();
                        catalogNode.setId("-1");
                        catalogNode.setSchemeid(schemeId);
                        catalogNode.setGrouptype(Integer.parseInt(type));
                        catalogNode.setNodetype(0);
                        if (pathindex != -1) {
                            // A path "A/B/C" finds or creates A under the root, B under A and C
                            // under B; the leaf's id then replaces nodeId. Without a path column
                            // nodeId becomes "-1" and the code stays null.
                            for (String nodename : row.getCell(pathindex).toString().split(Pattern.quote("/"))) {
                                catalogNode = addNode(catalogNode, nodename);
                            }
                        }
                        nodeId = catalogNode.getId();
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown properties are ignored, so keys meant for the detail class do
                        // not break parsing into ZyfxObject.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        ZyfxObject zyfxObject = mapper.readValue(jsonObj.toString(), ZyfxObject.class);
                        zyfxObject.setGrouptype(Integer.parseInt(type));
                        // The publish time is always set to now, replacing any sheet value.
                        zyfxObject.setFbsj(new Date());
                        // 将其他参数放到otherparams中
                        JSONObject otherJson = new JSONObject();
                        // The extension JSON is nested as a string under kzxxData inside
                        // otherparams.
                        otherJson.put("kzxxData", kzxxJson.toString());
                        //判断类型
                        switch (type) {
                            case "1": //数据
                                ZyfxDataset zyfxDataset = mapper.readValue(jsonObj.toString(), ZyfxDataset.class);
                                zyfxDataset.setOtherparams(otherJson.toString());
                                // saveOneDataSet2 checks the code, so a duplicate bsm fails this
                                // row with a message; the catalog link is added only if absent.
                                String dataId = this.saveOneDataSet2(zyfxObject, zyfxDataset, null, null);
                                zyfxCatalogObjectService.saveIfNotExists(catalogNode.getSchemeid(), nodeId, dataId, catalogNode.getCode(), 1);
                                break;
                            case "2": //服务
                                ZyfxServiceset zyfxServiceset = mapper.readValue(jsonObj.toString(), ZyfxServiceset.class);
                                zyfxServiceset.setOtherparams(otherJson.toString());
                                String serviceId = this.saveOneServiceSet2(zyfxObject, zyfxServiceset, null, null);
                                zyfxCatalogObjectService.saveIfNotExists(catalogNode.getSchemeid(), nodeId, serviceId, catalogNode.getCode(), 2);
                                break;
                            case "3": //工具
                                // Tool rows get no otherparams.
                                ZyfxToolset zyfxToolset = mapper.readValue(jsonObj.toString(), ZyfxToolset.class);
                                String toolId = this.saveOneToolSet2(zyfxObject, zyfxToolset, null, null);
                                zyfxCatalogObjectService.saveIfNotExists(catalogNode.getSchemeid(), nodeId, toolId, catalogNode.getCode(), 3);
                                break;
                        }
                    }
                }catch (Exception e){
                    // A failing row is reported and the loop continues with the next one.
                    e.printStackTrace();
                    errorMessageList.add("第" + i + "行入库失败，"+e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessageList.add("入库失败，"+e.getMessage());
        } finally {
            // Both are closed on every path, including after a failure to open the workbook.
            IoUtil.close(workbook);
            IoUtil.close(inputStream);
        }
        return errorMessageList;
    }

/**
 * Creates a catalog node, or reuses an existing one, under parentNode. Name, scheme, node type and
 * group type are taken from the parent.
 */
private ZyfxCatalog addNode(ZyfxCatalog parentNode, String nodeName) {
    ZyfxCatalog zyfxCatalog = new ZyfxCatalog();
    zyfxCatalog.setPid(parentNode.getId());
    zyfxCatalog.setName(nodeName);
    zyfxCatalog.setSchemeid(parentNode.getSchemeid());
    zyfxCatalog.setNodetype(parentNode.getNodetype());
    zyfxCatalog.setGrouptype(parentNode.getGrouptype());

    LambdaQueryWrapper<ZyfxCatalog> queryWrapper = Wrappers.lambdaQuery();
    queryWrapper.eq(ZyfxCatalog::getName, zyfxCatalog.getName());
    queryWrapper.eq(ZyfxCatalog::getPid, zyfxCatalog.getPid());
    // Any existing node with the same name under the same parent is reused, and the first one
    // found wins; the scheme is not part of the match.
    List<ZyfxCatalog> zyfxCatalogList = zyfxCatalogMapper.selectList(queryWrapper);
    if (zyfxCatalogList.size() > 0) {
        return zyfxCatalogList.get(0);
    } else {
        // New nodes get a snowflake id.
        Long id = IdUtil.getSnowflakeNextId();
        zyfxCatalog.setId(id.toString());

        //生成本级编码
        String maxNodeCode = zyfxCatalogMapper.queryMaxNodeCode(parentNode.getId());
        String nodeCode = null;
        int level = 0;
        // The sibling with the highest code sets the next one: "S1-1-10003" is cut at its last
        // dash and becomes "S1-1-10004".
        if (StrUtil.isNotEmpty(maxNodeCode)) {
            int start = maxNodeCode.lastIndexOf("-");
            String addCode = maxNodeCode.substring(start + 1);
            String pNodeCode = maxNodeCode.substring(0, start == -1 ? maxNodeCode.length() : start);
            int iCode = Integer.parseInt(addCode);
            nodeCode = String.format("%s-%d", pNodeCode, iCode + 1);
            // Under the placeholder root the level is 1; otherwise it is the parent's level plus
            // one, or 0 when the parent has none.
            level = parentNode.getId() == "-1" ? 1 : parentNode.getLevel() == null ? 0 : parentNode.getLevel() + 1;
        } else {
            if (parentNode.getId() == "-1") {
                level = 1;
                // First node under the root: scheme "S1" gives "S1-1-10000". First child of a node
                // gives its code plus "-10000".
                nodeCode = String.format("%s%s-%d", parentNode.getSchemeid(), -1, 10000);
            } else {
                nodeCode = String.format("%s-%d", parentNode.getCode(), 10000);
                if (parentNode.getLevel() != null) {
                    level = parentNode.getLevel() + 1;
                }
            }
        }
        zyfxCatalog.setCode(nodeCode);
        zyfxCatalog.setLevel(level);
        // The sort is placed after siblings: with sorts 3 and 7 the new node gets 8, and with no
        // siblings it gets 1.
        long order = this.queryMaxSort(parentNode.getId(), zyfxCatalog.getSchemeid()) + 1;
        zyfxCatalog.setSort((int) order);
        zyfxCatalogMapper.insert(zyfxCatalog);
        return zyfxCatalog;
    }
}

    /**
     * Returns the highest sort among nodes with this parent and scheme, or 0 when the aggregate is
     * null.
     */
    private long queryMaxSort(String pid, String schemeId) {
        String aliasname = "maxsort";
        MPJLambdaWrapper<ZyfxCatalog> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.selectMax(ZyfxCatalog::getSort, aliasname)
                .eq(ZyfxCatalog::getPid, pid)
                .eq(ZyfxCatalog::getSchemeid, schemeId);

        Map<String, Object> mapResult = zyfxCatalogMapper.selectMaps(queryWrapper).get(0);
        long maxSort = 0;
        if (mapResult != null && mapResult.containsKey(aliasname)) {
            maxSort = mapResult.get(aliasname) == null ? 0 : ((Number) mapResult.get(aliasname)).longValue();
        }
        return maxSort;
    }

    /**
     * Counts all favorites and all applications for the object, across every user.
     */
    private ZyfxObjectSt queryStInfo(String objectId) {
        LambdaQueryWrapper<ZyfxFavorite> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxFavorite::getObjectid, objectId);
        long favoriteCount = zyfxFavoriteMapper.selectCount(queryWrapper);

        LambdaQueryWrapper<ZyfxObjectApply> queryWrapperApply = Wrappers.lambdaQuery();
        queryWrapperApply.eq(ZyfxObjectApply::getObjectid, objectId);
        long applyCount = zyfxObjectApplyMapper.selectCount(queryWrapperApply);

        ZyfxObjectSt stInfo = new ZyfxObjectSt();
        stInfo.setApplyCount(applyCount);
        stInfo.setFavoriteCount(favoriteCount);
        return stInfo;
    }

    /**
     * For each field bound to a dictionary, flattens that dictionary's tree into a list and pairs
     * it with the field's name and alias.
     */
    private List<FldDicts> queryObjectRelFldDicts(String objectId) {
        List<FldDicts> fldDicts = new ArrayList<>();
        LambdaQueryWrapper<ZyfxDictfld> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxDictfld::getObjectid, objectId);
        List<ZyfxDictfld> zyfxDictflds = zyfxDictfldMapper.selectList(queryWrapper);
        for (ZyfxDictfld zyfxDictfld : zyfxDictflds) {
            DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(zyfxDictfld.getDictkey());
            TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
            treeNodeConfig.setIdKey("id");
            treeNodeConfig.setParentIdKey("fatherId");
            List<DmDictValue> dictValues = new ArrayList<DmDictValue>();
            List<DmDictValue> dictTrees = new ArrayList<DmDictValue>();
            ((List) dictTrees).add(dictionaryTree);
            BaseTreeUtil.treeListToList(dictTrees, dictValues, treeNodeConfig);

            FldDicts fldDict = new FldDicts();
            fldDict.setFldname(zyfxDictfld.getFldname());
            fldDict.setFldAlias(zyfxDictfld.getFldAlias());
            fldDict.setDicts(dictValues);

            fldDicts.add(fldDict);
        }
        return fldDicts;
    }

    /**
     * Throws when another object already has the same name; on edit the object's own row is
     * excluded.
     */
    private void checkZyfxObject(ZyfxObject zyfxObject) throws Exception {
        boolean isOld = StrUtil.isNotEmpty(zyfxObject.getId());
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxObject::getName, zyfxObject.getName());
        if (isOld) {
            queryWrapper.ne(ZyfxObject::getId, zyfxObject.getId());
        }
        long iCount = this.count(queryWrapper);
        if (iCount > 0) {
            throw new Exception("名称已存在!");
        }
    }

    /**
     * Objects missing from the access map keep their current accessCount.
     */
    private void wapperStInfo(List<ZyfxObject> listResults) {
        if (listResults.size() > 0) {
            List<String> objectIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());

            Map<String, Long> mapCount = zyfxAccessService.queryAccessCountByObjectIds(objectIds);
            if (mapCount.size() > 0) {
                for (ZyfxObject zyfxObject : listResults) {
                    if (mapCount.containsKey(zyfxObject.getId())) {
                        zyfxObject.setAccessCount(mapCount.get(zyfxObject.getId()));
                    }
                }
            }
        }
    }

    /**
     * Loads the detail rows of one group type in a single query and attaches each to its object by
     * id; any other group type attaches nothing.
     */
    public void wrapperDetail(List<ZyfxObject> listResults, int groupType) throws Exception {
        if (listResults.size() > 0) {
            List<String> objectIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());

            if (groupType == 1) {
                LambdaQueryWrapper<ZyfxDataset> subQueryWrapper = Wrappers.lambdaQuery();
                subQueryWrapper.in(ZyfxDataset::getId, objectIds);
                List<ZyfxDataset> details = zyfxDatasetMapper.selectList(subQueryWrapper);
                for (ZyfxObject zyfxObject : listResults) {
                    ZyfxDataset detail = details.stream().filter(u -> u.getId().equals(zyfxObject.getId()))
                            .findFirst().orElse(null);
                    // Dataset otherparams is cleared before the detail is returned in list
                    // results.
                    detail.setOtherparams(null);
                    zyfxObject.setDetail(detail);
                }
            } else if (groupType == 2) {
                LambdaQueryWrapper<ZyfxServiceset> subQueryWrapper = Wrappers.lambdaQuery();
                subQueryWrapper.in(ZyfxServiceset::getId, objectIds);
                List<ZyfxServiceset> details = zyfxServicesetMapper.selectList(subQueryWrapper);
                for (ZyfxObject zyfxObject : listResults) {
                    ZyfxServiceset detail = details.stream().filter(u -> u.getId().equals(zyfxObject.getId()))
                            .findFirst().orElse(null);
                    // For list views, service detail loses its URL, parameters, examples and API
                    // list, and is marked as a temporary URL.
                    detail.setUrl(null);
                    detail.setIsTempUrl(true);
                    detail.setInputparams(null);
                    detail.setOutputparams(null);
                    detail.setOtherparams(null);
                    detail.setRequestexample(null);
                    detail.setReponseexample(null);
                    detail.setApiList(null);

                    zyfxObject.setDetail(detail);
                }
            } else if (groupType == 3) {
                LambdaQueryWrapper<ZyfxToolset> subQueryWrapper = Wrappers.lambdaQuery();
                subQueryWrapper.in(ZyfxToolset::getId, objectIds);
                List<ZyfxToolset> details = zyfxToolsetMapper.selectList(subQueryWrapper);
                for (ZyfxObject zyfxObject : listResults) {
                    ZyfxToolset detail = details.stream().filter(u -> u.getId().equals(zyfxObject.getId()))
                            .findFirst().orElse(null);
                    // Tool detail is stripped the same way, without an API list.
                    detail.setUrl(null);
                    detail.setIsTempUrl(true);
                    detail.setInputparams(null);
                    detail.setOutputparams(null);
                    detail.setOtherparams(null);
                    detail.setRequestexample(null);
                    detail.setReponseexample(null);
                    zyfxObject.setDetail(detail);
                }
            }
        }
    }

    @Override
    public void wrapperFavoriteAndCart(String userId, List<ZyfxObject> listResults) throws Exception {
        // Does nothing without a user or with an empty list. Flags are only ever set to 1 and
        // never reset.
        if (StrUtil.isNotBlank(userId) && listResults.size() > 0) {
            List<ZyfxFavorite> zyfxFavorites = new ArrayList<>();
            List<ZyfxCart> zyfxCarts = new ArrayList<>();
            List<ZyfxObjectApply> zyfxObjectApplys = new ArrayList<>();

            List<String> objectIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());

            LambdaQueryWrapper<ZyfxFavorite> subQueryWrapper1 = Wrappers.lambdaQuery();
            subQueryWrapper1.in(ZyfxFavorite::getObjectid, objectIds);
            subQueryWrapper1.eq(ZyfxFavorite::getUserid, userId);

            zyfxFavorites = zyfxFavoriteMapper.selectList(subQueryWrapper1);

            LambdaQueryWrapper<ZyfxCart> subQueryWrapper2 = Wrappers.lambdaQuery();
            subQueryWrapper2.in(ZyfxCart::getObjectid, objectIds);
            subQueryWrapper2.eq(ZyfxCart::getUserid, userId);
            zyfxCarts = zyfxCartMapper.selectList(subQueryWrapper2);

            LambdaQueryWrapper<ZyfxObjectApply> subQueryWrapper3 = Wrappers.lambdaQuery();
            subQueryWrapper3.in(ZyfxObjectApply::getUserid, userId);
            // Applications are filtered by user and by the Initiative type, not by object ids, so
            // all of the user's such applications are loaded.
            subQueryWrapper3.eq(ZyfxObjectApply::getDataApplyType, EnumDataApplyType.Initiative.value);
            zyfxObjectApplys = zyfxObjectApplyMapper.selectList(subQueryWrapper3);
            for (ZyfxObject zyfxObject : listResults) {
                // Objects.equals tolerates null ids on either side.
                boolean isFavorite = zyfxFavorites.stream().anyMatch(i -> Objects.equals(i.getObjectid(), zyfxObject.getId()));
                if (isFavorite) {
                    zyfxObject.setIsFavorite(1);
                }

                boolean isInCart = zyfxCarts.stream().anyMatch(i -> Objects.equals(i.getObjectid(), zyfxObject.getId()));
                if (isInCart) {
                    zyfxObject.setIsInCart(1);
                }

                boolean isApply = zyfxObjectApplys.stream().anyMatch(i -> Objects.equals(i.getObjectid(), zyfxObject.getId()));
                if (isApply) {
                    zyfxObject.setIsApply(1);
                }
            }
        }
    }

    @Override
    public Page<ZyfxObject> queryYykjToolSets(String filterParam, String sortParam,
                                              int inyykj, String mapModes, int page, int size) throws Exception {
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam,
                sortParam, ZyfxObject.class);
        // manageParam limits the query to group 3 and joins the toolset table as zt.
        queryWrapper = manageParam(queryWrapper, mapModes);

        // Only the value 1 filters; any other inyykj adds no filter.
        if (inyykj == 1) {
            queryWrapper.eq(ZyfxToolset::getInyykj, inyykj);
        }

        Page<ZyfxObject> pageT = new Page<>(page, size);
        IPage<ZyfxObject> pageResults = this.selectJoinListPage(pageT, ZyfxObject.class, queryWrapper);
        List<ZyfxObject> listResults = pageResults.getRecords();

        String userId = iTokenService.queryCurrentSysUserId();

        SysUserDTO userDTO = iTokenService.queryCurrentSysUser();
        // Collects the tools granted to the user's roles through power mandates, without
        // duplicates.
        List<String> roleIds = userDTO.getRoles().stream().map(m -> m.getId()).collect(Collectors.toList());
        List<String> ids = sysPowerGjService.listObjs(Wrappers.lambdaQuery(SysPowerGj.class)
                .in(BaseSysPower::getRelationId, roleIds).select(BaseSysPower::getMandateId), a -> a.toString()).stream().distinct().collect(Collectors.toList());
        if (!ids.isEmpty()) {
            // A fresh wrapper is built so the inyykj filter of the first query does not carry
            // over; granted tools are those with inyykj 0.
            queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxObject.class);
            queryWrapper = manageParam(queryWrapper, mapModes);
            queryWrapper.eq(ZyfxToolset::getInyykj, 0);
            queryWrapper.in(ZyfxObject::getId, ids);
            List<ZyfxObject> list = this.selectJoinList(ZyfxObject.class, queryWrapper);
            listResults.addAll(list);
            // Merges both lists, removes duplicates by id and sorts by id, which replaces the
            // requested order. Example: 10 page rows and 3 granted tools, one of them shared, give
            // 12 rows and a total of 12.
            listResults = listResults.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(s -> s.getId()))), ArrayList::new));
            pageT.setRecords(listResults);
            pageT.setTotal(listResults.size());
        }
        this.wrapperFavoriteAndCart(userId, listResults);
        return pageT;
    }

    /**
     * Adds the group-3 filter, the toolset columns copied onto the object, and the zt join.
     * mapModes "2" adds an equality test, "1,3" an IN list, and a non-numeric entry throws.
     */
    private MPJLambdaWrapper<ZyfxObject> manageParam(MPJLambdaWrapper<ZyfxObject> queryWrapper, String mapModes) {
        queryWrapper.eq(ZyfxObject::getGrouptype, 3);

        queryWrapper.selectAll(ZyfxObject.class);
        queryWrapper.selectAs("zt", ZyfxToolset::getInyykj, ZyfxObject::getInYykj);
        queryWrapper.selectAs("zt", ZyfxToolset::getOpenmode, ZyfxObject::getOpenmode);
        queryWrapper.selectAs("zt", ZyfxToolset::getToolkey, ZyfxObject::getToolkey);
        queryWrapper.selectAs("zt", ZyfxToolset::getMapmode, ZyfxObject::getMapmode);
        queryWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId, ZyfxObject::getId);


        if (StrUtil.isNotBlank(mapModes)) {
            String[] mapModeArr = mapModes.split(",");
            if (mapModeArr.length == 1) {
                int mapMode = Integer.parseInt(mapModeArr[0]);
                queryWrapper.eq(ZyfxToolset::getMapmode, mapMode);
            } else if (mapModeArr.length > 1) {
                List<Integer> mapModeList = Arrays.asList(mapModeArr).stream().map(item -> Integer.parseInt(item)).collect(Collectors.toList());
                queryWrapper.in(ZyfxToolset::getMapmode, mapModeList);
            }
        }
        return queryWrapper;
    }

    @Override
    public boolean resetService(String ids) {
        String[] idArr = ids.split(",");
        LambdaQueryWrapper<ZyfxObject> queryWrapper = Wrappers.lambdaQuery();
        if (idArr.length == 1) {
            queryWrapper.eq(ZyfxObject::getId, ids);
        } else {
            queryWrapper.in(ZyfxObject::getId, Arrays.asList(idArr));
        }
        queryWrapper.eq(ZyfxObject::getId, ids);

        // 目前默认返回已启用
        return true;
    }

    /**
     * Marks a single object. Unlike the list version, its application lookup is not filtered by
     * application type.
     */
    private void wrapperFavoriteAndCart(String userId, ZyfxObject zyfxObject) throws Exception {
        if (StrUtil.isNotBlank(userId) && zyfxObject != null) {
            List<ZyfxFavorite> zyfxFavorites = new ArrayList<>();
            List<ZyfxCart> zyfxCarts = new ArrayList<>();
            List<ZyfxObjectApply> zyfxObjectApplys = new ArrayList<>();

            LambdaQueryWrapper<ZyfxFavorite> subQueryWrapper1 = Wrappers.lambdaQuery();
            subQueryWrapper1.eq(ZyfxFavorite::getObjectid, zyfxObject.getId());
            subQueryWrapper1.eq(ZyfxFavorite::getUserid, userId);
            zyfxFavorites = zyfxFavoriteMapper.selectList(subQueryWrapper1);

            LambdaQueryWrapper<ZyfxCart> subQueryWrapper2 = Wrappers.lambdaQuery();
            subQueryWrapper2.eq(ZyfxCart::getObjectid, zyfxObject.getId());
            subQueryWrapper2.eq(ZyfxCart::getUserid, userId);
            zyfxCarts = zyfxCartMapper.selectList(subQueryWrapper2);

            LambdaQueryWrapper<ZyfxObjectApply> subQueryWrapper3 = Wrappers.lambdaQuery();
            subQueryWrapper3.in(ZyfxObjectApply::getUserid, userId);
            zyfxObjectApplys = zyfxObjectApplyMapper.selectList(subQueryWrapper3);

            boolean isFavorite = zyfxFavorites.stream().anyMatch(i -> i.getObjectid().equals(zyfxObject.getId()));
            if (isFavorite) {
                zyfxObject.setIsFavorite(1);
            }

            boolean isInCart = zyfxCarts.stream().anyMatch(i -> i.getObjectid().equals(zyfxObject.getId()));
            if (isInCart) {
                zyfxObject.setIsInCart(1);
            }

            boolean isApply = zyfxObjectApplys.stream().anyMatch(i -> i.getObjectid().equals(zyfxObject.getId()));
            if (isApply) {
                zyfxObject.setIsApply(1);
            }
        }
    }

    @Override
    public List<ZyfxObjectDetail> findMetaDetailsByRelatedId(String relatedIds, boolean havaDataSet, boolean tempUrl) {
        //校验登录是否过期
        try{
            // The call checks that the login is still valid before any rows are read.
            iTokenService.queryCurrentSysUserWithNull();
            List<ZyfxObjectDetail> result = new ArrayList<>();
            QueryWrapper<ZyfxObject> queryWrapper = new QueryWrapper<>();

            String[] ids = relatedIds.split(",");

            for (String relatedId : ids) {
                // PostgreSQL test: each id matches objects whose comma-separated f_relatedid
                // contains it as a whole element, so for "a,b,c" the id "b" matches and "ab" does
                // not. The ids are joined with OR.
                queryWrapper.or().apply("{0} = ANY (string_to_array(f_relatedid, ','))", relatedId);
            }


            List<ZyfxObject> listResults = this.list(queryWrapper);

            for (int i = 0; i < listResults.size(); i++) {
                ZyfxObject baseInfo = listResults.get(i);
                if (baseInfo == null) {
                    return null;
                }

                String currentUserId = null;
                try {
                    currentUserId = iTokenService.queryCurrentSysUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each matched object counts as one access, the same as in findDetailById.
                zyfxAccessService.addOneAccess(baseInfo.getId(), currentUserId);
                LambdaUpdateWrapper<ZyfxObject> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.eq(ZyfxObject::getId, baseInfo.getId());
                updateWrapper.setSql("f_acount = f_acount + 1");
                this.update(updateWrapper);
                try {
                    wrapperFavoriteAndCart(currentUserId, baseInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ZyfxObjectDetail zyfxObjectDetail = new ZyfxObjectDetail();
                zyfxObjectDetail.setBase(baseInfo);
                int groupType = baseInfo.getGrouptype();
                if (groupType == 1) {
                    ZyfxDataset detail = zyfxDatasetMapper.selectById(baseInfo.getId());
                    if (havaDataSet && StringUtils.isNotEmpty(detail.getDataid())) {
                        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(detail.getDataid());
                        zyfxObjectDetail.setDataset(datasetDTO);
                    }
                    zyfxObjectDetail.setDetail(detail);
                } else if (groupType == 2) {
                    ZyfxServiceset detail = zyfxServicesetMapper.selectById(baseInfo.getId());
                    // Service detail loses its URL and input parameters, and no proxy or token
                    // rewriting is done.
                    detail.setUrl(null);
                    detail.setIsTempUrl(true);
                    detail.setInputparams(null);
                    zyfxObjectDetail.setDetail(detail);
                } else if (groupType == 3) {
                    ZyfxToolset detail = zyfxToolsetMapper.selectById(baseInfo.getId());
                    zyfxObjectDetail.setDetail(detail);
                }

                // Only the base object and its detail are returned; statistics, recommendations,
                // dictionaries and files are left null.
                zyfxObjectDetail.setStInfo(null);
                zyfxObjectDetail.setRecommends(null);
                zyfxObjectDetail.setFldDicts(null);
                zyfxObjectDetail.setFiles(null);
                result.add(zyfxObjectDetail);
            }
            return result;
        }catch(Exception e){
            // Any failure is printed and gives null instead of a partial list.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 权限服务查询
     *
     * @param relationId 角色ID
     */
    @Override
    public IPage<ZyfxObject> queryPowerPage(PageParam page, String relationId, String name, String lb, String aqj) {
        // PageParam's page and size are passed straight into the page request.
        return baseMapper.queryPowerPage(new Page(page.getPage(), page.getSize()),
                relationId, name, lb, aqj);
    }

    /**
     * 查询我的资源
     */
    @Override
    public List<Map<String, Object>> findMyResources(String userId, String name, Integer resourceType, Integer authorizationType) {
        return baseMapper.queryMyResources(userId, name, resourceType, authorizationType);
    }

    @Override
    public List<ZyfxServiceset> queryZyfxServicesetByVirtualUrl(String id, String virtualUrl){
        // Finds service sets that already use this virtual URL, excluding the row being edited
        // when its id is given.
        LambdaQueryWrapper<ZyfxServiceset> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ZyfxServiceset::getVirtualUrl, virtualUrl);
        if(StringUtils.isNotEmpty(id)){
            wrapper.ne(ZyfxServiceset::getId, id);
        }
        return zyfxServicesetMapper.selectList(wrapper);
    }

    @Override
    public List<ZyfxServicesetApi> queryZyfxServicesetApiByVirtualUrl(String id, String virtualUrl){
        // The same duplicate lookup as above, applied to API rows.
        LambdaQueryWrapper<ZyfxServicesetApi> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ZyfxServicesetApi::getVirtualUrl, virtualUrl);
        if(StringUtils.isNotEmpty(id)){
            wrapper.ne(ZyfxServicesetApi::getId, id);
        }
        return zyfxServicesetApiService.list(wrapper);
    }

    @Override
    public String copyOneToolSet(String id) throws Exception {
        ZyfxObject baseInfo = this.getById(id);
        Assert.notNull(baseInfo, "工具不存在！");
        // 判断名字是否合法，服务名字不允许重复
        String name = baseInfo.getName() + "-副本";
        int index = 0;
        // The name is "X-副本" if free; otherwise "X-副本(1)", "X-副本(2)" and so on until queryByName
        // returns nothing.
        while (baseMapper.queryByName(name) != null) {
            index++;
            name = String.format("%s-副本(%d)", baseInfo.getName(), index);
        }
        baseInfo.setName(name);
        // With the id cleared, saveOneToolSet inserts a new object, and every other field,
        // including image id, status and access count, is copied from the original.
        baseInfo.setId((String) null);

        ZyfxToolset zyfxToolset = zyfxToolsetMapper.selectById(id);
        zyfxToolset.setId((String) null);

        // ***************** start 特殊处理计划 *****************
        String innerParams = zyfxToolset.getInnerparams();
        if (StringUtils.isNotEmpty(innerParams)) {
            JSONObject innerParamsJson = JSONObject.parseObject(innerParams);
            // 看看planId是否为空
            String oldplanId = innerParamsJson.getString("planId");
            if (StringUtils.isNotEmpty(oldplanId)) {
                // 复制计划
                String newplanId = null;
                // 先尝试复制云查询计划
                if (StringUtils.isEmpty(newplanId)) {
                    try {
                        newplanId = cloudQueryPlanService.copyScheme(oldplanId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // 未复制成功时再尝试复制专题分析方案
                if (StringUtils.isEmpty(newplanId)) {
                    try {
                        newplanId = ztfxSchemeService.copyScheme(oldplanId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                innerParamsJson.put("planId", newplanId);
                // 替换json串
                zyfxToolset.setInnerparams(innerParamsJson.toString());
            }
        }
        // ***************** end 特殊处理计划 *****************

        String objectId = this.saveOneToolSet(baseInfo, zyfxToolset, null);
        //拷贝附件
        {
            List<ZyfxFiles> zyfxFiles = zyfxFilesService.queryZyfxFilesByObjectId(id, null);
            if (zyfxFiles != null && zyfxFiles.size() > 0){
                zyfxFiles.stream().forEach(t -> {
                    // File rows are copied with a cleared id and the new object id; their URLs
                    // still refer to the original files.
                    t.setId(null);
                    t.setObjectid(objectId);
                });
                //保存拷贝的文件信息
                zyfxFilesService.saveOrUpdateBatch(zyfxFiles);
            }
        }
        //拷贝目录关联
        {
            MPJLambdaWrapper<ZyfxCatalogObject> wrapper = new MPJLambdaWrapper<>();
            // Only the first catalog link under scheme "-10002" for group 3 is copied to the new
            // tool.
            wrapper.eq(ZyfxCatalogObject::getSchemeid, "-10002");
            wrapper.eq(ZyfxCatalogObject::getGrouptype, 3);
            wrapper.eq(ZyfxCatalogObject::getObjectid, id);
            List<ZyfxCatalogObject> catloglist = zyfxCatalogObjectService.list(wrapper);
            if (catloglist != null && catloglist.size() > 0){
                ZyfxCatalogObject zyfxCatalogObject = catloglist.get(0);
                zyfxCatalogObject.setId(null);
                zyfxCatalogObject.setObjectid(objectId);
                zyfxCatalogObjectService.save(zyfxCatalogObject);
            }
        }

        return objectId;
    }

    @Override
    public List<ZyfxServicesetApi> queryServiceApis(String id){
        // Returns the API rows as stored, without the URL rewriting or masking done in
        // findDetailById.
        List<ZyfxServicesetApi> apiList = zyfxServicesetApiService.getListByObjectId(id);
        return apiList;
    }
}
