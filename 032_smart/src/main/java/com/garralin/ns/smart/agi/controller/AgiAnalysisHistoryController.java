/*
 * Routes message-level calls for the analysis feature under /agiAnalysis/history, alongside the
 * CRUD endpoints inherited from BaseController. Each handler takes a parent id from the path plus
 * query or body parameters and delegates to a single history-service method. Results come back
 * wrapped in RestResult or as a Flux of server-sent events built by the service. File preview
 * instead writes straight into the servlet response.
 */
package com.garralin.ns.smart.agi.controller;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;
import com.garralin.ns.smart.agi.service.AgiAnalysisHistoryService;
import com.garralin.ns.smart.agi.util.MiniMaxUtil;
import com.garralin.ns.sys.controller.BaseController;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@Api(tags = "智能分析-对话消息")
@RestController
@CrossOrigin
@RequestMapping("/agiAnalysis/history")
public class AgiAnalysisHistoryController extends BaseController<AgiAnalysisHistory, AgiAnalysisHistoryService> {

    @Autowired
    private MiniMaxUtil miniMaxUtil;

    public AgiAnalysisHistoryController(AgiAnalysisHistoryService agiAnalysisHistoryService) {
        super(agiAnalysisHistoryService, new AgiAnalysisHistory());
    }

    /**
     * 对话相关前置接口
     */
    @ApiOperation(value = "对话相关前置接口")
    @PostMapping(value = "/front/{pid}")
    public RestResult<List<AgiAnalysisHistory>> frontChat(@PathVariable String pid, @RequestBody JSONObject map) throws Exception {
        // Adds the caller's id to the body under userId before delegating, overwriting any value
        // the client put there.
        map.put("userId",getUserId());
        return RestResult.success(service.frontChat(pid, map));
    }

    /**
     * 智能分析——开始执行
     */
    @ApiOperation(value = "智能分析——开始执行")
    @GetMapping(value = "/znfx/{pid}")
    public RestResult<String> chat(@PathVariable String pid,@RequestParam String id) throws Exception {
            // The success text is returned whenever znfx completes without throwing; any exception
            // propagates out of the handler instead.
            service.znfx(pid,id);
            return RestResult.success("成功！");
    }

    /**
     * 智能检索——开始执行
     */
    @ApiOperation(value = "智能检索——开始执行")
    @GetMapping(value = "/znjs/{pid}")
    public RestResult<AiChatResult> chat(@PathVariable String pid,@RequestParam String message,@RequestParam String topic) throws Exception {
        // Shares the Java name chat with the handler above but is a separate route, told apart by
        // the /znjs path and its parameters.
        return RestResult.success(service.chat(pid,message,topic));
    }

    /**
     * 流式测试
     */
    @ApiOperation(value = "流式测试")
    @GetMapping(value = "/znjs/{pid}/stream", produces = "text/event-stream")
    public Flux<ServerSentEvent<AiMessage>> streamData(@PathVariable String pid,@RequestParam String message,@RequestParam String topic) {
        // Streaming form of /znjs with the same parameters, declared as text/event-stream so each
        // emitted event carries an AiMessage.
        return service.chatStream(pid,message,topic);
    }

    /**
     * 智能对话——开始执行（流式接口）
     */
    @ApiOperation(value = "智能对话——开始执行（流式接口）")
    @GetMapping(value = "/chat/{pid}/streams")
    public Flux<ServerSentEvent<String>> chatTest(@PathVariable String pid,@RequestParam String id) throws Exception {
        // Unlike the /znjs stream, takes a record id rather than message text and emits plain
        // string events.
        return service.chatTest(pid,id);
    }

    /**
     * 智能问答——开始执行（流式接口）
     */
    @ApiOperation(value = "智能问答——开始执行（流式接口）")
    @GetMapping(value = "/znwd/{pid}/stream")
    public Flux<ServerSentEvent<String>> znwd(@PathVariable String pid,@RequestParam String id) throws Exception {
        return service.znwd(pid,id);
    }

    /**
     * 查询最新的消息
     */
    @ApiOperation(value = "查询最新的消息")
    @GetMapping(value = "/first/{pid}")
    public RestResult<AgiAnalysisHistory> chatFirst(@PathVariable String pid) throws Exception {
        return RestResult.success(service.queryFirst(pid));
    }

    @ApiOperation(value = "智能问答——文件预览")
    @GetMapping(value = "/znwd/preview")
    public void znwdPreview(String path,String id, HttpServletResponse response) throws Exception{
        // Returns nothing itself, since the service writes the content onto the response; path and
        // id carry no annotation and so bind from request parameters.
        service.znwdFilePreview(response,path,id);
    }

}
