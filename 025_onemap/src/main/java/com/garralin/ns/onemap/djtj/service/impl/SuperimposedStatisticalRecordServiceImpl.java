/*
 * Manages overlay-statistics records stored through MyBatis-Plus, each tied to a Task whose JSON
 * param names two catalog layers. addSuperimposedStatisticalRecord finds a stored record by scheme
 * name, both table ids and task type. For a new record it creates a task, started unless the
 * record is a draft (draft 1). For a stored record it rewrites the task param and starts the task
 * when a draft becomes draft 2 or when refresh is set. The record is cached in Redis under the
 * param prefix plus the task id, and the finish listener registered at startup uses that entry to
 * call addSuperimposedStatisticalRecord again. Results come from the analysis engine through
 * getCustomStat, and non-empty results are cached in Redis under the MD5 of the request JSON.
 */
package com.garralin.ns.onemap.djtj.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.ns.geoserver3.constant.Adf4GeoserverSpatialRelEnum;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.onemap.common.constants.EnumOnlineStatisticsUrl;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.onemap.common.constants.EnumXxlTaskType;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.constant.TaskListener;
import com.garralin.ns.onemap.djtj.mapper.SuperimposedStatisticalRecordMapper;
import com.garralin.ns.onemap.djtj.service.SuperimposedStatisticalRecordService;
import com.garralin.ns.task.service.TaskService;
import com.garralin.ns.onemap.service.AnalysisService;
import com.garralin.ns.sys.utils.Md5Utils;
import com.garralin.ns.sys.utils.RedisUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 统计记录实现类
 **/
@Service("djtjSuperimposedStatisticalRecordServiceImpl")
public class SuperimposedStatisticalRecordServiceImpl extends ServiceImpl<SuperimposedStatisticalRecordMapper, SuperimposedStatisticalRecord>
	implements SuperimposedStatisticalRecordService {

	private static final Logger logger = LoggerFactory.getLogger(SuperimposedStatisticalRecordServiceImpl.class);

	@Resource
	private AnalysisService iAnalysisEngineService;

	@Autowired
	private IGeoserver3TaskService geoserver3TaskService;

	@Resource
	private RedisUtil redisUtil;

	@Resource
	private TaskService taskService;
	@Resource
	private AppCatalogNodeService appCatalogNodeService;
	@Autowired
	private IGeoserver3ConfigService geoserver3ConfigService;

	/**
	 * Sent as callBackUrl in every task param that buildDjfxQueryParam produces.
	 */
	@Value("${xxlCallBackUrl:}")
	private String callBackUrl;

	/**
	 * Prefix for cached result arrays, completed by the MD5 of the request JSON in getCustomStat.
	 */
	private static final String DjfxStatResultRedisKey = "DjfxStatResult:";
	/**
	 * Prefix for cached records, completed by the task id; the finish listener reads entries under
	 * it.
	 */
	private static final String DjfxStatParamKey  = "DjfxStatParamKey:";


	/**
	 * @description: 初始化
	 * @return: void
	 **/
	@PostConstruct
	public void postConstruct() {
		// Registered once at startup. Only tasks that finish as Succeed are handled, and the
		// record is expected in Redis under the param prefix plus the task id. Every path returns
		// true, and any exception, including a failed cast, is only logged.
		TaskListener.addTaskFinishedListener(task -> {
			try {
				EnumTaskStatus status = EnumTaskStatus.getEnumByValue(task.getStatus());
				if (status != EnumTaskStatus.Succeed) {
					return true;
				}

				Object object = redisUtil.get(DjfxStatParamKey + task.getId());
				if (object != null) {
					SuperimposedStatisticalRecord record = (SuperimposedStatisticalRecord) object;
					// the finished job answers the refresh that started it: a cached refresh flag would restart it again
					record.setRefresh(false);
					this.addSuperimposedStatisticalRecord(record);
					return true;
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
			return true;
		});
	}

	/**
	 * @description: 添加统计信息， 当第一次时，新建，如果是已存在则更新。
	 * @param: superimposedStatisticalRecord 统计记录实体
	 * @return: Object
	 **/
	@Override
	@Transactional(rollbackFor = Exception.class)
	public Object addSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
		// 查询判断当前条件下的统计是否已存在
		SuperimposedStatisticalRecord originSuperimposedStatisticalRecord = judgeIsRecExist(superimposedStatisticalRecord);
		// No match from judgeIsRecExist means a new task and a new record row.
		if (ObjectUtil.isNull(originSuperimposedStatisticalRecord)) {
			// 不存在则走新增逻辑
			Task task = Task.builder()
				.status(EnumTaskStatus.Init.value)
				.name(superimposedStatisticalRecord.getFirstTableName() + "|" + superimposedStatisticalRecord.getSecondTableName())
				.group(EnumXxlTaskType.OnlineStatistics.type) // 叠加统计任务类型
				.handler(EnumOnlineStatisticsUrl.CreateAndStartTask.url)
				.author("OnlineStatist")
				.desc("OnlineStatist")
				.build();
			// An empty map means the first layer could not be resolved; the thrown exception also
			// rolls the transaction back because of rollbackFor.
			Map<String, Object> param = this.buildDjfxQueryParam(superimposedStatisticalRecord);
			if(param.isEmpty()){
				throw new Exception("统计分析任务接口异常，请联系管理员！");
			}
			task.setParam(JSONObject.toJSONString(param));
			// A draft gets its task added with the false flag and no Redis entry, so the finish
			// listener finds nothing to resume for it.
			if (superimposedStatisticalRecord.getDraft() == 1) {
				taskService.add(task, false);
				superimposedStatisticalRecord.setTaskId(task.getId());
				this.save(superimposedStatisticalRecord);
				return "统计任务保存成功！请稍后……";
			} else {
				// The task id is read after add, so add must assign it. The Redis entry is written
				// before the task can report back, so the listener can find the record.
				taskService.add(task, true);
				superimposedStatisticalRecord.setTaskId(task.getId());
				redisUtil.set(DjfxStatParamKey+task.getId(),superimposedStatisticalRecord);
				this.save(superimposedStatisticalRecord);
				// The status is checked at once. If the task has already succeeded, results are
				// returned and getCustomStat stores the default stat task id.
				if (task.getStatus().equals(EnumTaskStatus.Succeed.value)) {
					return getCustomStat(superimposedStatisticalRecord,true);
				}
				return "统计任务创建成功！请稍后……";
			}
		} else {
			// 存在则走修改逻辑
			if (StringUtils.isNotEmpty(superimposedStatisticalRecord.getDefaultStattaskId())) {
				JSONArray result = getCustomStatResultByTaskId(superimposedStatisticalRecord.getDefaultStattaskId());
				if (result != null) return result;
			}

			// The existing task is reused; its id comes from the stored record, not from the
			// incoming one.
			Task task = taskService.getById(originSuperimposedStatisticalRecord.getTaskId());

			// Read before the param is rebuilt; buildDjfxQueryParam adds refreshCache only when
			// this is true.
			Boolean refresh = superimposedStatisticalRecord.getRefresh();
			Map<String, Object> param = this.buildDjfxQueryParam(superimposedStatisticalRecord);
			if(param.isEmpty()){
				throw new Exception("统计分析任务接口异常，请联系管理员！");
			}
			// The task param is rewritten on every update, including draft-to-draft edits.
			task.setParam(JSONObject.toJSONString(param));
			taskService.updateById(task);
			superimposedStatisticalRecord.setTaskId(task.getId());
			// Copying the stored id makes the later updateById calls target the existing row.
			superimposedStatisticalRecord.setId(originSuperimposedStatisticalRecord.getId());
			// Draft transitions: 1 to 2 caches the record, updates the row and starts the task; 1
			// to any other value saves only the task param and leaves the record row as it was.
			if (originSuperimposedStatisticalRecord.getDraft() == 1) {
				if (superimposedStatisticalRecord.getDraft() == 2) {
					//原先设置结果是暂存的，但是这次设置的结果不是暂存的，就把任务往下执行
					redisUtil.set(DjfxStatParamKey+task.getId(),superimposedStatisticalRecord);
					this.updateById(superimposedStatisticalRecord);
					taskService.start(task.getId());

					if (task.getStatus().equals(EnumTaskStatus.Succeed.value)) {
						return getCustomStat(superimposedStatisticalRecord,true);
					}

					return "统计任务创建成功！请稍后……";
				} else {
					//原先设置结果是暂存的，这次设置的结果也是暂存的，就不启动任务
					return "统计任务修改成功！";
				}
			} else {
				//原先设置结果不是暂存的，需要刷新时重新启动任务
				redisUtil.set(DjfxStatParamKey+task.getId(),superimposedStatisticalRecord);
				// Without refresh the task is not restarted, so the existing task's status decides
				// whether results are returned now.
				if (refresh != null && refresh) {
					taskService.start(task.getId());
				}
				if (task.getStatus().equals(EnumTaskStatus.Succeed.value)) {
					return getCustomStat(superimposedStatisticalRecord,false);
				}
				return "统计数据正在生成中！请稍后……";
			}
		}
	}

	/**
	 * @description: 获取自定义统计结果
	 * @param: superimposedStatisticalRecord
	 * @param: isSetDefault  是否设置默认统计任务id
	 * @return: JSONArray
	 **/
	private JSONArray getCustomStat(SuperimposedStatisticalRecord superimposedStatisticalRecord,Boolean isSetDefault) throws Exception {
		JSONArray jsonArray = new JSONArray();
		if (ObjectUtil.isNotNull(superimposedStatisticalRecord)) {
			JSONObject param = new JSONObject();
			// The task's job id, not the record's task id, is what the engine receives as
			// djfxTaskId.
			Task task = taskService.getById(superimposedStatisticalRecord.getTaskId());
			param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
			param.put("AnalysisID", UUID.randomUUID().toString());
			param.put("djfxTaskId", task.getJobId());
			param.put("groupFields", superimposedStatisticalRecord.getGroupFields());
			param.put("statFields", superimposedStatisticalRecord.getStatFields());
			// The filter is wrapped as an object, for example filter "a > 1" becomes
			// {"whereclause": "a > 1"}.
			param.put("filter", MapUtil.of("whereclause", superimposedStatisticalRecord.getFilter()));
			// Blocks is stored as a JSON string and sent as a parsed list, or as null when absent.
			param.put("Blocks", superimposedStatisticalRecord.getBlocks() != null ? JSONArray.parseObject(superimposedStatisticalRecord.getBlocks(), List.class) : null);
			if(StringUtils.isNotEmpty(superimposedStatisticalRecord.getSpatialRel())){
				param.put("SpatialRel", Adf4GeoserverSpatialRelEnum.getGeoserverSpatialRelEnum(superimposedStatisticalRecord.getSpatialRel()));
			}

			// The key is the MD5 of the complete request JSON, so any differing field, AnalysisID
			// included, gives a different key.
			String paramMd5 = Md5Utils.getMD5Str(param.toJSONString(), "UTF-8");
			// A cache hit returns at once and skips setting the default stat task id.
			if (redisUtil.hasKey(DjfxStatResultRedisKey + paramMd5)) {
				return JSONArray.parseArray(redisUtil.get(DjfxStatResultRedisKey + paramMd5).toString());
			}

			JSONObject objectResult = iAnalysisEngineService.doCustomStatTask(param);
			// Results are taken only when Message is exactly "success"; otherwise the empty array
			// from above is kept.
			String message = objectResult.getString("Message");

			// 简单的业务校验
			if (StrUtil.isNotBlank(message) && "success".equals(message)) {
				// getJSONArray can return null here, and that null is what the method then
				// returns.
				jsonArray = objectResult.getJSONArray("Results");
			}
			// 简单校验后 缓存起动态统计的结果
			if (jsonArray != null && jsonArray.size() > 0) {
				redisUtil.set(DjfxStatResultRedisKey + paramMd5, jsonArray.toJSONString());
			}
			// UniqueTaskID is saved as the default only on success, so a later update of the same
			// record can fetch results by that id.
			if(isSetDefault){
				if(StrUtil.isNotBlank(message) && "success".equals(message)){
					String statTaskId = objectResult.getString("UniqueTaskID");
					superimposedStatisticalRecord.setDefaultStattaskId(statTaskId);
					this.updateById(superimposedStatisticalRecord);
				}
			}
			return jsonArray;
		} else {
			return jsonArray;
		}
	}

	/**
	 * @description: 通过统计结果task id获取统计结果
	 * @param: taskId 统计结果task id
	 * @return: JSONArray
	 **/
	private JSONArray getCustomStatResultByTaskId(String taskId) throws IllegalAccessException {
		// Null is returned for an empty id; otherwise the Results array of the found task is
		// returned.
		JSONArray jsonArray = null;
		if (StringUtils.isNotEmpty(taskId)) {
			JSONObject result =  geoserver3TaskService.findResult(taskId);
			return result.getJSONArray("Results");
		} else {
			return jsonArray;
		}
	}


	/**
	 * @description: 根据id删除统计记录及任务
	 * @param: superimposedStatisticalRecord 统计记录
	 * @return: void
	 **/
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
		// A blank id is rejected, but an id with no stored row returns quietly without deleting
		// anything.
		if (StrUtil.isBlank(superimposedStatisticalRecord.getId())) {
			throw new Exception("统计任务不存在，请确认！");
		}
		SuperimposedStatisticalRecord originSuperimposedStatisticalRecord = this.getById(superimposedStatisticalRecord.getId());
		if (ObjectUtil.isNotNull(originSuperimposedStatisticalRecord)) {
			// 删除统计记录及对应任务
			this.removeById(originSuperimposedStatisticalRecord.getId());
			// The record and its task are removed in one transaction, so a failure on the task
			// removal also undoes the record removal.
			taskService.removeById(originSuperimposedStatisticalRecord.getTaskId());
		}
	}

	/**
	 * @description: 通过条件分页查询统计结果列表
	 * @param: superimposedStatisticalRecord 查询条件
	 * @return: IPage<SuperimposedStatisticalRecord>
	 **/
	@Override
	public IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
		// Both page and rows must be present.
		if (ObjectUtil.isEmpty(superimposedStatisticalRecord.getRows()) || ObjectUtil.isEmpty(superimposedStatisticalRecord.getPage())) {
			throw new Exception("分页参数为空，请联系管理员！");
		}
		// Page takes the page number first, then the size: page 2 with rows 10 asks for the second
		// batch of ten.
		Page<SuperimposedStatisticalRecord> superimposedStatisticalRecordPage =
			new Page<>(superimposedStatisticalRecord.getPage().intValue(), superimposedStatisticalRecord.getRows().intValue());
		return this.baseMapper.getSuperimposedStatisticalRecordPage(superimposedStatisticalRecordPage, superimposedStatisticalRecord);
	}

	/**
	 * @description: 判断统计是否已存在
	 * @param: superimposedStatisticalRecord 统计实体
	 * @return: SuperimposedStatisticalRecord
	 **/
	@Override
	public SuperimposedStatisticalRecord judgeIsRecExist(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
		// All five fields are required, but the lookup below matches only scheme name, both table
		// ids and task type; names and tjParam do not affect the match.
		if (StrUtil.isBlank(superimposedStatisticalRecord.getFirstTableId())) {
			throw new Exception("选择的第一个图层id不存在，请确认！");
		}
		if (StrUtil.isBlank(superimposedStatisticalRecord.getFirstTableName())) {
			throw new Exception("选择的第一个图层名称不存在，请确认！");
		}
		if (StrUtil.isBlank(superimposedStatisticalRecord.getSecondTableId())) {
			throw new Exception("选择的第二个图层id不存在，请确认！");
		}
		if (StrUtil.isBlank(superimposedStatisticalRecord.getSecondTableName())) {
			throw new Exception("选择的第二个图层名称不存在，请确认！");
		}
		if (StrUtil.isBlank(superimposedStatisticalRecord.getTjParam())) {
			throw new Exception("统计参数不存在，请确认！");
		}
		// Each in() gets a single value, so it acts as an equality test.
		QueryWrapper<SuperimposedStatisticalRecord> superimposedStatisticalRecordQueryWrapper = new QueryWrapper<>();
		superimposedStatisticalRecordQueryWrapper.lambda().in(SuperimposedStatisticalRecord::getSchemeName, superimposedStatisticalRecord.getSchemeName())
			.in(SuperimposedStatisticalRecord::getFirstTableId, superimposedStatisticalRecord.getFirstTableId())
			.in(SuperimposedStatisticalRecord::getSecondTableId, superimposedStatisticalRecord.getSecondTableId())
			.in(SuperimposedStatisticalRecord::getTaskType, superimposedStatisticalRecord.getTaskType());
		// MyBatis-Plus getOne with only a wrapper throws if more than one row matches, so each key
		// combination is meant to have at most one row.
		return this.getOne(superimposedStatisticalRecordQueryWrapper);
	}

	/**
	 * @description: 创建统计分析任务httprequest参数
	 * @param: superimposedStatisticalRecord 统计分析表实体
	 * @return: Map<String, Object>
	 **/
	@Override
	public Map<String, Object> buildDjfxQueryParam(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
		// The map stays empty unless the first layer resolves, and callers treat empty as failure.
		Map<String, Object> param = new HashMap<>(8);
		//get layer Url
		AppCatalogDataNodeDTO nodeDTO=(AppCatalogDataNodeDTO) appCatalogNodeService.getNodeDetail(superimposedStatisticalRecord.getFirstTableId());
		if(nodeDTO!= null && StrUtil.isNotBlank(nodeDTO.getDataset().getDsKey())){
			String fullname = nodeDTO.getDataset().getFullName();
			// The URL joins the data source key and the full name with dots turned into slashes:
			// key "pg" and name "public.roads" give "geoserver:pg/public/roads".
			param.put("layer1Url", "geoserver:" + nodeDTO.getDataset().getDsKey() + "/" + fullname.replace(".","/"));
			// The second layer is looked up only after the first resolves; if it doesn't resolve,
			// layer2Url is left out but the map is still non-empty.
			nodeDTO = (AppCatalogDataNodeDTO) appCatalogNodeService.getNodeDetail(superimposedStatisticalRecord.getSecondTableId());
			if(nodeDTO!= null && StrUtil.isNotBlank(nodeDTO.getDataset().getDsKey())){
				String secondName = nodeDTO.getDataset().getFullName();
				param.put("layer2Url",  "geoserver:" + nodeDTO.getDataset().getDsKey() + "/" + secondName.replace(".","/"));
			}
		}

		// Control fields are added only when at least one layer URL was built, so an unresolved
		// first layer still yields an empty map.
		if (!param.isEmpty()) {
			Boolean refresh = superimposedStatisticalRecord.getRefresh();
			if (refresh != null && refresh) param.put("refreshCache", refresh);
			param.put("callBackUrl", callBackUrl);
			param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
			// A fresh UUID per call gives each submission its own AnalysisID.
			param.put("AnalysisID", UUID.randomUUID().toString());
		}
		return param;
	}

	/**
	 * Unlike buildDjfxQueryParam, this looks up both layers independently, so the request may
	 * carry either URL alone or neither.
	 */
	@Override
	public Map<String, Object> queryResultFields(String layerNodeId1, String layerNodeId2) throws Exception {
		//resultData 需要返回的数据; param叠加分析任务提交参数
		Map<String, Object> resultData = new HashMap<>(), param = new HashMap<>(8);
		//get layer Url
		AppCatalogDataNodeDTO nodeDTO=(AppCatalogDataNodeDTO) appCatalogNodeService.getNodeDetail(layerNodeId1);
		if(nodeDTO!= null && StrUtil.isNotBlank(nodeDTO.getDataset().getDsKey())){
			String fullname = nodeDTO.getDataset().getFullName();
			param.put("layer1Url", "geoserver:" + nodeDTO.getDataset().getDsKey() + "/" + fullname.replace(".","/"));
			resultData.put("layerNode1",nodeDTO);
		}
		nodeDTO = (AppCatalogDataNodeDTO) appCatalogNodeService.getNodeDetail(layerNodeId2);
		if(nodeDTO!= null && StrUtil.isNotBlank(nodeDTO.getDataset().getDsKey())){
			String secondName = nodeDTO.getDataset().getFullName();
			param.put("layer2Url",  "geoserver:" + nodeDTO.getDataset().getDsKey() + "/" + secondName.replace(".","/"));
			resultData.put("layerNode2",nodeDTO);
		}

		// The endpoint is the configured GeoServer base URL plus the result-fields path; the body
		// is the two layer URLs as JSON.
		String url = geoserver3ConfigService.getUrl() + EnumOnlineStatisticsUrl.getResultFields.url;
		String result = HttpRequest.post(url)
			.body(JSONObject.toJSONString(param))
			.contentType("application/json")
			.charset(CharsetUtil.CHARSET_UTF_8)
			.execute().body();
		logger.error("开始http任务：url:" + url + ",param: " + param);
		System.out.println("创建并执行叠加分析任务b:" + result);
		// The reply body is parsed as a JSON array and returned next to the resolved layer nodes
		// under layerNode1 and layerNode2.
		resultData.put("resultFields",JSONObject.parseArray(result));
		return resultData;
	}


}
