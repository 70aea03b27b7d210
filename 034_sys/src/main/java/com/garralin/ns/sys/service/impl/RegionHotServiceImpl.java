/*
 * Spring service that reads and maintains region records through two repositories, and turns flat
 * query results into parent-child trees. Most query methods pass straight to the repository. The
 * tree methods either group rows by parent code (constructRegionTree) or walk an ordered list,
 * attaching each row to the parent found so far (queryAllRegionsByPcode). queryRegionByGeom builds
 * a WKT point and runs it through parseGeometry before the spatial lookup; parseGeometry reads the
 * database product name once and keeps it in a field. queryAllName climbs parent codes through a
 * map the caller passes in.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.ns.geo.dao.RegionHotRepository;
import com.garralin.ns.geo.dao.RegionOriginRepository;
import com.garralin.ns.geo.domain.RegionHot;
import com.garralin.ns.geo.domain.RegionOrigin;
import com.garralin.ns.geo.util.WKTUtil;
import com.garralin.ns.sys.dto.RegionDTO;
import com.garralin.ns.sys.dto.RegionOriginResponse;
import com.garralin.ns.sys.service.IRegionHotService;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RegionHotServiceImpl implements IRegionHotService {

    @Autowired
    RegionHotRepository regionDao;
    @Autowired
    private RegionOriginRepository regionDetailDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Database product name, null until the first parseGeometry call reads it; it is then kept for
     * this instance.
     */
    private String databaseTypeName = null;


	@Override
	public List<RegionHot> queryRegionByPCode(String pCode) {
		return regionDao.queryRegionByPCode(pCode);
	}

	@Override
	public List<RegionHot>  queryRegionTreeByPCode(String pCode)
	{
		List<RegionHot>  regions=regionDao.queryAllRegionsByPCode2(pCode);
		return regions;
	}
	
	@Override
	public List<RegionHot> queryRegionTreeLevel12()
	{
		List<RegionHot> regions = regionDao.queryRegionLevel1andLevel2();
		return constructRegionTree(regions);
	}

	@Override
	public Geometry queryShapeByCode(String code)
	{
		return regionDao.queryShapeByCode(code);
	}
	
	@Override
	public List<RegionHot> queryAllRegionsByPcode(String pCode)
	{
		List<RegionHot>  list =regionDao.queryAllRegionsByPCode(pCode);
		List<RegionHot> listresult=new ArrayList<RegionHot>();
		// The parent that the current row is matched against. The loop relies on each row's parent
		// coming earlier in the list.
		RegionHot PRG=null;
		for (int i=0;i<list.size();i++)
		{
			RegionHot rg=list.get(i);
			// The first row starts a root. It is not appended when it matches the last root
			// already added.
			if(PRG==null)
			{
				PRG=rg;
				if (listresult.size()==0||listresult.get(listresult.size()-1).getId()!=PRG.getId())
				{
			     listresult.add(PRG);
				}
			}
			else	if (!PRG.getCode().equals(rg.getPcode())) {
			    // The current parent does not match, so search the whole tree built so far. If no
			    // parent is found, the row becomes a new root.
			    PRG=GetPRegionByPCode(listresult, rg.getPcode());
			if (PRG==null)
			{
				PRG=rg;
				if (listresult.size()==0||listresult.get(listresult.size()-1).getId()!=PRG.getId())
				{
				listresult.add(PRG);
				}
			}
			}
			// A row that is not itself the parent goes into the parent's child list, which is
			// created on first use. Example: rows A(code 11), B(pcode 11), C(pcode 1101, B's
			// code). A becomes the root, B goes under A, and C is found under B by the tree
			// search.
			if (PRG.getId()!=rg.getId())
			{
				if (PRG.getChildrens()==null)
				{
					List<RegionHot> child=new ArrayList<RegionHot>();
					PRG.setChildrens(child);
				}
				PRG.getChildrens().add(rg);
			}
		}
		return listresult;
	}
	
	@Override
	public List<RegionHot> queryPACRegionByPCode(String pCode)
	{
		return regionDao.queryPACRegionByPCode(pCode,pCode);
	}

	@Override
	public RegionHot queryRegionByCode(String code){
		
		return regionDao.queryRegionByCode(code);
	}
	
	@Override
	public List<RegionHot> queryProviceBypCode(String pCode){
		return regionDao.queryProviceBypCode(pCode);
	}

	@Override
	public List<RegionHot> queryProviceBypKeyWord(String pCode, String q){
		return regionDao.queryProviceBypKeyWord(pCode, q);
	}

	@Override
	public List<RegionHot> queryAllData(String q, List<Integer> levelList){
		if (StringUtils.isBlank(q)){
			return regionDao.queryAllData(levelList);
		}
		return regionDao.queryAllDataBypKeyWord(q, levelList);
	}
	
	@Override
	public RegionOriginResponse queryRegionByGeom(double longitude, double latitude, int level) throws Exception {
		// 将经纬度转成wkt
		String wkt = "POINT("+longitude+" "+latitude+")";
		try {
			// Only validates the point text: a malformed value throws ParseException and the
			// parsed geometry is discarded. For example, 113.2 and 23.1 give "POINT(113.2 23.1)".
			parseGeometry(wkt);
			RegionOriginResponse result = new RegionOriginResponse();	
			RegionOrigin region = regionDetailDao.queryRegionByGeomAndLevels(wkt,level);
			result.setRegion(region);
			return result;
		} catch (ParseException e) {
			throw e;
		}
	}

	@Override
	public List<RegionHot> queryTreeData(String pCode) {
		List<RegionHot> regions = null;
		// An empty code or "-1" asks for the root level, so every region is loaded.
		if (StringUtils.isEmpty(pCode)||pCode.equals("-1")) {// 查询个根节点
			regions = regionDao.queryAllRegion();		
		}else{
			RegionHot pRegion=regionDao.queryRegionByCode(pCode);//查询pcode 的级别
			if (pRegion == null) {
				return new ArrayList<RegionHot>();
			}
			String pCodeLike=pCode;
			// The parent's level sets how many leading code characters form the LIKE prefix: 1→2,
			// 2→4, 3→6, 4→9, and any other level uses the whole code. Example: "440100" at level 2
			// becomes "4401%". substring throws if the code is shorter than that length.
			if (pRegion.getLevel()==1)
			{
				 pCodeLike=pCode.substring(0, 2);
				
			}else if (pRegion.getLevel()==2)
			{
				pCodeLike=pCode.substring(0, 4);
			}else if (pRegion.getLevel()==3)
			{
				pCodeLike=pCode.substring(0, 6);
			}else if (pRegion.getLevel()==4)
			{
				pCodeLike=pCode.substring(0, 9);
			}
			regions = regionDao.queryAllRegionsByPCode2(pCodeLike + "%");
		}
	
		return  constructRegionTree(regions);
	}

	@Override
	public List<RegionHot> querySsxTreeData(String pCode) {
		List<RegionHot> regions = null;
		if (StringUtils.isEmpty(pCode)||pCode.equals("-1")) 
		{// 查询个根节点
			regions = regionDao.querySsxRegion();		
		}else{
			RegionHot pRegion=regionDao.querySsxRegionByCode(pCode);//查询pcode 的级别
			if (pRegion == null) {
				return new ArrayList<RegionHot>();
			}
			String pCodeLike=pCode;
			// Same level-to-prefix rule as queryTreeData, applied to the Ssx queries.
			if (pRegion.getLevel()==1)
			{
				 pCodeLike=pCode.substring(0, 2);
				
			}else if (pRegion.getLevel()==2)
			{
				pCodeLike=pCode.substring(0, 4);
			}else if (pRegion.getLevel()==3)
			{
				pCodeLike=pCode.substring(0, 6);
			}else if (pRegion.getLevel()==4)
			{
				pCodeLike=pCode.substring(0, 9);
			}
			regions = regionDao.querySsxRegionsByPCode(pCodeLike + "%");
		}
		return  constructRegionTree(regions);
	}

	@Override
	public int getCountChilds(String pCode) {
		return regionDao.queryCountByPcode(pCode);
	}

	@Override
	public List<RegionDTO> queryAllSimpleShapeByProvince(String code) {
		// 通过省级行政区取前两位
		String preCode = code.substring(0, 2) + "%";
		// The code must have at least two characters. For example, "440000" becomes "44%", which
		// matches every region in that province.
		List<RegionOrigin> regionList = regionDetailDao.queryAllSimpleShapeByProvince(preCode);

		// 转换为带有Wkt的
		List<RegionDTO> regionDTOList = new ArrayList<>();
		RegionDTO dto = null;

		for (RegionOrigin r : regionList) {
			dto = new RegionDTO();
			dto.setName(r.getName());
			dto.setCode(r.getCode());
			dto.setPcode(r.getPcode());
			// A null geometry gives an empty WKT and leaves area and centroid unset.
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
			// wkt转json
			String geojson = WKTUtil.wktToJson(wkt);
			dto.setGeoJson(geojson);
			regionDTOList.add(dto);
		}

		return regionDTOList;
	}

    @Override
    public List<RegionHot> queryByName(String name)
    {
		// The name is wrapped in % for a substring match. The single cache is shared by all
		// results, so a common ancestor is looked up once per call.
		List<RegionHot> list = regionDao.queryByName("%" + name + "%");
		//构建类似广东省、广州市这样的名称
		Map<String, String> mapCache = new HashMap<>();
		for (RegionHot xzq:list) {
			String allName = queryAllName(xzq, mapCache);
			xzq.setAllName(allName);
		}
		return list;
    }

    @Override
    public String queryAllName(RegionHot xzq, Map<String, String> mapCache) {
        List<String> names = new ArrayList<>();
        String lastPcode = null;
        int level = xzq.getLevel();
        // The level sets how many names are collected. The region's own name comes first, then one
        // ancestor per step. If an ancestor record is missing, lastPcode does not change and later
        // steps add nothing.
        for (int i = 0;i < level;i++) {
            if (i == 0) {
                names.add(xzq.getName());
                lastPcode = xzq.getPcode();
            } else if (!mapCache.containsKey(lastPcode)) {
                RegionHot txzq = regionDao.queryRegionByCode(lastPcode);
                if (txzq != null) {
                    mapCache.put(lastPcode, txzq.getName());
                    // 同时缓存上级编码，以便命中缓存时继续向上查找
                    mapCache.put(lastPcode + "#pcode", txzq.getPcode());
                    lastPcode = txzq.getPcode();
                    names.add(txzq.getName());
                }
            } else {
				names.add(mapCache.get(lastPcode));
				lastPcode = mapCache.get(lastPcode + "#pcode");
			}
        }
        // Names were gathered child first. Reversing them puts the top level first, e.g.
        // "Province/City/District".
        Collections.reverse(names);
        String allName = StringUtils.join(names, "/");
        return allName;
    }

	@Override
	public List<RegionHot> queryRegionChainByCode(String code) {
		List<RegionHot> regionChains = new ArrayList<>();
		RegionHot region = null;
		String qCode = code;
		// Climbs through parent codes until a code is blank, "-1" or "0", or has no record, then
		// reverses the chain so the top region is first.
		while (isValidRegionCode(qCode) && (region = queryRegionByCode(qCode)) != null) {
			regionChains.add(region);
			qCode = region.getPcode();
		}
		Collections.reverse(regionChains);
		return regionChains;
	}

	@Override
	public void addRegionHot(RegionHot regionHot) {
		// A blank id means a new record to save. Otherwise the listed fields are updated by id.
		if (StringUtils.isBlank(regionHot.getId())) {
			this.regionDao.save(regionHot);
		} else {
			this.regionDao.updateRegionHot(regionHot.getId(), regionHot.getName(), regionHot.getCode(), regionHot.getPcode(),
					regionHot.getLevel(), regionHot.getXmin(), regionHot.getYmin(), regionHot.getXmax(), regionHot.getYmax());
		}
	}

	@Override
	public void deleteRegionHot(String id) {
		this.regionDao.deleteById(id);
	}


	/**
	 * "-1" and "0" are treated as "no parent", the same as a blank code.
	 */
	private boolean isValidRegionCode(String code) {
		if (!StringUtils.isBlank(code) && !code.equals("-1") && !code.equals("0")) {
			return true;
		}
		return false;
	}

	// 递归遍历树形结构
	private List<RegionHot> createTree(String pCode, RegionHot region) {
		List<RegionHot> list = regionDao.queryRegionByPCode(pCode);
		if (null != list && list.size() > 0) {
			for (RegionHot temp : list) {
				String code = temp.getCode();
				region.setChildrens(list);
				createTree(code, temp);
			}
		}else{
			region.setChildrens(null);
		}
		return list;
	}

	/**
	 * wkt转geometry
	 *
	 * @param wkt
	 * @return
	 * @throws ParseException
	 */
	private Geometry parseGeometry(String wkt) throws RuntimeException, ParseException {
		if (StringUtils.isEmpty(wkt)) {
			throw new IllegalArgumentException("参数wkt不能为空！");
		}
		WKTReader reader = new WKTReader();
        Geometry geo = reader.read(wkt);

        Connection myConn = null;
        try {
			// Metadata is read only while the cached name is unset, and the connection opened for
			// it is closed in finally. If SQLException is thrown, the trace is printed, no SRID is
			// set here, and the next call tries again.
			if (databaseTypeName == null) {
				myConn = jdbcTemplate.getDataSource().getConnection();
				DatabaseMetaData dm = myConn.getMetaData();
				databaseTypeName = dm.getDatabaseProductName();
			}
			// The name is compared after trimming and lowercasing. An Oracle database gets SRID
			// 8307; any other database gets 4326.
			if (databaseTypeName.trim().toLowerCase().equals("oracle")) {
				geo.setSRID(8307);
			} else {
				geo.setSRID(4326);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			if (myConn != null) {
				try {
					myConn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
   

		return geo;
	}


	private List<RegionHot> constructRegionTree(List<RegionHot> regions){
		// 记录最顶层的级别
		int minLevel = 9;
		// 我们约定：pCOde就是要查询到父类Code，而code代表到要查询的code，这样可以一次性查询多个子节点和他们对应关系
		Map<String,List<RegionHot>> mapParam = new HashMap<>();
		// Groups rows by parent code, skipping empty and "-1". It also tracks the smallest level,
		// starting from 9.
		for (RegionHot region : regions){
			String key = region.getPcode();
			if (!StringUtils.isEmpty(key)&&!key.equals("-1")) {
				if (mapParam.containsKey(key)){
					mapParam.get(key).add(region);
				}else{
					List<RegionHot> initRegions = new ArrayList<>();
					initRegions.add(region);
					mapParam.put(key, initRegions);
				}
			}
			if (region.getLevel()<minLevel) minLevel = region.getLevel();
		}
		// A row takes the group whose parent code equals its code, but only when its level is
		// below the first child's level.
		for (RegionHot region : regions){
			String key = region.getCode();
			if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)){
				List<RegionHot> children = mapParam.get(key);
				if (region.getLevel() < children.get(0).getLevel()){
					region.setChildrens(children);
				}
			}
		}

		List<RegionHot> results = new ArrayList<>();
		// Only rows at the smallest level are returned as roots. A deeper row whose parent is not
		// in the input is reachable from no root.
		for (RegionHot region : regions){
			if (region.getLevel() == minLevel){
				results.add(region);
			}
		}
		return results;
	}
	
	/**
	 * Depth-first search by code over the given nodes and their descendants. It returns the first
	 * match, or null if there is none.
	 */
	private RegionHot GetPRegionByPCode(List<RegionHot> list, String PCode)
	{
		for (int i=0;i<list.size();i++)
		{
			RegionHot rg=list.get(i);
			if (rg.getCode().equals(PCode))
			{
				return rg;
			}
			if (rg.getChildrens()!=null&&rg.getChildrens().size()>0)
			{
				RegionHot subrg= GetPRegionByPCode(rg.getChildrens(), PCode);
				if (subrg!=null)
				{
					return subrg;
				}
			}
		}
		return null;
	}
}
