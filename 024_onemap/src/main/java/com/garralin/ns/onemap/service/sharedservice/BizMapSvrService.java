/*
 * Manages map-service records and enriches them for display. Queries load services through
 * QuerySpecification filters and attach a proxy URL from ProxyService; the apply variants also
 * attach the given user's application and the access count from the monitor table.
 * getDataClassifyService builds an id IN filter from catalog entries, loads services through one
 * of the list queries, and copies state, count, region, type and JSON onto matching entries.
 * saveOne enforces unique names and propagates funKey changes to analysis records. The class-level
 * @Transactional wraps each public method in a transaction.
 */
package com.garralin.ns.onemap.service.sharedservice;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.Service2ClassifyRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.sharedservice.BMapServiceRepository;
import com.garralin.ns.onemap.dao.sharedservice.BizMapServiceImageRepository;
import com.garralin.ns.onemap.dao.sharedservice.BizSimpleServiceApplyRepository;
import com.garralin.ns.onemap.dao.sharedservice.ServiceDataClassifyRepository;
import com.garralin.ns.onemap.dao.sharedservice.ServiceMonitorRepository;
import com.garralin.ns.onemap.dao.sharedservice.ServiceUnitsRepository;
import com.garralin.ns.onemap.dao.sharedservice.Unit2ServiceRepository;
import com.garralin.ns.onemap.dao.sharedservice.UnitManageRepository;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.domain.sharedservice.BizMapServiceImage;
import com.garralin.ns.onemap.domain.sharedservice.ServiceUnits;
import com.garralin.ns.onemap.domain.sharedservice.SimpleServiceApply;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.cfg.DataClassify;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BizMapSvrService extends BaseService {
	@Autowired
	BMapServiceRepository bizMapServiceDao;
	@Autowired
	BizMapServiceImageRepository bizMapServiceImageDao;
	@Autowired
	Unit2ServiceRepository unit2SvrDao;
	@Autowired
	ServiceDataClassifyRepository serviceDataClassifyDao;
	@Autowired
	UnitManageRepository unitManageDao;
	@Autowired
	ServiceUnitsRepository serviceUnitsDao;
	@Autowired
	Service2ClassifyRepository service2ClassifyDao;
	@Autowired
	BizSimpleServiceApplyRepository serviceApplyDao;
	@Autowired
	ServiceMonitorRepository serviceMonitorDao;
	@Autowired
	ProxyService proxyService;

	private Logger logger = LoggerFactory.getLogger(BizMapSvrService.class);

	@Autowired
	private OneMapAnalysisRepository analysisRepository;

	@Autowired
	private DictValueRepository dictValueRepository;

	/**
	 * 分页查询地图服务
	 * @param filterParam
	 * @param sortParam
	 * @param start
	 * @param limit
	 * @return
	 */
	public Page<BizMapService> queryByFilter(String filterParam, String sortParam, int start, int limit)
			throws Exception {
		// start is the zero-based page index passed to PageRequest.of, not a row offset.
		Page<BizMapService> pager = bizMapServiceDao.findAll(new QuerySpecification(filterParam),
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

		String proxyUrl = null;

		if (pager.getContent().size() > 0) {
			for (int i = 0; i < pager.getContent().size(); i++) {
				BizMapService mapService = pager.getContent().get(i);
				// proxyUrl is declared outside the loop, so it is reset to null here; otherwise a
				// service without a type would inherit the previous service's proxy URL.
				if (mapService.getServicetype() != null) {
					proxyUrl = proxyService.getProxyUrl(mapService.getUrl(), mapService.getServicetype());
				} else {
					proxyUrl = null;
				}
				mapService.setProxyUrl(proxyUrl);
			}

		}

		return pager;
	}

	/**
	 * Unpaged form of the query above, sharing its proxy-URL rule; used by the list variant of
	 * queryApplyServices and by queryApplyServices2.
	 */
	private List<BizMapService> queryByFilter(String filterParam, String sortParam)
			throws Exception {

		List<BizMapService> bizMapServices = bizMapServiceDao.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
		String proxyUrl = null;
		if (ObjectUtil.isNotNull(bizMapServices)){
			for (int i=0;i<bizMapServices.size();i++){
				BizMapService mapService = bizMapServices.get(i);
				if (mapService.getServicetype() != null) {
					proxyUrl = proxyService.getProxyUrl(mapService.getUrl(), mapService.getServicetype());
				} else {
					proxyUrl = null;
				}
				mapService.setProxyUrl(proxyUrl);
			}
		}
		return bizMapServices;
	}

	//目录服务地图服务申请信息
	public List<BizMapService> listDataByFwl(String userId, String filterParam, String sortParam) throws Exception {
		List<BizMapService> bizMapServices = bizMapServiceDao.findAll(
				new QuerySpecification(filterParam),
				QueryParamUtil.parseSortParams(sortParam)
		);

		if (ObjectUtil.isNotEmpty(bizMapServices)){
			for (int i=0;i<bizMapServices.size();i++) {
				String svrId = bizMapServices.get(i).getId();
				SimpleServiceApply apply = serviceApplyDao.queryByUserIdSvrId(userId, svrId);

				bizMapServices.get(i).setApply(apply);

				Long count = serviceMonitorDao.getTimesByServiceId(svrId);
				// A service with no monitor rows reports a count of 0 instead of null.
				if (count == null){
					count = 0L;
				}
				bizMapServices.get(i).setCount(count);
			}
		}

		return bizMapServices;
	}


	public void saveOne(BizMapService bizMapService, byte[] image) {
		// A blank id means a new record: any existing row with the same name rejects it, and
		// createtime is set only here.
		if (StringUtils.isBlank(bizMapService.getId())) {
			String filterParam = "Q_name_S_EQ=" + bizMapService.getName();
			long count = queryCount(filterParam);
			if (count > 0) {
				throw new RuntimeException("已经存在名称为：【" + bizMapService.getName() + "】的数据");
			}
			bizMapService.setCreatetime(new Date());
		}

		// When image bytes are given, the service's properties are copied into a
		// BizMapServiceImage and only that entity is saved. The name check for existing records
		// and the funKey update below run only on the branch without an image.
		if (image != null && image.length > 0) {
			BizMapServiceImage bizMapSvrImage = new BizMapServiceImage();
			BeanUtils.copyProperties(bizMapService, bizMapSvrImage);
			bizMapSvrImage.setImage(image);
			bizMapServiceImageDao.save(bizMapSvrImage);
		} else {
			if (StringUtils.isNotBlank(bizMapService.getId())) {
				BizMapService mapService = bizMapServiceDao.findBizMapServiceByName(bizMapService.getName());
				// Renaming an existing record fails if the name belongs to a different id; keeping
				// its own name passes.
				if (mapService != null && !mapService.getId().equals(bizMapService.getId())) {
					throw new RuntimeException("已经存在名称为：【" + bizMapService.getName() + "】的数据");
				}

				// storedService is loaded by id, so it holds the stored funKey. The new key
				// is passed first, then the stored key and the stored service type as text.
				BizMapService storedService = bizMapServiceDao.findById(bizMapService.getId()).orElse(null);
				// Analysis records are updated only when the stored funKey is set and differs from
				// the incoming one.
				if (storedService != null && storedService.getFunKey() != null
						&& !storedService.getFunKey().equals(bizMapService.getFunKey())) {
					analysisRepository.updateByFunkey(bizMapService.getFunKey(), storedService.getFunKey(),
							String.valueOf(storedService.getServicetype()));
				}

			}

			bizMapServiceDao.save(bizMapService);
		}

	}

	/**
	 * 根据属性条件查询地图服务条数
	 * @param filterParam
	 * @return
	 */
	public Long queryCount(String filterParam) {

		return bizMapServiceDao.count(new QuerySpecification(filterParam));
	}

	public BizMapService findOne(String id) throws Exception {
		String addressFullName = "";
		BizMapService mapService = bizMapServiceDao.findById(id).orElse(null);
		if (mapService == null) {
			return null;
		}
		String proxyUrl = proxyService.getProxyUrl(mapService.getUrl(), mapService.getServicetype());
		mapService.setProxyUrl(proxyUrl);

		// Region names from queryFullNameBycode are joined with '/' and the leading slash is
		// dropped. For example, A and B give /A/B and then A/B. An empty result leaves xzqmc
		// untouched.
		if (mapService.getXzqdm() != null && StringUtils.isNotBlank(mapService.getXzqdm())) {
			List region = service2ClassifyDao.queryFullNameBycode(mapService.getXzqdm());

			if (region != null && region.size() > 0) {
				for (int i = 0; i < region.size(); i++) {
					addressFullName = addressFullName + "/" + region.get(i).toString();
				}
				addressFullName = addressFullName.substring(1);
				mapService.setXzqmc(addressFullName);
			}
		}

		return mapService;
	}

	public BizMapServiceImage findOneImage(String id) {
		return bizMapServiceImageDao.findById(id).orElse(null);
	}

	/**
	 * Clears only the image bytes; the image row itself is kept and saved back.
	 */
	public void deleteOneImage(String id) {
		BizMapServiceImage mapServiceImage = bizMapServiceImageDao.findById(id).orElse(null);

		if (ObjectUtil.isNotNull(mapServiceImage)){
			mapServiceImage.setImage(null);
			bizMapServiceImageDao.save(mapServiceImage);
		}
	}

	public void deleteOne(String id) throws Exception {
		bizMapServiceDao.deleteById(id);
	}

	public List<BizMapService> findMapSerivceByClassfiy(String clsId) {
		List<String> svrIds = service2ClassifyDao.querySvrIdByClsId(clsId);

		List<BizMapService> svrs = new ArrayList<>();
		// With no linked ids the empty list is returned and queryByIds is not called.
		if (svrIds != null && svrIds.size() > 0) {
			svrs = bizMapServiceDao.queryByIds(svrIds);
		}

		return svrs;
	}

	public List<ServiceUnits> queryServiceUnitsByIds(String ids) {
		// ids is a comma-separated list placed directly into an IN filter.
		String filterParam = "Q_id_S_IN=" + ids;
		List<ServiceUnits> results = serviceUnitsDao.findAll(new QuerySpecification(filterParam));
		return results;
	}

	public Page<BizMapService> queryApplyServices(String userId, String filterParam,
		String sortParam, int start, int limit) throws Exception {

		// Paged counterpart of the list variant below; here the user's application comes from the
		// single-result lookup.
		Page<BizMapService> pager = queryByFilter(filterParam, sortParam, start, limit);
		if (pager.getContent().size() > 0) {
			for (int i = 0; i < pager.getContent().size(); i++) {
				String svrId = pager.getContent().get(i).getId();
				SimpleServiceApply apply = serviceApplyDao.queryByUserIdSvrId(userId, svrId);
				pager.getContent().get(i).setApply(apply);

				Long count = serviceMonitorDao.getTimesByServiceId(svrId);
				if (count == null)
					count = 0L;
				pager.getContent().get(i).setCount(count);

			}
		}
		return pager;
	}


	public List<BizMapService> queryApplyServices(String userId, String filterParam, String sortParam) throws Exception {
		List<BizMapService> bizMapServices = queryByFilter(filterParam, sortParam);
		if (ObjectUtil.isNotNull(bizMapServices)){
			for (int i=0;i<bizMapServices.size();i++) {
				String svrId = bizMapServices.get(i).getId();
				List<SimpleServiceApply>  apply = serviceApplyDao.queryListByUserIdSvrId(userId, svrId);

				// The user may have several applications for one service; only the first returned
				// is attached, or null if there is none.
				bizMapServices.get(i).setApply(apply!=null&& apply.size()>0?apply.get(0):null);

				Long count = serviceMonitorDao.getTimesByServiceId(svrId);
				if (count == null){
					count = 0L;
				}
				bizMapServices.get(i).setCount(count);
			}
		}
		return bizMapServices;
	}

	/**
	 * 为资源分类补上所挂服务的申请状态（过期为 -5）、访问次数、行政区、服务类型与服务详情；isToken 为 false 时不查用户申请。
	 */
	public List<DataClassify> getDataClassifyService(List<DataClassify> catalogs, SysUser user, Boolean isToken) throws Exception {
		// Collects ids as "a,b," with a trailing comma for the IN filter. If no entry has a map
		// service id, the catalogs are returned unchanged without a query.
		StringBuilder mapIds = new StringBuilder();
		for (DataClassify dataClassify : catalogs) {
			if (StringUtils.isNotBlank(dataClassify.getMapserviceid())) {
				mapIds.append(dataClassify.getMapserviceid()).append(",");
			}
		}
		if (mapIds.length() == 0) {
			return catalogs;
		}
		String filterParam = "Q_id_S_IN=" + mapIds;
		// A null isToken is treated like false: services are loaded without any user's
		// application, so state is left as it was.
		List<BizMapService> bizMapServices = Boolean.TRUE.equals(isToken)
				? queryApplyServices(user.getId(), filterParam, "SORT_createtime_DESC")
				: queryApplyServices2(filterParam, "SORT_createtime_DESC");
		for (DataClassify catalog : catalogs) {
			for (BizMapService svr : bizMapServices) {
				// Every catalog is compared with every service, and entries without a map service
				// id are skipped.
				if (StringUtils.isNotBlank(catalog.getMapserviceid()) && catalog.getMapserviceid().equals(svr.getId())) {
					if (ObjectUtil.isNotNull(svr.getApply())) {
						catalog.setState(svr.getApply().getState());
						Date expireTime = svr.getApply().getExpireTime();
						// A state of 3 is never marked expired. Otherwise an expiry at or before
						// the current time replaces the state with -5; for example, an expiry one
						// second ago turns state 1 into -5.
						if (catalog.getState() != 3 && ObjectUtil.isNotNull(expireTime) && expireTime.getTime() <= System.currentTimeMillis()) {
							catalog.setState(-5);
						}
					}
					catalog.setCount(svr.getCount());
					catalog.setArea(svr.getXzqmc());
					if (ObjectUtil.isNotNull(svr.getServicetype())) {
						catalog.setDatatype(svr.getServicetype().toString());
					}
					catalog.setBizMapService(JSON.toJSONString(svr));
				}
			}
		}
		return catalogs;
	}

	/**
	 * Returns services with proxy URLs but no application or access count.
	 */
	public List<BizMapService> queryApplyServices2(String filterParam,String sortParam) throws Exception {

		List<BizMapService> bizMapServices = queryByFilter(filterParam, sortParam);

		return bizMapServices;
	}

	public List<BizMapService> queryByFunKeys(String keys,String type) {
		List<BizMapService> bizMapServices =  new ArrayList<>();
		// Blank keys give an empty list. type goes through Integer.valueOf, so a non-numeric or
		// null type throws NumberFormatException.
		if(StringUtils.isNotBlank(keys)) {
			String[] str = keys.split(",");
			List<String> list = Arrays.asList(str);
			bizMapServices = bizMapServiceDao.queryByFunKeys(list,Integer.valueOf(type));
		}
		return bizMapServices;
	}
}
