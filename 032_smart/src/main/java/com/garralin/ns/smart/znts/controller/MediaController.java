/*
 * Serves imagery for the map-spot results in two ways. historyImage registers a fixed user on the
 * current thread and returns the map that MediaService builds from the request's HistoryImgDTO.
 * getJZPThistoryImage acts as a pass-through: it fetches a photo by URL only when the URL's host
 * and port match the platform address stored in system parameters, and copies the remote body into
 * this response. Forbidden hosts get 403, and I/O or state failures during the fetch get 502.
 */
package com.garralin.ns.smart.znts.controller;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.config.util.ThreadLocalUtil;
import com.garralin.ns.smart.znts.dto.HistoryImgDTO;
import com.garralin.ns.smart.znts.service.MediaService;
import com.garralin.ns.sys.annotation.WhiteRequest;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "图斑成果")
@RestController
@RequestMapping("/media")
public class MediaController {
    @Resource
    private MediaService mediaService;
    /**
     * Supplies the platform address that getJZPThistoryImage compares each requested URL against.
     */
    @Resource
    private SysParamsService sysParamsService;

    @ApiOperation("历史照片")
    @PostMapping(value = "/historyImage")
    @WhiteRequest(true)
    public RestResult<Map> historyImage(HistoryImgDTO dto) {
        // Code on this thread that reads the current user through ThreadLocalUtil sees this fixed
        // user, with id "1" and name "admin", for the duration of the service call.
        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.setUserId("1");
        userInfo.setUserName("admin");
        ThreadLocalUtil.addCurrentUser(userInfo);
        try {
            Map<String,Object>  restResult=mediaService.historyImage(dto);
            return RestResult.success(restResult);
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error(e.getMessage());
        }
    }

    @ApiOperation("举证平台照片地址解析")
    @GetMapping(value = "/getJZPThistoryImage")
    public void getJZPThistoryImage(HttpServletResponse response,String url) {
        InputStream inputStream = null;
        CloseableHttpClient httpClient = null;
        try {
            // 只取举证平台（系统参数 hngty-history-api-network 所指地址）上的照片
            URI platform = URI.create(sysParamsService.getDetail("CLOUDQUERY", "hngty-history-api-network").getValue());
            if (!platform.getAuthority().equalsIgnoreCase(URI.create(url).getAuthority())) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            httpClient = HttpClientBuilder.create().build();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(URI.create(url));
            httpGet.setHeader("Authorization", "Bearer_YOUR_TOKEN");
            HttpResponse httpResponse = httpClient.execute(
                    httpGet);
            // The remote body is streamed straight into this response.
            inputStream = httpResponse.getEntity().getContent();
            // 将返回内容写入响应
            IOUtils.copy(inputStream, response.getOutputStream());
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // Only IllegalStateException and IOException are turned into 502; other runtime
            // exceptions propagate.
            response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
        }finally {
            // The stream is closed before the client, and errors while closing are ignored, so
            // cleanup never replaces the status already set.
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if(httpClient!=null){
                try {
                    httpClient.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
