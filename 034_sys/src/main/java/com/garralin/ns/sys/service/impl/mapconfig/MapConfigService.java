/*
 * Manages map configuration records, map service entries, map data types and map query services,
 * each read and written through its own repository. Filtered reads build a query string such as
 * Q_configtype_N_EQ=<type> for QuerySpecification, and ordered reads add SORT_sort_ASC through
 * QueryParamUtil. Display order is held in an integer sort field. exchangeSortById swaps two
 * entries. exchangeToTop and exchangeToBottom rotate sort values within one group: the same pid
 * for map services, the same configtype for data types. New map services are appended after their
 * group's highest sort. Because the class is @Transactional, each public call runs in one Spring
 * transaction.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.service.impl.ServiceCapabilitiesLoader;
import com.garralin.ns.sys.dao.mapconfig.MapConfigRepository;
import com.garralin.ns.sys.dao.mapconfig.MapDataTypeRepository;
import com.garralin.ns.sys.dao.mapconfig.MapQueryServiceRepository;
import com.garralin.ns.sys.dao.mapconfig.MapServiceRepository;
import com.garralin.ns.sys.domain.mapconfig.MapConfig;
import com.garralin.ns.sys.domain.mapconfig.MapDataType;
import com.garralin.ns.sys.domain.mapconfig.MapQueryService;
import com.garralin.ns.sys.domain.mapconfig.MapService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName MapConfigService
 */
@Service
@Transactional
public class MapConfigService {

	@Autowired
	MapConfigRepository mapConfigDao;

	@Autowired
	MapServiceRepository mapServiceDao;

	@Autowired
	MapDataTypeRepository mapDataTypeDao;
	
	@Autowired
	MapQueryServiceRepository mapQueryServiceDao;


	/**
	 * Returns the first config whose configtype equals type, or null when nothing matches; with
	 * several matches the first in repository order wins.
	 */
	public MapConfig queryMapConfigbyConfigtype(Integer type){  
        String filterParam="Q_configtype_N_EQ="+type;
        List<MapConfig> results = mapConfigDao.findAll(new QuerySpecification(filterParam));
		MapConfig mapConfig=null;
        if(results.size()>0&&results != null) {
			mapConfig=results.get(0);
		}
        return mapConfig;
    }
	
	public void updateMapConfigbyConfigtype(String config,int type){
		this.mapConfigDao.updateMapConfigbyConfigtype(config, type);
	}
	
	
	/**
	 * Loads the config by id, replaces its sth value and saves it, so the id must refer to an
	 * existing record.
	 */
	public void updateSthById(String id,String sth) {
		MapConfig mapConfig = this.mapConfigDao.findById(id).orElse(null);
		mapConfig.setSth(sth);
		this.mapConfigDao.save(mapConfig);
	}
	
	/**
	 * Builds a JSON object with two keys. MapConfig holds the first config of the given mode, and
	 * LayerConfig holds that mode's data types sorted by sort ascending. The same filter string is
	 * applied to both repositories, and at least one MapConfig of that mode must exist.
	 */
	public JSONObject queryAllMapConfig(String mode) {

		String filterParam="Q_configtype_N_EQ="+mode;
		String sortParam="SORT_sort_ASC";

		List<MapConfig> mcList=this.mapConfigDao.findAll(new QuerySpecification(filterParam));		


		List<MapDataType> mdList =this.mapDataTypeDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));


		JSONObject json=new JSONObject();

		json.put("MapConfig", mcList.get(0));
		json.put("LayerConfig", mdList);

		return json;
	}


	
	public List<MapQueryService> findMapQueryServiceByType(int isDefault){
		List<MapQueryService> list = this.mapQueryServiceDao.findMapQueryServiceByType(isDefault);
		return list;
	}
	
	
	public List<MapDataType> queryMapDataTypeByConfigtype(Integer type){  
		List<MapDataType> results = this.mapDataTypeDao.findAllMapDataTypeByConfigtype(type);
        return results;
    }

	

	/**
	 * Swaps the sort values of two map services when state is mapService, otherwise of two data
	 * types. Both values are read before either update runs, so the second write is not affected
	 * by the first: sorts 3 and 5 become 5 and 3.
	 */
	public void exchangeSortById(String id1,String id2,String state) {
		
		if(state.equals("mapService")) {
			MapService mapService1 = this.mapServiceDao.findById(id1).orElse(null);
			int sort1 = mapService1.getSort();
			MapService mapService2 = this.mapServiceDao.findById(id2).orElse(null);
			int sort2 = mapService2.getSort();
			
			this.mapServiceDao.updateMapServiceSortById(sort1, id2);
			this.mapServiceDao.updateMapServiceSortById(sort2, id1);
			
		}else {
			MapDataType md1 = this.mapDataTypeDao.findById(id1).orElse(null);
			int sort1 = md1.getSort();
			MapDataType md2 = this.mapDataTypeDao.findById(id2).orElse(null);
			int sort2 = md2.getSort();
			
			this.mapDataTypeDao.updateMapDataTypeSortById(sort1, id2);
			this.mapDataTypeDao.updateMapDataTypeSortById(sort2, id1);
			
		}
	}
	
	
	/**
	 * Moves an entry to the top of its group. Each sibling whose sort is not larger than the
	 * entry's is collected, and the loop walks that list from its end, swapping sort values and
	 * list positions of each adjacent pair so the entry keeps sliding forward. If siblings arrive
	 * in ascending sort order, A=1, B=2 and C=3 with C chosen end as C=1, A=2, B=3.
	 */
	public void exchangeToTop(String id,String state) {
		
		if(state.equals("mapService")) {
			MapService mapService = this.mapServiceDao.findById(id).orElse(null);
			String pid = mapService.getPid();
			List<MapService> list = this.mapServiceDao.findMapServicesByPid(pid);
			List<MapService> tempList = new ArrayList<MapService>();
			for (MapService ms : list) {
				if(ms.getSort()<=mapService.getSort()) {
					tempList.add(ms);
				}
			}
			for(int i=tempList.size()-1;i>0;i--) {
				MapService ms1 = tempList.get(i);
				MapService ms2 = tempList.get(i-1);
				int sort1 = ms1.getSort();
				int sort2 = ms2.getSort();
				ms1.setSort(sort2);
				ms2.setSort(sort1);
				tempList.set(i, ms2);
				tempList.set(i-1, ms1);
			}
		}else {
			// Data types are grouped by configtype rather than by pid; the rotation below is the
			// same as for map services.
			MapDataType mapDataType = this.mapDataTypeDao.findById(id).orElse(null);
			int configtype = mapDataType.getConfigtype();
			List<MapDataType> list = this.mapDataTypeDao.findAllMapDataTypeByConfigtype(configtype);
			List<MapDataType> tempList = new ArrayList<MapDataType>();
			for (MapDataType da : list) {
				if(da.getSort()<=mapDataType.getSort()) {
					tempList.add(da);
				}
			}
			for(int i=tempList.size()-1;i>0;i--) {
				MapDataType da1 = tempList.get(i);
				MapDataType da2 = tempList.get(i-1);
				int sort1 = da1.getSort();
				int sort2 = da2.getSort();
				da1.setSort(sort2);
				da2.setSort(sort1);
				tempList.set(i, da2);
				tempList.set(i-1, da1);
			}
		}
	}
	
	/**
	 * Mirror of exchangeToTop. It collects siblings whose sort is not smaller than the entry's and
	 * walks forward, swapping adjacent sort values so the entry ends with the largest: A=3
	 * (chosen), B=4 and C=5 become B=3, C=4, A=5.
	 */
	public void exchangeToBottom(String id,String state) {
		if(state.equals("mapService")) {
			MapService mapService = this.mapServiceDao.findById(id).orElse(null);
			String pid = mapService.getPid();
			List<MapService> list = this.mapServiceDao.findMapServicesByPid(pid);
			List<MapService> tempList = new ArrayList<MapService>();
			for (MapService ms : list) {
				if(ms.getSort()>=mapService.getSort()) {
					tempList.add(ms);
				}
			}
			for(int i=0;i<tempList.size()-1;i++) {
				MapService ms1 = tempList.get(i);
				MapService ms2 = tempList.get(i+1);
				int sort1 = ms1.getSort();
				int sort2 = ms2.getSort();
				ms1.setSort(sort2);
				ms2.setSort(sort1);
				tempList.set(i, ms2);
				tempList.set(i+1, ms1);
			}
		}else {
			MapDataType mapDataType = this.mapDataTypeDao.findById(id).orElse(null);
			int configtype = mapDataType.getConfigtype();
			List<MapDataType> list = this.mapDataTypeDao.findAllMapDataTypeByConfigtype(configtype);
			List<MapDataType> tempList = new ArrayList<MapDataType>();
			for (MapDataType da : list) {
				if(da.getSort()>=mapDataType.getSort()) {
					tempList.add(da);
				}
			}
			for(int i=0;i<tempList.size()-1;i++) {
				MapDataType da1 = tempList.get(i);
				MapDataType da2 = tempList.get(i+1);
				int sort1 = da1.getSort();
				int sort2 = da2.getSort();
				da1.setSort(sort2);
				da2.setSort(sort1);
				tempList.set(i, da2);
				tempList.set(i+1, da1);
			}
		}
	}

	/**
	 * Parses svrList as a JSON array of objects carrying name, url and svrType, and saves each one
	 * as a map service under pid with isVisible set to 0. Before each save, its layers are fetched
	 * from ServiceCapabilitiesLoader using that url and type.
	 */
	public void addMoreMapService(String svrList, String pid) {
		
		List<JSONObject> jsonList = JSONArray.parseArray(svrList,JSONObject.class);
		
		List<MapService> list = this.mapServiceDao.findMapServicesByPid(pid);
		int maxSort = 1;
		// The max query runs only when the group has members. With a maximum of 4, three new
		// entries get 5, 6 and 7; an empty group uses 0, so its entries start at 1.
		if(list.size()!=0) {
			maxSort = this.mapServiceDao.findMaxSortByPid(pid);
		}else {
			maxSort = 0;
		}
		int size = jsonList.size();
		for (int i = 0; i < size; i++) {

			MapService mapService = new MapService();
			mapService.setPid(pid);
			mapService.setName(jsonList.get(i).getString("name"));
			mapService.setUrl(jsonList.get(i).getString("url"));
			mapService.setType(jsonList.get(i).getString("svrType"));
			mapService.setSort(maxSort + i + 1);
			mapService.setIsVisible(0);
			
			ServiceCapabilitiesLoader loader = ServiceCapabilitiesLoader.getInstance();
			mapService.setLayers(loader.getLayerJSON(mapService.getUrl(), mapService.getType()));
			
			this.mapServiceDao.save(mapService);

		}
	}

	public void deleteOneMapService(String id) {
		this.mapServiceDao.deleteById(id);
	}

	/**
	 * defaultId is a comma-separated list of ids; each listed data type gets status 0, then id
	 * gets status 1. Resetting first means id still ends at 1 when it also appears in defaultId.
	 */
	public void updateMapDataTypeStatusById(String defaultId, String id) {
		String[] defaultIdArr = defaultId.split(",");
		for (String upId : defaultIdArr) {
			this.mapDataTypeDao.updateMapDataTypeStatusById(0, upId);
		}
		this.mapDataTypeDao.updateMapDataTypeStatusById(1, id);
	}
	
	public MapService findMapServiceById(String id) {
		
		return this.mapServiceDao.findById(id).orElse(null);
	}

	/**
	 * An empty id means a new service, and anything else is an edit. A new service gets its
	 * parent's highest sort plus one, or 1 when the parent has none. An edit copies pid and sort
	 * from the stored record, so editing never moves a service to another parent or position.
	 */
	public MapService addOneMapService(MapService service) {

		// 新建服务
		if (StringUtils.isEmpty(service.getId())) {
			String pid = service.getPid();
			List<MapService> list = this.mapServiceDao.findMapServicesByPid(pid);
			if (list.size() != 0) {
				int maxSort = this.mapServiceDao.findMaxSortByPid(pid);
				service.setSort(maxSort + 1);
			} else {
				service.setSort(1);
			}
		} else {// 编辑服务
			MapService oldService = this.mapServiceDao.findById(service.getId()).orElse(null);
			service.setPid(oldService.getPid());
			service.setSort(oldService.getSort());
		}
		
		return this.mapServiceDao.save(service);
	}

	
}
