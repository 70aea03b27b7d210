/*
 * Serves administrative region lookups, region trees and point-in-region queries on top of
 * RegionRepository and RegionOriginRepository. Most public methods hand their arguments straight
 * to a repository query. The tree methods fetch a flat list and pass it to constructRegionTree,
 * which links each region to its parent by pcode. Geometry lookups first run the WKT through
 * parseGeometry, which reads the database product name once and keeps it in a field for later
 * calls. buildAllName and queryAllName build slash-joined name paths, querying parent regions that
 * are not already cached.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.dao.RegionOriginRepository;
import com.garralin.ns.geo.dao.RegionRepository;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.geo.domain.RegionOrigin;
import com.garralin.ns.geo.service.IRegionService;
import com.garralin.ns.geo.util.GeometryUtil;
import com.garralin.ns.geo.util.WKTUtil;
import com.garralin.ns.sys.dto.RegionDTO;
import com.garralin.ns.sys.dto.RegionOriginResponse;
import com.garralin.ns.sys.service.IRegionAnalysisEngineService;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 行政区划相关数据访问接口
 */
@Service
@Transactional
public class RegionService implements IRegionService {

    private static final  Logger log = LoggerFactory.getLogger(RegionService.class);

    @Resource
    private RegionRepository regionRepository;

    @Resource
    private RegionOriginRepository regionOriginRepository;

    @Resource
    private IRegionAnalysisEngineService iRegionAnalysisEngineService;

    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * Holds the database product name that parseGeometry reads. It stays null until the first
     * successful lookup and is then reused by every later call on this bean.
     */
    private String databaseTypeName = null;

    /**
     * 根据父节点查询行政区划数据（非自然村）
     *
     * @param pCode 父节点
     * @return 同一级行政区划列表
     */
    public List<Region> queryRegionByPCode(String pCode) {

        return regionRepository.queryRegionByPCode(pCode);
    }
    /**
     * 根据父节点查询子节点数据
     *
     * @param pCode 父节点
     * @return 同一级行政区划列表
     */
    public List<Region> queryRegionByPCodeandPLevel(String pCode,Integer pLevel) {

        // Children sit one level below their parent, so the repository is asked for level
        // pLevel+1; for example, pLevel 2 queries level 3. A null pLevel throws
        // NullPointerException when it is unboxed.
        return regionRepository.queryRegionByPCodeAndLevel(pCode,pLevel+1);
    }

    /**
     * 根据父节点查询所有子节点数据
     * @param pCode 父节点
     * @return 同一级行政区划列表
     */
    public List<Region> queryRegionTreeByPCode(String pCode) {
        // Unlike queryTreeData, this passes pCode to the same repository method as it is, without
        // adding a trailing % pattern.
        return regionRepository.queryAllRegionsByPCode2(pCode);
    }

    /**
     * 查询一、二级行政区划并构建树
     * @return 行政区划树
     */
    public List<Region> queryRegionTreeLevel12() {
        List<Region> list = regionRepository.queryRegionLevel1andLevel2();
        // constructRegionTree keeps only the regions at the smallest level in the list as roots
        // and attaches the deeper regions beneath them.
        return constructRegionTree(list);
    }

    /**
     * 根据code编码查询行政区划边界
     * @param code
     * @return
     */
    public Geometry queryShapeByCode(String code){
        return regionRepository.queryShapeByCode(code);
    }

    /**
     * Builds the tree in place from a flat list. The first pass groups regions by pcode, skipping
     * empty and "-1" pcodes, and finds the smallest level. The second pass attaches each group as
     * the childrens of the region whose code equals that pcode. A region whose parent is not in
     * the list is dropped unless it is at the smallest level, and an empty list gives an empty
     * result.
     */
    private List<Region> constructRegionTree(List<Region> list){
        // The search starts at 9, so a list in which every level is above 9 yields no roots.
        int minLevel = 9;
        // 构建树形结构
        Map<String, List<Region>> mapParam = new HashMap<>();
        for (Region r : list) {
            String key = r.getPcode();
            if (!StringUtils.isEmpty(key) && !"-1".equals(key)) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(r);
                } else {
                    List<Region> initRegions = new ArrayList<>();
                    initRegions.add(r);
                    mapParam.put(key, initRegions);
                }
            }
            if (r.getLevel() < minLevel) {
                minLevel = r.getLevel();
            }
        }
        for (Region r : list) {
            String key = r.getCode();
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                List<Region> children = mapParam.get(key);
                // A group is attached only when its first member is deeper than the candidate
                // parent, so a region whose code equals its own pcode does not become its own
                // child.
                if (r.getLevel() < children.get(0).getLevel()) {
                    r.setChildrens(children);
                }
            }
        }
        List<Region> results = new ArrayList<>();
        for (Region region : list) {
            if (region.getLevel() == minLevel) {
                results.add(region);
            }
        }
        return results;
    }

    /**
     * 查询父节点下的所有行政区划并构建树
     *
     * @param pCode 节点code
     * @return 行政区划树
     */
    public List<Region> queryAllRegionsByPcode(String pCode) {
        // Builds a tree from a list in which each row is expected to follow its parent. region
        // tracks the current parent; when a row's pcode differs from it, GetPRegionByPCode
        // searches the tree built so far, and an unmatched row becomes a new root. For rows A, B
        // (pcode A) and C (pcode B), A becomes the root and B goes under A. C's pcode differs from
        // A, so the search finds B and C goes under B.
        List<Region> list = regionRepository.queryAllRegionsByPCode(pCode);
        List<Region> listresult=new ArrayList<Region>();
        Region region=null;
        for ( Region rg:list) {
            if(region==null) {
                region=rg;
                listresult.add(region);
            }else if(!region.getCode().equals(rg.getPcode())){
                region=this.GetPRegionByPCode(listresult, rg.getPcode());
                // When no parent is found, the row becomes a root. It is appended unless the last
                // root already has the same id.
                if(region==null) {
                    region=rg;
                    if(listresult.size()==0 ||listresult.get(listresult.size()-1).getId()!=region.getId())
                        listresult.add(region);
                }
            }

            // A row that has just become the current region, either the first row or a new root,
            // is skipped here so it is not added as its own child.
            if(region.getId()!=rg.getId()){
                if(region.getChildrens()==null){
                    List<Region> child=new ArrayList<Region>();
                    region.setChildrens(child);
                }
                region.getChildrens().add(rg);
            }
        }
        return listresult;
    }

    /**
     * Searches the given regions and their childrens lists depth-first by code, returning the
     * first match or null when nothing matches.
     */
    private Region GetPRegionByPCode(List<Region> list,String pCode) {
        for (Region rg:list)
        {
            if(rg.getCode().equals(pCode)) {
                return rg;
            }else {
                if(rg.getChildrens()!=null && rg.getChildrens().size()>0) {
                    Region subrg=this.GetPRegionByPCode(rg.getChildrens(), pCode);
                    if(subrg!=null)
                        return subrg;
                }
            }
        }
        return null;
    }

    /**
     * 自然区划
     *
     * @param pCode
     * @return
     */
    public List<Region> queryPACRegionByPCode(String pCode) {
        return regionRepository.queryPACRegionByPCode(pCode, pCode);
    }

    /**
     * 根据编码查询当前级别
     *
     * @param code  行政编码
     * @param level 行政级别
     * @return
     */
    public Region queryRegionByCode(String code, Integer level) {
        return regionRepository.queryRegionByCode(code, level);
    }

    /**
     * 根据编码查询行政区划
     *
     * @param code  行政编码
     * @return
     */
    public Region queryRegionByCode(String code) {
        return regionRepository.queryRegionByCode(code);
    }

    public Region querySsxRegionByCode(String code) {
        return regionRepository.querySsxRegionByCode(code);
    }

    /**
     * 根据编码查询省
     *
     * @param pCode 行政编码
     * @return
     */
    public List<Region> queryProviceBypCode(String pCode) {
        return regionRepository.queryProviceBypCode(pCode);
    }

    public List<Region> queryProviceBypKeyWord(String pCode, String q) {
        return regionRepository.queryProviceBypKeyWord(pCode, q);
    }

    /**
     * 根据名称检索区划信息
     *
     * @param q
     */
    public List<Region> queryAllData(String q, List<Integer> levelList) {
        // A blank q (null, empty or whitespace) lists every region at the given levels; any other
        // value runs the keyword search with the same levels.
        if (StringUtils.isBlank(q)) {
            return regionRepository.queryAllData(levelList);
        } else {
            return regionRepository.queryAllDataBypKeyWord(q, levelList);
        }
    }

    /**
     * 使用region_origin表查询
     * @param wkt
     * @param level
     * @return
     * @throws Exception
     */
    public RegionOriginResponse queryRegionByGeometry(String wkt,int level) throws Exception{
        try {
            // The parsed geometry is discarded; the call only makes empty or malformed WKT fail
            // before the query. The repository still receives the raw WKT string, and a
            // ParseException reaches the caller unchanged.
            this.parseGeometry(wkt);
            RegionOriginResponse result = new RegionOriginResponse();
            RegionOrigin region = regionOriginRepository.queryRegionByGeomAndLevels(wkt, level);
            result.setRegion(region);
            return result;
        } catch (ParseException e) {
            throw e;
        }
    }
    /**
     * 根据坐标查找行政区
     *
     * @param longitude 经度 (例如108.707349519)
     * @param latitude  纬度 (例如27.58937517)
     * @param level     行政区级别
     * @return 执行结果
     */
    public RegionOriginResponse queryRegionByGeom(double longitude, double latitude, int level) throws Exception {
        // Builds the WKT by string concatenation with longitude as x, so (108.707349519,
        // 27.58937517) becomes "POINT(108.707349519 27.58937517)".
        String wkt = "POINT(" + longitude + " " + latitude + ")";
        try {
            this.parseGeometry(wkt);
            RegionOriginResponse result = new RegionOriginResponse();
            RegionOrigin region = regionOriginRepository.queryRegionByGeomAndLevels(wkt, level);
            result.setRegion(region);
            return result;
        } catch (ParseException e) {
            throw e;
        }
    }
    /**
     * 解析wkt，并按数据库类型设置坐标系编号
     * @param wkt
     * @return
     * @throws RuntimeException
     * @throws ParseException
     */
    private Geometry parseGeometry(String wkt) throws RuntimeException, ParseException {
        // A null or empty wkt throws IllegalArgumentException before parsing, and malformed text
        // makes WKTReader throw ParseException.
        if(StringUtils.isEmpty(wkt)) {
            throw new IllegalArgumentException("参数wkt不能为空！");
        }

        WKTReader reader = new WKTReader();
        Geometry geo = reader.read(wkt);
        // Oracle使用8307，其他数据库使用4326
        Connection myConn=null;
        try {
            // The product name is read once through a connection borrowed from the DataSource and
            // closed in finally. If the lookup throws SQLException, the trace is printed, the SRID
            // is left unset and the geometry is still returned. The field then stays null, so the
            // next call tries again.
            if (this.databaseTypeName == null) {
                myConn = Objects.requireNonNull(jdbcTemplate.getDataSource()).getConnection();
                this.databaseTypeName =myConn.getMetaData().getDatabaseProductName();
            }
            // The comparison ignores case and surrounding spaces, so a product name of "Oracle"
            // selects 8307.
            if ("oracle".equalsIgnoreCase(this.databaseTypeName.trim())) {
                geo.setSRID(8307);
            } else {
                geo.setSRID(4326);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if(myConn!=null)
                try {
                    myConn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
        }
        return geo;
    }

    /**
     * 根据父节点查询所有子节点数据
     * @param pCode 父节点code
     * @return 同一级行政区划列表
     */
    public List<Region> queryTreeData(String pCode) {
        List<Region> regions = null;
        // An empty pCode or "-1" loads every region. Any other pCode is looked up first, and its
        // level decides how long a code prefix to match.
        if (StringUtils.isEmpty(pCode) || "-1".equals(pCode)) {
            regions = regionRepository.queryAllRegion();
        } else {
            // 按父级级别截取编码前缀
            String pCodeLike = pCode;
            // A pCode missing from the table gives an empty tree.
            Region pRegion = regionRepository.queryRegionByCode(pCode);
            if (pRegion == null) {
                return new ArrayList<>();
            }
            // The prefix is 2, 4, 6 or 9 characters for levels 1 to 4, and any other level keeps
            // the full pCode. For example, a level-2 parent "420100" gives the pattern "4201%". A
            // pCode shorter than the cut length throws StringIndexOutOfBoundsException.
            if(pRegion.getLevel() == 1){
                pCodeLike = pCode.substring(0, 2);
            }else if(pRegion.getLevel() == 2){
                pCodeLike = pCode.substring(0, 4);
            }else if(pRegion.getLevel() == 3){
                pCodeLike = pCode.substring(0, 6);
            }else if(pRegion.getLevel() == 4){
                pCodeLike = pCode.substring(0, 9);
            }
            regions = regionRepository.queryAllRegionsByPCode2(pCodeLike + "%");
        }
        return constructRegionTree(regions);
    }

    public List<Region> querySsxTreeData(String pCode) {
        List<Region> regions = null;
        if (StringUtils.isEmpty(pCode) || "-1".equals(pCode)) {
            regions = regionRepository.querySsxRegion();
        } else {
            // 按父级级别截取编码前缀
            String pCodeLike = pCode;
            // Follows the same prefix rule as queryTreeData, but through the Ssx repository
            // queries.
            Region pRegion = regionRepository.querySsxRegionByCode(pCode);
            if (pRegion == null) {
                return new ArrayList<>();
            }
            if(pRegion.getLevel() == 1){
                pCodeLike = pCode.substring(0, 2);
            }else if(pRegion.getLevel() == 2){
                pCodeLike = pCode.substring(0, 4);
            }else if(pRegion.getLevel() == 3){
                pCodeLike = pCode.substring(0, 6);
            }else if(pRegion.getLevel() == 4){
                pCodeLike = pCode.substring(0, 9);
            }
            // The parent found above is added to the list before the tree is built, so it can be
            // the root at the smallest level.
            regions = regionRepository.querySsxRegionsByPCode(pCodeLike + "%");
            // 加入父级
            regions.add(pRegion);
        }
        return constructRegionTree(regions);
    }

    /**
     * 递归查询子节点并构建树
     *
     * @param pCode
     * @return
     */

    private List<Region> createTree(String pCode, Region region) {

        // Loads the children of pCode, sets that list as region's childrens and recurses into each
        // child. A region with no children gets null childrens. This costs one repository query
        // per region visited, and the direct children list is returned.
        List<Region> list = regionRepository.queryRegionByPCode(pCode);
        if (list != null && list.size() > 0) {
            Iterator<Region> iterator = list.iterator();
            while (iterator.hasNext()) {
                Region temp = iterator.next();
                String code = temp.getCode();
                region.setChildrens(list);
                createTree(code, temp);
            }
        } else {
            region.setChildrens(null);
        }

        return list;
    }

    /**
     * 获取子节点的个数
     *
     * @param pCode
     * @return
     */

    public int getCountChilds(String pCode) {
        return regionRepository.queryCountByPcode(pCode);
    }

    public List<RegionDTO> queryAllSimpleShapeByProvince(String code) {
        // The first two characters of code form the LIKE prefix; for example, "420100" gives
        // "42%". A code shorter than two characters throws StringIndexOutOfBoundsException, and a
        // null code throws NullPointerException.
        String preCode = code.substring(0, 2) + "%";
        List<RegionOrigin> regionList = regionOriginRepository.queryAllSimpleShapeByProvince(preCode);
        List<RegionDTO> regionDTOList = new ArrayList<>();
        RegionDTO dto = null;
        for (RegionOrigin r : regionList) {

            dto = new RegionDTO();
            dto.setName(r.getName());
            dto.setCode(r.getCode());
            dto.setPcode(r.getPcode());
            // A region without geometry gets empty WKT and no area or centroid, and that empty WKT
            // is still passed to WKTUtil.wktToJson. Area and centroid are computed by JTS in the
            // geometry's own coordinate units.
            String wkt = r.getGeometry()==null?"":r.getGeometry().toText();
            dto.setWkt(wkt);

            if (r.getGeometry() != null) {
                dto.setArea(r.getGeometry().getArea());
            }

            dto.setLevel(r.getLevel());
            if (r.getGeometry() != null) {
                dto.setCenterX(r.getGeometry().getCentroid().getX());
                dto.setCenterY(r.getGeometry().getCentroid().getY());
            }
            String geojson = WKTUtil.wktToJson(wkt);
            dto.setGeoJson(geojson);

            regionDTOList.add(dto);
        }
        return regionDTOList;
    }

    public List<Region> queryByNameOrPCode(String name, String pCode) {
        List<Region> list = new ArrayList<>();
        // The branch depends on which of name and pCode are non-blank: both runs the code-and-name
        // search, name alone the name search, pCode alone the code lookup, and neither
        // querySsxRegion. The name is wrapped in % on both sides for a contains match.
        if(StrUtil.isNotBlank(name) && StrUtil.isNotBlank(pCode)) {
            list = regionRepository.queryByCodeAndName(pCode, "%" + name + "%");
        } else if(StrUtil.isNotBlank(name) && StrUtil.isBlank(pCode)) {
            list = regionRepository.queryByName("%"+name+"%");
        } else if(StrUtil.isBlank(name) && StrUtil.isNotBlank(pCode)) {
            list = regionRepository.queryByCode(pCode);
        } else {
            list = regionRepository.querySsxRegion();
        }
        buildAllName(list);
        return list;
    }

    /**
     * Sets allName to a slash-joined path for regions at levels 1 to 3; other levels are left
     * untouched. codeName caches code-to-name pairs for this call only, and parents missing from
     * it are fetched from the repository. An empty list does nothing.
     */
    public void buildAllName(List<Region> list) {
        if (!list.isEmpty()) {
            Map<String, String> codeName = new HashMap<>();
            Region firstLevelRegion = null;
            Region secondLevelRegion = null;
            for (Region xzq : list) {
                String xzqCode = xzq.getCode();
                if (xzq.getLevel() == 1) {
                    codeName.put(xzq.getCode(), xzq.getName());
                    xzq.setAllName(xzq.getName());
                } else if (xzq.getLevel() == 2) {
                    if (!codeName.containsKey(xzq.getPcode())) {
                        firstLevelRegion = regionRepository.queryRegionByCode(xzq.getPcode());
                        if (ObjectUtil.isNotNull(firstLevelRegion)) {
                            codeName.put(firstLevelRegion.getCode(), firstLevelRegion.getName());
                        } else {
                            // A parent that cannot be found is cached with a null name, so later
                            // siblings do not query it again.
                            codeName.put(xzq.getPcode(), null);
                        }
                    }
                    codeName.put(xzq.getCode(), xzq.getName());

                    // The level-1 name is found by code pattern rather than pcode: the first two
                    // digits followed by "0000". For code "420100" the key is "420000". A missing
                    // name is joined as the text "null".
                    xzq.setAllName(codeName.get(xzqCode.substring(0, 2) + "0000") + "/" + xzq.getName());
                } else if (xzq.getLevel() == 3) {
                    if (!codeName.containsKey(xzq.getPcode())) {
                        secondLevelRegion = regionRepository.queryRegionByCode(xzq.getPcode());
                        if (ObjectUtil.isNotNull(secondLevelRegion)) {
                            codeName.put(secondLevelRegion.getCode(), secondLevelRegion.getName());
                            if (!codeName.containsKey(secondLevelRegion.getPcode())) {
                                firstLevelRegion = regionRepository.queryRegionByCode(secondLevelRegion.getPcode());
                                if (ObjectUtil.isNotNull(firstLevelRegion)) {
                                    codeName.put(firstLevelRegion.getCode(), firstLevelRegion.getName());
                                }
                            }
                        } else {
                            codeName.put(xzq.getPcode(), null);
                        }
                    }
                    // For a level-3 code "420102", the names keyed "420000" and "420100" come
                    // first, then the region's own name. Any missing key shows as "null" in the
                    // path.
                    xzq.setAllName(codeName.get(xzqCode.substring(0, 2) + "0000") + "/" + codeName.get(xzqCode.substring(0, 4) + "00") + "/" + xzq.getName());
                }
            }
        }
    }

    /**
     * Walks up from xzq for getLevel() steps, collecting its own name and then each ancestor's
     * name by pcode, then reverses the list and joins it with "/". mapCache keeps code-to-name
     * pairs across calls. A cached name still needs a repository query to move on to that region's
     * pcode. If a parent is not found, that step adds nothing and lastPcode stays the same, so the
     * next step queries the same code again.
     */
    public String queryAllName(Region xzq, Map<String, String> mapCache) {
        List<String> names = new ArrayList<>();
        String lastPcode = null;
        int level = xzq.getLevel();
        for(int i = 0; i < level; i++) {
            if (i == 0) {
                names.add(xzq.getName());
                lastPcode = xzq.getPcode();
            } else {
                if (!mapCache.containsKey(lastPcode)) {
                    Region txzq = regionRepository.queryRegionByCode(lastPcode);
                    if (txzq != null) {
                        mapCache.put(lastPcode, txzq.getName());

                        lastPcode = txzq.getPcode();
                        names.add(txzq.getName());
                    }
                } else {
                    names.add(mapCache.get(lastPcode));
                    Region cxzq = regionRepository.queryRegionByCode(lastPcode);
                    if (cxzq != null) {
                        lastPcode = cxzq.getPcode();
                    }
                }
            }
        }
        Collections.reverse(names);
        return StringUtils.join(names, "/");
    }

    /**
     * 查询行政区划code所属链合并成为行政区划链
     * 例如code为123134则返回
     * 所属省
     * 所属市
     * 所在区
     * 所在镇
     * @param code
     */
    public List<Region> queryRegionChainByCode(String code) {
        List<Region> regionChains = new ArrayList<>();
        Region region = null;
        // 区划编码有效时继续向上查询所属区划
        String qCode = code;
        // Climbs by pcode until a code is blank, "-1" or "0", or is not found. The reverse then
        // puts the top region first; for example, the collected town, district, city, province
        // becomes province, city, district, town.
        while(isValidRegionCode(qCode)){
            region = queryRegionByCode(qCode);
            if(region == null) {
                break;
            }
            regionChains.add(region);
            qCode = region.getPcode();
        }
        Collections.reverse(regionChains);
        return regionChains;
    }

    private boolean isValidRegionCode(String code) {
        return !StringUtils.isBlank(code) && !"-1".equals(code) && !"0".equals(code);
    }

    public long queryRegionCount(List<String> regionList) {
        // Joins the codes with commas into one filter of the form "Q_code_S_IN=a,b,c" and counts
        // the regions matching it.
        return regionRepository.count(new QuerySpecification("Q_code_S_IN=" + String.join(",", regionList)));
    }

    /**
     * 判断wkt是否与区划范围相交
     *
     * @param xzqWkt
     * @param paramWkt
     * @param xzqGroupId
     * @param xzqCode
     * @return
     */
    public boolean judgeXqzIsContainWkt(String xzqWkt,String paramWkt,String xzqGroupId,String xzqCode) throws Exception{
        // Returns true as soon as any input geometry intersects the region boundary. It returns
        // false when an input is missing, when nothing intersects, or when any step throws; in
        // that case the exception message is logged.
        boolean isContainWkt = false;
        if((StrUtil.isNotBlank(xzqWkt) ||(StrUtil.isNotBlank(xzqCode) && StrUtil.isNotBlank(xzqGroupId))) && StrUtil.isNotBlank(paramWkt)){
            try {
                Geometry xzqGeometry = null;
                // 由区划wkt解析区划边界
                if(StrUtil.isNotBlank(xzqWkt)){
                    xzqGeometry = GeometryUtil.wkt2Geometry(xzqWkt);
                }
                // 如果区划组和区划code不为空，则查询当前区划边界
                if(StrUtil.isNotBlank(xzqCode) && StrUtil.isNotBlank(xzqGroupId)){
                    Region region = iRegionAnalysisEngineService.getRegionGeometry(xzqGroupId, xzqCode);
                    xzqGeometry = region.getShape();
                }

                List<String> paramWktList = new ArrayList<>();
                try{
                    // A paramWkt containing "[" is read as a JSON array of WKT strings, and if
                    // that parsing fails the whole text is tried as one WKT. For example,
                    // ["POINT(1 1)","POINT(2 2)"] is checked point by point.
                    if(paramWkt.contains("[")){
                        paramWktList = JSONObject.parseArray(paramWkt,String.class);
                    }else{
                        paramWktList.add(paramWkt);
                    }
                }catch (Exception e){
                    paramWktList.add(paramWkt);
                }
                Geometry paramGeometry = null;
                for(String str:paramWktList){
                    paramGeometry = GeometryUtil.wkt2Geometry(str);
                    // A null boundary or input geometry skips that input instead of failing.
                    if(ObjectUtil.isNotNull(xzqGeometry) && ObjectUtil.isNotNull(paramGeometry)){
                        isContainWkt = xzqGeometry.intersects(paramGeometry);
                        if(isContainWkt){
                            return isContainWkt;
                        }
                    }
                }
            }catch (Exception e){
                log.error(e.getMessage());
                return false;
            }
        }
        return isContainWkt;
    }
}
