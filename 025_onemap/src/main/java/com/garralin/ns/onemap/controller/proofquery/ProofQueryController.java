/*
 * Proxies evidence-photo cloud queries to a remote server whose address and credentials come from
 * the SysParamsService group ProofQueryParms. A bearer token is cached in Redis under
 * proofQueryToken with the lifetime the server reports; GetToken fills it and cachedToken reads
 * it, fetching once more if it vanished after the hasKey check. CreateCloudQueryTask posts a WKT
 * geometry to start a task and returns its Data field. GetCloudQueryResult checks the task state
 * and fetches and returns the raw result text only once the first state entry is "2". A task must
 * therefore be created before its identifier can be passed to the result endpoint.
 */
package com.garralin.ns.onemap.controller.proofquery;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"举证照片查询"})
@RestController
@RequestMapping("/proofquery")
public class ProofQueryController {

    @Resource
    private SysParamsService sysParamsService;

    // Raw RedisTemplate; the token is stored as the access_token string and read back through
    // toString.
    @Autowired
    private RedisTemplate redisTemplate;

    @RequestMapping(value = "/CreateCloudQueryTask", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "通过绘制图形的wkt数据创建云查询任务")
    public BaseResponse CreateCloudQueryTask(@RequestParam(value = "WKT") String WKT){
        try{
            // When the key is absent the token is fetched first; hasKey and the later read are
            // separate calls, so the key can still expire in between, which cachedToken handles.
            Boolean hasKey = redisTemplate.hasKey("proofQueryToken");
            if(!hasKey){
                GetToken();
            }
            String token = cachedToken();
            // Base address to which the fixed API paths are appended.
            String url = sysParamsService.getDetail("ProofQueryParms","server_ip").getValue();

            JSONObject paramJson = new JSONObject();
            // Putting the WKT inside a JSON object lets fastjson escape quotes and other special
            // characters in the geometry text.
            paramJson.put("WKT",WKT);

            // A new client with default settings is built for each request.
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, paramJson.toJSONString());
            Request request = new Request.Builder()
                    .url(url+"/api/cggl/CreateCloudQueryTask")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            Response response = null;
            response = client.newCall(request).execute();
            // Only the Data field of the reply is returned; the remote Code is not inspected here,
            // unlike in GetCloudQueryResult.
            JSONObject resJson = JSONObject.parseObject(response.body().string());
            return BaseResponse.success(resJson.getString("Data"));
        }
        catch (IOException e) {
            // Only IOException is caught, including the one cachedToken throws when no token can
            // be obtained; runtime exceptions propagate.
            e.printStackTrace();
            return BaseResponse.error(e);
        }
    }

    @RequestMapping(value = "/GetCloudQueryResult", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "通过云查询任务标识码获取任务查询结果")
    public BaseResponse GetCloudQueryResult(@RequestParam(value = "taskBsm") String taskBsm){
        try{
            Boolean hasKey = redisTemplate.hasKey("proofQueryToken");
            if(!hasKey){
                GetToken();
            }
            String token = cachedToken();
            String url = sysParamsService.getDetail("ProofQueryParms","server_ip").getValue();
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            // The body is a JSON array built by concatenation with the identifier inserted
            // verbatim, so taskBsm 42 gives "[42]".
            RequestBody body = RequestBody.create(mediaType, "["+taskBsm+"]");
            Request request = new Request.Builder()
                    .url(url + "/api/cggl/GetCloudQueryTaskStateInfo")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            Response response = null;
            response = client.newCall(request).execute();
            JSONObject resJson = JSONObject.parseObject(response.body().string());

            // Only a reply with Code "200" is examined further, and the state of the first array
            // entry alone decides.
            if(resJson.getString("Code").equals("200")){
                JSONArray jsonArray = resJson.getJSONArray("Data");
                // task state "2": the query has finished and the result can be fetched
                if(jsonArray != null && !jsonArray.isEmpty() && jsonArray.getJSONObject(0) != null
                        && "2".equals(jsonArray.getJSONObject(0).getString("TaskState"))){
                    // The result is fetched with a GET that carries taskBsm in the query string
                    // and the same bearer token.
                    client = new OkHttpClient().newBuilder().build();
                    request = new Request.Builder()
                            .url(url + "/api/cggl/GetCloudQueryResult?taskBsm=" + taskBsm)
                            .addHeader("Authorization", "Bearer " + token)
                            .get().build();
                    response = client.newCall(request).execute();
                    // The remote body is returned as a string, not parsed.
                    return BaseResponse.success(response.body().string());
                }
            }
            // Any other code or state yields a success with no data, so an unfinished task looks
            // like an empty success to the caller.
            return BaseResponse.success();
        }
        catch (IOException e) {
            e.printStackTrace();
            return BaseResponse.error(e);
        }

    }


    /**
     * The cached token; fetched again once when it expired after the hasKey check.
     */
    private String cachedToken() throws IOException {
        // Null means the key expired or was never written.
        Object cachedToken = redisTemplate.opsForValue().get("proofQueryToken");
        if(cachedToken == null){
            // GetToken swallows its own IOException, so success is judged by reading the key
            // again.
            GetToken();
            cachedToken = redisTemplate.opsForValue().get("proofQueryToken");
        }
        if(cachedToken == null){
            // Turning a missing token into an IOException lets the endpoints' catch blocks report
            // it.
            throw new IOException("proof query token unavailable");
        }
        return cachedToken.toString();
    }

    // Requests a token by form POST to /token with grant_type, username and password from the same
    // parameter group, then stores access_token in Redis with a time-to-live of expires_in
    // seconds, so the cached entry disappears when the server says the token ends.
    public void GetToken(){
        try{
            String url = sysParamsService.getDetail("ProofQueryParms","server_ip").getValue();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("grant_type", sysParamsService.getDetail("ProofQueryParms","grant_type").getValue());
            builder.add("username", sysParamsService.getDetail("ProofQueryParms","username").getValue());
            builder.add("password", sysParamsService.getDetail("ProofQueryParms","password").getValue());
            RequestBody requestBody = builder.build();

            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url + "/token")
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject resJson = JSONObject.parseObject(response.body().string());
            redisTemplate.opsForValue().set("proofQueryToken",
                    resJson.getString("access_token"),resJson.getInteger("expires_in"), TimeUnit.SECONDS);
        }
        catch (IOException e) {
            // Network failures are only printed; the caller sees no exception and learns of the
            // failure when the key stays empty.
            e.printStackTrace();
        }
    }

}
