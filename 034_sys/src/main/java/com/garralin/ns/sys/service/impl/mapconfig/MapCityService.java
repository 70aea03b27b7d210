/*
 * Stores the map's city setting and builds a two-level region tree to choose it from.
 * queryAllCitys links level-2 regions to level-1 parents by matching pcode to code, and
 * convertRegion2TreeModel walks that tree recursively into EasyUITreeModel nodes whose id is the
 * region code. current returns only the first row of an unfiltered single-row page.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.garralin.ns.common.base.domain.EasyUITreeModel;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.dao.RegionRepository;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.sys.dao.mapconfig.MapCityRepository;
import com.garralin.ns.sys.domain.mapconfig.MapCity;
import com.garralin.ns.sys.service.mapconfig.IMapCityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MapCityService implements IMapCityService {

	@Autowired
	MapCityRepository mapCityDao;
	@Autowired
	RegionRepository regionDao;
	
	@Override
	public MapCity save(MapCity mapCity) {
		
		return this.mapCityDao.save(mapCity);
	}

	@Override
	public MapCity find(String id) {
		
		return this.mapCityDao.findById(id).orElse(null);
	}

	@Override
	public List<Region> queryAllCitys() {
		
		List<Region> regions = this.regionDao.queryRegionLevel1andLevel2();
		
		//将级联内容进行处理
		Map<String,List<Region>> mapTemp = new HashMap<String,List<Region>>();
		List<Region> regionResults = new ArrayList<Region>();
		// Two passes are used so that a child attaches correctly even if it comes before its
		// parent in the query result; the first pass creates an empty child list for each level-1
		// code.
		for(Region region:regions){
			if(region.getLevel()==1){
				List<Region> childrens = new ArrayList<Region>();
				mapTemp.put(region.getCode(), childrens);
				regionResults.add(region);
			}
		}
		for(Region region:regions){
			if(region.getLevel()==2){
				String key = region.getPcode();
				List<Region> childrens = mapTemp.get(key);
				// A level-2 region whose pcode matches no level-1 code is silently dropped from
				// the tree.
				if(childrens!=null) {
					childrens.add(region);
				}
			}
		}
		// Each root gets its list, which stays empty when no child matched.
		for(Region region:regionResults){
			region.setChildrens(mapTemp.get(region.getCode()));
		}
		return regionResults;
	}

	@Override
	public EasyUITreeModel convertRegion2TreeModel(Region region) {
		
		EasyUITreeModel treeModel = new EasyUITreeModel();
		treeModel.setId(region.getCode());
		treeModel.setText(region.getName());
		
		List<Region> childrens = region.getChildrens();
		// A null or empty child list leaves the node's children unset rather than an empty list;
		// recursion stops at such nodes.
		if(childrens!=null&&childrens.size()>0) {
			List<EasyUITreeModel> childTreeModels = new ArrayList<EasyUITreeModel>();
			for(Region childRegion:childrens){
				EasyUITreeModel childTreeModel = this.convertRegion2TreeModel(childRegion);
				childTreeModels.add(childTreeModel);
			}
			treeModel.setChildren(childTreeModels);
		}
		return treeModel;
	}

	@Override
	public MapCity current() {
		
		// The page has one row at most, and with no sort given, which stored city comes first is
		// left to the database; an empty table returns null.
		List<MapCity> citys = this.mapCityDao.findAll(new QuerySpecification(""),PageRequest.of(0, 1)).getContent();
		
		MapCity result = null;
		if(citys!=null&&citys.size()>0) {
			result = citys.get(0);
		}
		return result;
	}

}
