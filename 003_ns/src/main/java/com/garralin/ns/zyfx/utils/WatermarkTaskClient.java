/*
 * Wraps an HTTP watermarking service: it fetches an agent id, submits embed and detect tasks, and
 * reads a task's status and paged results. The agent lookup uses apiUrl, while every task call
 * uses baseUrl; Spring injects both and falls back to defaults. Each call opens its own
 * HttpClient, sends JSON or a query string, and parses the reply as an envelope with code, msg and
 * data. A code other than 0 throws an Exception carrying msg; otherwise data or one of its fields
 * is returned. A typical run takes the agent id first, passes it to addEmbedTask or addDetectTask,
 * then queries with the returned task id.
 */
package com.garralin.ns.zyfx.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The configuration values and the static instance are set only when the Spring container creates
 * and initialises this bean.
 */
@Component
public class WatermarkTaskClient {

    /**
     * Base address for the agent lookup; the value after the colon applies when the property is
     * absent.
     */
    @Value("${geomark.waterMark.apiUrl:http://192.168.23.31:8079}")
    private String apiUrl;
    /**
     * Base address for the open-api task endpoints; init rejects it when blank, including a
     * property set to an empty string.
     */
    @Value("${geomark.waterMark.openApiUrl:http://192.168.23.31:8000}")
    private String baseUrl;

    /**
     * Holds the most recently initialised bean. It stays null until Spring runs init, and nothing
     * else writes it.
     */
    private static WatermarkTaskClient instance;

    // 接口路径常量
    private static final String AGENT_INFO_PATH = "/api/v1/gm/agentInfo/get";
    private static final String ADD_EMBED_TASK_PATH = "/open-api/v1/task/watermark/addEmbedTask";
    private static final String ADD_DETECT_TASK_PATH = "/open-api/v1/task/watermark/addDetectTask";
    /**
     * These two paths end in ?id= so the task id can be appended directly.
     */
    private static final String GET_TASK_DETAIL_PATH = "/open-api/v1/task/getTask?id=";
    private static final String GET_TASK_RESULT_PATH = "/open-api/v1/task/getResult?id=";

    /**
     * The instance is published before the check, so even when init throws for a blank baseUrl,
     * instance already refers to this object.
     */
    @PostConstruct
    public void init() {
        instance = this;
        // 检查必要的配置是否存在
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("geomark.waterMark.url 配置未注入，请检查配置文件");
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when called before any bean exists,
     * for example from main in a JVM without a Spring context.
     */
    public static WatermarkTaskClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WatermarkTaskClient 尚未初始化，请确保该类被Spring容器管理");
        }
        return instance;
    }

    /**
     * 获取代理信息，返回代理ID
     */
    public String getAgentId() throws Exception {
        // A client is created per call and closed with the try block, so no connections are shared
        // between calls.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpGet httpGet = new HttpGet(apiUrl + AGENT_INFO_PATH);
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSON.parseObject(result);
                // getInteger returns a boxed value, so a reply without code unboxes null and
                // throws NullPointerException. A body that is not JSON fails earlier, in
                // parseObject.
                if (jsonObject.getInteger("code") != 0) {
                    throw new Exception("获取代理信息失败: " + jsonObject.getString("msg"));
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // Returns null when data has no agentId; when data itself is missing, data is null
                // and this line throws.
                return data.getString("agentId");
            }
        }
    }

    /**
     * 添加水印嵌入任务，返回任务id
     */
    public String addEmbedTask(String agentId, String userInfor, String inPath, String outPath, 
            boolean isCopyData, String code, String distributor, String distributionOperator, String remark) throws Exception {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // Embed and detect tasks go to baseUrl, not the apiUrl used for the agent lookup.
            HttpPost httpPost = new HttpPost(baseUrl + ADD_EMBED_TASK_PATH);
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");

            // userInfor, inPath, agentId and isCopyData are always put into the map, whatever
            // their values.
            Map<String, Object> params = new HashMap<>();
            params.put("userInfor", userInfor);
            params.put("inPath", inPath);
            params.put("agentId", agentId);
            params.put("isCopyData", isCopyData);
            // 可选参数
            if (outPath != null && !outPath.isEmpty()) {
                params.put("outPath", outPath);
            }
            if (code != null && !code.isEmpty()) {
                params.put("code", code);
            }
            if (distributor != null && !distributor.isEmpty()) {
                params.put("distributor", distributor);
            }
            if (distributionOperator != null && !distributionOperator.isEmpty()) {
                params.put("distributionOperator", distributionOperator);
            }
            if (remark != null && !remark.isEmpty()) {
                params.put("remark", remark);
            }

            // The body is encoded as UTF-8 to match the Content-Type header. Without the explicit
            // charset, StringEntity would use ISO-8859-1 and damage non-ASCII values such as
            // Chinese names.
            httpPost.setEntity(new StringEntity(JSON.toJSONString(params), StandardCharsets.UTF_8));
            
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getInteger("code") != 0) {
                    throw new Exception("添加水印嵌入任务失败: " + jsonObject.getString("msg"));
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // The task id comes back under data.taskId; callers keep it for getTaskDetail or
                // getTaskResult.
                return data.getString("taskId");
            }
        }
    }

    /**
     * 添加水印检测任务，返回任务id
     */
    public String addDetectTask(String agentId, String inPath) throws Exception {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(baseUrl + ADD_DETECT_TASK_PATH);
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");

            Map<String, Object> params = new HashMap<>();
            // Only the input path and agent are sent. As main shows, a detect task can read the
            // directory an embed task wrote to.
            params.put("inPath", inPath);
            params.put("agentId", agentId);
            
            httpPost.setEntity(new StringEntity(JSON.toJSONString(params), StandardCharsets.UTF_8));
            
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getInteger("code") != 0) {
                    throw new Exception("添加水印检测任务失败: " + jsonObject.getString("msg"));
                }
                JSONObject data = jsonObject.getJSONObject("data");
                return data.getString("taskId");
            }
        }
    }

    /**
     * 查询任务详情，返回任务状态信息
     */
    public JSONObject getTaskDetail(String taskId) throws Exception {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // taskId is appended as given, so it must already be valid inside a query string.
            HttpGet httpGet = new HttpGet(baseUrl + GET_TASK_DETAIL_PATH + taskId);
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getInteger("code") != 0) {
                    throw new Exception("查询任务详情失败: " + jsonObject.getString("msg"));
                }
                // The whole data object is returned so callers can read fields such as status,
                // which main prints.
                return jsonObject.getJSONObject("data");
            }
        }
    }

    /**
     * 查询任务结果，返回任务执行结果
     */
    public JSONObject getTaskResult(String taskId, int pageNum, int pageSize) throws Exception {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // Example: taskId 42, pageNum 1, pageSize 10 gives baseUrl +
            // /open-api/v1/task/getResult?id=42&pageNum=1&pageSize=10.
            String url = baseUrl + GET_TASK_RESULT_PATH + taskId + 
                        "&pageNum=" + pageNum + 
                        "&pageSize=" + pageSize;
            HttpGet httpGet = new HttpGet(url);
            
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getInteger("code") != 0) {
                    throw new Exception("查询任务结果失败: " + jsonObject.getString("msg"));
                }
                // main reads total and rows from this object, treating it as one page of a result
                // list.
                return jsonObject.getJSONObject("data");
            }
        }
    }

    // 测试代码
    public static void main(String[] args) {
        // Runs the whole flow against the configured service. It works only where a Spring-created
        // bean already exists in the same JVM; otherwise getInstance throws and the catch below
        // prints it.
        try {
            // 获取代理实例
            WatermarkTaskClient client = WatermarkTaskClient.getInstance();
            
            // 1. 测试获取代理信息
            String agentId = client.getAgentId();
            System.out.println("获取到的代理ID: " + agentId);
            
            // 2. 测试添加水印嵌入任务 - 使用自定义路径
            String embedTaskId = client.addEmbedTask(
                agentId,
                "测试用户",
                "D:\\测试数据\\api",  // 使用反斜杠
                "D:\\测试数据\\out\\20241106_153000",  // 自定义输出目录
                true,
                "FD20241106001",
                "领取人A",
                "分发人B",
                "测试水印嵌入"
            );
            System.out.println("水印嵌入任务ID: " + embedTaskId);

            // 3. 测试查询任务详情
            Thread.sleep(5000); // 等待任务执行
            // The fixed five-second wait gives the task time to run; a task still in progress is
            // reported with whatever status it has at that moment.
            JSONObject embedTaskDetail = client.getTaskDetail(embedTaskId);
            System.out.println("嵌入任务状态: " + embedTaskDetail.getString("status"));

            // 4. 测试添加水印检测任务 - 使用自定义路径
            String detectTaskId = client.addDetectTask(
                agentId,
                "D:\\测试数据\\out\\20241106_153000"  // 使用相同的自定义目录
            );
            System.out.println("水印检测任务ID: " + detectTaskId);

            // 5. 测试查询检测结果
            Thread.sleep(5000); // 等待任务执行
            // Requests the first page with up to ten rows; page numbering starts at 1 here.
            JSONObject detectResult = client.getTaskResult(detectTaskId, 1, 10);
            System.out.println("检测任务结果总数: " + detectResult.getInteger("total"));
            // getJSONArray returns null when rows is absent, so toString would then throw
            // NullPointerException, which the catch below prints.
            System.out.println("检测任务结果列表: " + detectResult.getJSONArray("rows").toString());

        } catch (Exception e) {
            // Every failure, from a missing bean to HTTP or parsing errors, ends here and is only
            // printed.
            e.printStackTrace();
        }
    }
}
