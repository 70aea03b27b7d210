/*
 * Handles users' applications for map services. applyOne creates or resubmits an application,
 * avalOne and avalYnOne record an approval decision, and queryApplyUrl turns an application into a
 * proxied URL. Approval with state 1 also saves a MapServiceToken whose id is the application id,
 * the same value queryApplyUrl appends as GWTOKEN. avalYnOne then registers the approved service
 * with an external endpoint read from the ynzgApi dictionary: it first fetches a session token,
 * then posts the service description.
 */
package com.garralin.ns.onemap.service.sharedservice;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sharedservice.BMapServiceRepository;
import com.garralin.ns.onemap.dao.sharedservice.BizMapServiceApplyRepository;
import com.garralin.ns.onemap.dao.sharedservice.MapServiceTokenRepository;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.domain.sharedservice.MapServiceToken;
import com.garralin.ns.onemap.domain.sharedservice.ServiceApply;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.DictValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class BizMapServiceApplyService extends BaseService {
	/**
	 * Sent as app_id and app_token in the session-token request made by avalYnOne.
	 */
	private final static String APP_ID = "YOUR_APP_ID";
	private final static String APP_TOKEN = "YOUR_APP_TOKEN";

	@Autowired
	BizMapServiceApplyRepository bizMapServiceApplyDao;
	@Autowired
	MapServiceTokenRepository mapServiceTokenDao;
	@Autowired
	BMapServiceRepository bizMapServiceDao;
	@Autowired
	ProxyService proxyService;
	private Logger logger = LoggerFactory.getLogger(BizMapServiceApplyService.class);

	@Autowired
	private BizMapSvrService bizMapSvrService;

	@Autowired
	private DictValueRepository dictValueRepository;

	/**
	 * start is passed to PageRequest.of as the zero-based page index, not a row offset;
	 * filterParam and sortParam use the Q_ and SORT_ string formats that QuerySpecification and
	 * QueryParamUtil parse.
	 */
	public Page<ServiceApply> queryByFilter(String filterParam, String sortParam, int start, int limit) {
		Page<ServiceApply> results = bizMapServiceApplyDao.findAll(new QuerySpecification(filterParam),
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
		return results;
	}

	public void applyOne(String svrId, String name, String reason, String xzqdm, String userId) {
		// An existing application by the same user for the same service is reused rather than
		// duplicated: it is reset to state 3 and its region code, reason and name are overwritten,
		// while createtime and userId keep their stored values. A new application starts at state
		// 0 with the current time.
		ServiceApply svrApply = bizMapServiceApplyDao.getApplyDataBysvrId(svrId, userId);
		if (svrApply != null && StringUtils.isNotBlank(svrApply.getId())) {
			svrApply.setState(3);
			svrApply.setXzqdm(xzqdm);
			svrApply.setReason(reason);
			svrApply.setName(name);
		} else {
			svrApply = new ServiceApply();
			svrApply.setSvrid(svrId);
			svrApply.setName(name);
			svrApply.setReason(reason);
			svrApply.setXzqdm(xzqdm);
			svrApply.setCreatetime(new Date());
			svrApply.setUserId(userId);
			svrApply.setState(0);
		}
		bizMapServiceApplyDao.save(svrApply);
	}

	public void updateGrantStatus(String id, int status) {
		bizMapServiceApplyDao.updateGrantStatus(id, status);
	}

	public int getGrantStatus(String id) {
		int results = bizMapServiceApplyDao.getGrantStatus(id);
		return results;
	}

	/**
	 * Each count adds a state condition to the user filter with ';'. For example, userId u1 gives
	 * Q_userId_S_EQ=u1;Q_state_N_EQ=0 for pending. all has no state condition, so it also counts
	 * state 3 or any other value and can exceed pending + success + failure.
	 */
	public Map stAllStateCount(String userId) {
		Map<String, Long> mapResult = new HashMap<String, Long>();
		String filterParam = "Q_userId_S_EQ=" + userId;
		long all = bizMapServiceApplyDao.count(new QuerySpecification(filterParam));
		long pending = bizMapServiceApplyDao.count(new QuerySpecification(filterParam + ";Q_state_N_EQ=0"));
		long success = bizMapServiceApplyDao.count(new QuerySpecification(filterParam + ";Q_state_N_EQ=1"));
		long failure = bizMapServiceApplyDao.count(new QuerySpecification(filterParam + ";Q_state_N_EQ=2"));
		mapResult.put("all", all);
		mapResult.put("pending", pending);
		mapResult.put("success", success);
		mapResult.put("failure", failure);
		return mapResult;
	}

	/**
	 * Records the reviewer, review time and message, and sets granted to 1 whatever the state is.
	 * expireTime must match yyyy-MM-dd HH:mm:ss or the ParseException is rethrown wrapped in a
	 * RuntimeException; a blank value leaves the stored expiry unchanged.
	 */
	public void avalOne(String id, int state, String avalUserId, String msg, String expireTime) {
		try {
			Date date = null;
			if (!StringUtils.isBlank(expireTime)) {
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date = myFmt.parse(expireTime);
			}

			ServiceApply svrApply = bizMapServiceApplyDao.findById(id).orElse(null);
			svrApply.setState(state);
			svrApply.setAvalUserId(avalUserId);
			svrApply.setAvalTime(new Date());
			svrApply.setAvalmsg(msg);
			svrApply.setGranted(1);

			if (date != null) {
				svrApply.setExpireTime(date);
			}

			bizMapServiceApplyDao.save(svrApply);
			// Only approval (state 1) issues a token. The token takes the application id as its
			// own id, so the GWTOKEN value built in queryApplyUrl names this token; it also copies
			// the applicant and service ids.
			if (state == 1) {
				MapServiceToken svrToken = new MapServiceToken();
				svrToken.setId(id);
				svrToken.setState(1);
				svrToken.setCreatetime(new Date());
				svrToken.setUserId(svrApply.getUserId());
				svrToken.setSvrId(svrApply.getSvrid());
				if (date != null) {
					svrToken.setExpiretime(date);
				}
				mapServiceTokenDao.save(svrToken);
			}
		} catch (Exception e) {
			throw new RuntimeException("服务审批错误", e);
		}
	}

	/**
	 * 审批
	 * @param id
	 * @param state
	 * @param avalUserId
	 * @param msg
	 * @param expireTime
	 */
	public void avalYnOne(String id, int state, String avalUserId, String msg, String expireTime) {
		try {
			Date date = null;
			if (!StringUtils.isBlank(expireTime)) {
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date = myFmt.parse(expireTime);
			}
			ServiceApply svrApply = bizMapServiceApplyDao.findById(id).orElse(null);
			svrApply.setState(state);
			svrApply.setAvalUserId(avalUserId);
			svrApply.setAvalTime(new Date());
			svrApply.setAvalmsg(msg);
			svrApply.setGranted(1);
			if (date != null) {
				svrApply.setExpireTime(date);
			}
			bizMapServiceApplyDao.save(svrApply);
			if (state == 1) {
				MapServiceToken svrToken = new MapServiceToken();
				svrToken.setId(id);
				svrToken.setState(1);
				svrToken.setCreatetime(new Date());
				svrToken.setUserId(svrApply.getUserId());
				svrToken.setSvrId(svrApply.getSvrid());
				if (date != null) {
					svrToken.setExpiretime(date);
				}
				mapServiceTokenDao.save(svrToken);
				//服务注册
				if (StrUtil.isNotBlank(svrApply.getSvrid())) {
					BizMapService bizMapService = bizMapSvrService.findOne(svrApply.getSvrid());
					//读取接口配置
					List<DictValue> dictValues = dictValueRepository.getDictValueByDictKey("ynzgApi");
					if (CollectionUtil.isNotEmpty(dictValues)) {
						String sessionTokenUrl = "";
						String registerServiceUrl = "";
						String registerServiceDefaultParam = "";
						// Entries are matched by itemValue. The URLs come from itemText and the
						// default request body from jsonStr, and a later duplicate entry
						// overwrites an earlier one.
						for (DictValue dictValue : dictValues) {
							if ("sessionTokenUrl".equals(dictValue.getItemValue())) {
								sessionTokenUrl = dictValue.getItemText();
							} else if ("registerServiceUrl".equals(dictValue.getItemValue())) {
								registerServiceUrl = dictValue.getItemText();
							} else if ("registerServiceDefaultParam".equals(dictValue.getItemValue())) {
								registerServiceDefaultParam = dictValue.getJsonStr();
							}
						}
						//获取会话token
						JSONObject queryParam = new JSONObject();
						queryParam.put("app_id", APP_ID);
						queryParam.put("app_token", APP_TOKEN);
						String result = HttpRequest.post(sessionTokenUrl)
								.body(queryParam.toJSONString())
								.contentType("application/json")
								.charset(CharsetUtil.CHARSET_UTF_8)
								.execute()
								.body();
						JSONObject object = JSONObject.parseObject(result);
						// Registration goes on only when the token response has code 0; any other
						// code ends the method quietly, while code 0 with a blank data field
						// throws.
						if (!JSONUtil.isNull(object) && Integer.valueOf(0).equals(object.getInteger("code"))) {
							String access_token = object.getString("data");
							if (StrUtil.isBlank(access_token)) {
								throw new RuntimeException("回去会话token失败，请联系管理员！");
							}
							// The dictionary JSON supplies the fixed fields, and the service's id,
							// name, URL, thumbnail and timestamps are written over it. The name
							// fills ServiceName, ServiceNameEn and ServiceAliasName alike.
							JSONObject jsonObject = JSON.parseObject(registerServiceDefaultParam);
							if (ObjectUtil.isEmpty(jsonObject)) {
								throw new RuntimeException("获取服务推送参数，请联系管理员！");
							}
							jsonObject.put("ServiceId", bizMapService.getId());
							jsonObject.put("ServiceName", bizMapService.getName());
							jsonObject.put("ServiceNameEn", bizMapService.getName());
							jsonObject.put("ServiceAliasName", bizMapService.getName());//地图服务名称
							jsonObject.put("ServiceUrl", bizMapService.getUrl());//服务地址
							jsonObject.put("Thumbnail", bizMapService.getImageUrl());//服务缩略图
							jsonObject.put("CheckTime", new Date());
							jsonObject.put("CreateTime", new Date());
							jsonObject.put("ModifyTime", new Date());
							jsonObject.put("ServerType", "geoserver");//服务类型
							String string = HttpRequest.post(registerServiceUrl)
									.header("access_token", access_token)
									.body(jsonObject.toJSONString())
									.contentType("application/json")
									.charset(CharsetUtil.CHARSET_UTF_8)
									.execute()
									.body();
							JSONObject parseObject = JSONObject.parseObject(string);
							// A missing or empty response, or a code other than 0, counts as a
							// failed registration.
							if (!ObjectUtil.isNotEmpty(parseObject) || parseObject.getInteger("code") != 0) {
								throw new RuntimeException("服务注册失败，请联系管理员！");
							}
							System.out.println("服务注册成功:" + bizMapService.getId());
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("服务审批错误", e);
		}
	}

	public String queryApplyUrl(String id, String userId) throws Exception {
		// The filter makes a record owned by another user look the same as a missing one, so both
		// raise the same exception.
		ServiceApply svrApply = bizMapServiceApplyDao.findById(id).filter(apply -> userId.equals(apply.getUserId()))
				.orElseThrow(() -> new Exception("申请记录不存在，请确认！"));
		String svrId = svrApply.getSvrid();
		BizMapService bizMapService = bizMapServiceDao.findById(svrId).orElse(null);
		String proxyUrl = proxyService.getProxyUrl(bizMapService.getUrl(), bizMapService.getServicetype());
		// Appends the application id as GWTOKEN with '&' as separator, so it joins onto an
		// existing query string. For example, proxy URL p?a=1 and id 42 give p?a=1&GWTOKEN=42.
		proxyUrl = String.format("%s&%s=%s", proxyUrl, "GWTOKEN", id);
		return proxyUrl;
	}

}
