/*
 * Stores and drives the conversation records of an analysis chat. Each record belongs to a chat by
 * pid; type 1 is a user turn and type 2 a reply, and status 0, 1 and -1 mark a reply as pending,
 * done or failed. frontChat creates a linked question/reply pair, and znfx must run afterwards
 * with the question id to fill the reply on a pool thread through AgiTaskService. chat and
 * chatStream send text to a topic-configured model client with map tools and save both turns,
 * while the other stream methods forward a stored question to model or search utilities as
 * server-sent events.
 */
package com.garralin.ns.smart.agi.service.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.adf.dms.config.util.ThreadLocalUtil;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiUserMessage;
import com.garralin.ns.ai.base.AiChatClientUtil;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.tool.closelayer.CloseLayersTool;
import com.garralin.ns.ai.tool.location.LocationTool;
import com.garralin.ns.ai.tool.openlayer.OpenLayersTool;
import com.garralin.ns.ai.tool.querylayer.QueryLayerTool;
import com.garralin.ns.ai.tool.queryonline.QueryOnlineTool;
import com.garralin.ns.ai.tool.queryrelation.QueryRelationTool;
import com.garralin.ns.smart.agi.dto.AgiRequestData;
import com.garralin.ns.smart.agi.dto.DeepSeekReqDTO;
import com.garralin.ns.smart.agi.entity.AgiAnalysisChat;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;
import com.garralin.ns.smart.agi.entity.AgiAnalysisResult;
import com.garralin.ns.smart.agi.mapper.AgiAnalysisChatMapper;
import com.garralin.ns.smart.agi.mapper.AgiAnalysisHistoryMapper;
import com.garralin.ns.smart.agi.service.AgiAnalysisHistoryService;
import com.garralin.ns.smart.agi.service.AgiAnalysisResultService;
import com.garralin.ns.smart.agi.service.AgiTaskService;
import com.garralin.ns.smart.agi.util.AnythingLLMUtil;
import com.garralin.ns.smart.agi.util.DeepSeekUtil;
import com.garralin.ns.smart.agi.util.MetasoUtil;
import com.garralin.ns.smart.agi.util.MiniMaxUtil;
import com.garralin.ns.smart.agi.vo.AgiTaskResult;
import com.garralin.ns.sys.service.impl.DictService;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.text.TextContentRenderer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import reactor.core.publisher.Flux;
import reactor.core.publisher.FluxSink;

@Service
public class AgiAnalysisHistoryServiceImpl extends ServiceImpl<AgiAnalysisHistoryMapper, AgiAnalysisHistory> implements AgiAnalysisHistoryService {

    /**
     * Caps how much history is read back: the queries fetch MAX_HISTORY + 2 rows, which is 22 with
     * the value 20.
     */
    private static Integer MAX_HISTORY = 20;

    @Autowired
    private AgiTaskService agiTaskService;

    @Autowired
    private AgiAnalysisChatMapper agiAnalysisChatMapper;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private AgiAnalysisResultService agiAnalysisResultService;

    @Autowired
    private DictService dictService;

    @Autowired
    private AnythingLLMUtil anythingLLMUtil;

    @Autowired
    private MetasoUtil metasoUtil;

    @Autowired
    private DeepSeekUtil deepSeekUtil;

    @Autowired
    private MiniMaxUtil miniMaxUtil;

    @Resource
    private LoginUserService loginUserService;

    @Override
    public List<AgiAnalysisHistory> frontChat(String pid, JSONObject requestData) {
        //保存用户提问记录
        AgiAnalysisHistory userHis = saveHistory(pid, 1, requestData);
        //先保存记录-状态默认为分析中
        JSONObject object = new JSONObject();
        object.put("message", "正在分析...");
        object.put("result", "");
        AgiAnalysisHistory aiHis = new AgiAnalysisHistory();
        aiHis.setPid(pid);
        aiHis.setContent(JSONObject.from(object));
        aiHis.setCreateTime(new Date());
        aiHis.setType(2);
        aiHis.setStatus(0);
        aiHis.setRelation(userHis.getId());
        this.save(aiHis);
        userHis.setRelation(aiHis.getId());
        updateById(userHis);
        return Arrays.asList(userHis, aiHis);
    }

    @Override
    public void znfx(String pid, String id) {
        AgiAnalysisHistory userHis = this.getById(id);
        JSONObject map = userHis.getContent();
        AgiAnalysisHistory aiHis = this.getById(userHis.getRelation());
        //开始异步线程任务
        threadPoolTaskExecutor.execute(() -> {
            //获取智能分析的配置信息
            AgiAnalysisChat analysisChat = agiAnalysisChatMapper.selectById(pid);
            //1、先调用ai进行分析
            AgiTaskResult agiTaskResult = agiTaskService.analysisAI(map, analysisChat.getWorkspace(), analysisChat.getChatSlug());
            // The first step asks the model to map the question to a function key; its raw JSON
            // answer and the key are kept on the reply even when that step fails.
            aiHis.setMsg(agiTaskResult.getMsg() == null ? "" : agiTaskResult.getMsg().toJSONString());
            aiHis.setKey(agiTaskResult.getKey());
            //分析失败则更新记录并结束
            if (agiTaskResult.getStatus() == -1) {
                // On failure analysisAI has put the error text under "message" in res, so the
                // reply shows it and gets status -1 without running the second step.
                aiHis.setContent(agiTaskResult.getRes());
                aiHis.setStatus(agiTaskResult.getStatus());
                aiHis.setError(agiTaskResult.getError());
                this.updateById(aiHis);
                return;
            }
            //已经分析了，先更新记录，但是状态还是正在分析...
            this.updateById(aiHis);
            //2、调用智能分析
            Instant start = Instant.now();
            // analysis reuses the same result object and removes message and mode from map, which
            // is the question's stored content object, before merging the rest into the model's
            // answer.
            agiTaskResult = agiTaskService.analysis(agiTaskResult, map);
            aiHis.setStatus(agiTaskResult.getStatus());
            aiHis.setThinks(agiTaskResult.getThink());
            aiHis.setMsg(agiTaskResult.getMsg() == null ? "" : agiTaskResult.getMsg().toJSONString());
            aiHis.setError(agiTaskResult.getError());
            // Cost covers only the second step, in whole seconds: a run of 2.9 s is stored as 2.0.
            aiHis.setCost((double) Duration.between(start, Instant.now()).getSeconds());
            aiHis.setContent(agiTaskResult.getRes());
            this.updateById(aiHis);
            if (agiTaskResult.getStatus() == 1) {
                //保存到结果记录表中
                JSONObject res = agiTaskResult.getRes();
                // A successful run also writes the "result" part to the result table under the
                // reply's id, so the two rows share a key.
                agiAnalysisResultService.save(AgiAnalysisResult.builder().id(aiHis.getId()).result(res.getJSONObject("result")).build());
                res.remove("result");
            }
        });
        //最后更新时间
        AgiAnalysisChat chat = new AgiAnalysisChat();
        // Stamps the chat's createTime on the calling thread, so it is set before the background
        // analysis finishes; only id and time are filled, and MyBatis-Plus by default skips null
        // fields in updateById.
        chat.setId(pid);
        chat.setCreateTime(new Date());
        agiAnalysisChatMapper.updateById(chat);
    }

    @Override
    public AiChatResult chat(String pid, String message, String topic) {
        //保存用户提问的内容
        AgiAnalysisHistory question = new AgiAnalysisHistory();
        question.setPid(pid);
        question.setMsg(message);
        question.setCreateTime(new Date());
        question.setType(1);
        AiMessage aiMessage = new AiMessage();
        aiMessage.setContent(message);
        aiMessage.setRole(AIMessageType.User.getDesc());
        question.getMessages().add(aiMessage);
        this.save(question);

        //1.查询最近的历史记录
        List<AiMessage> messages = queryRecentMessages(pid);
        //2.调用AI接口获取结果，并同步写入到对应的历史结果中
        AiChatClient chatClient = chatClient(topic);
        List<AiTool> tools = new ArrayList<>();
        tools.add(new QueryLayerTool());
        tools.add(new QueryOnlineTool());
        tools.add(new QueryRelationTool());
        AiChatResult aiChatResult = chatClient.chat(messages, tools, toolContext(message, topic));
        //保存结果
        question = new AgiAnalysisHistory();
        question.setPid(pid);
        question.setMsg(aiChatResult.getContent());
        question.setCreateTime(new Date());
        question.setType(2);
        aiMessage = new AiMessage();
        aiMessage.setContent(aiChatResult.getContent());
        aiMessage.setRole(AIMessageType.Assistant.getDesc());
        question.getMessages().add(aiMessage);
        this.save(question);
        return aiChatResult;
    }

    @Override
    public Flux<ServerSentEvent<AiMessage>> chatStream(String pid, String message, String topic) {
        //保存用户提问的内容
        AgiAnalysisHistory question = new AgiAnalysisHistory();
        question.setPid(pid);
        question.setMsg(message);
        question.setCreateTime(new Date());
        question.setType(1);
        question.setStatus(1);
        AiMessage aiMessage = new AiMessage();
        aiMessage.setContent(message);
        aiMessage.setRole(AIMessageType.User.getDesc());
        question.getMessages().add(aiMessage);
        this.save(question);

        //1.只使用当前提问作为消息
        List<AiMessage> messages = new ArrayList<>();
        // Unlike chat, no earlier turns are sent; the model sees only this question.
        messages.add(aiMessage);

        //2.调用AI接口获取结果，并同步写入到对应的历史结果中
        //先保存一条空的应答记录，用于返回给前端
        AgiAnalysisHistory reponse = new AgiAnalysisHistory();
        reponse.setPid(pid);
        reponse.setMsg("");
        reponse.setCreateTime(new Date());
        reponse.setType(2);
        reponse.setStatus(0);
        reponse.setMessages(new ArrayList<>());
        this.save(reponse);

        //在主线程里面获取当前登陆用户信息，解决异步线程获取用户信息为null
        ServletRequestAttributes requestAttributes =
                (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        LoginUserInfo loginUserInfo = loginUserService.getUserInfo(requestAttributes.getRequest());

        AiChatClient chatClient = chatClient(topic);
        List<AiTool> tools = new ArrayList<>();
        tools.add(new QueryLayerTool());
        tools.add(new QueryOnlineTool());
        tools.add(new QueryRelationTool());
        tools.add(new CloseLayersTool());
        tools.add(new OpenLayersTool());
        tools.add(new LocationTool());
        // The body runs on subscription; the model call is handed to a Hutool thread, so the sink
        // is fed from that thread while the subscriber receives events.
        return Flux.create((FluxSink<AiMessage> sink) -> {
            //先发送用户提问和回答的记录
            AiMessage temp = new AiMessage();
            temp.setRole("front");
            List<AgiAnalysisHistory> histories = new ArrayList<>();
            histories.add(question);
            histories.add(reponse);
            temp.setContent(histories);
            sink.next(temp);
            //异步向大模型发送提问并推送回答
            ThreadUtil.execute(() -> {
                List<AiMessage> aiMessages = new ArrayList();
                try {
                    // The user captured on the request thread is bound to the worker thread for
                    // the tool calls and cleared in the finally block, since pooled threads are
                    // reused.
                    ThreadLocalUtil.addCurrentUser(loginUserInfo);
                    // Each streamed message is both pushed to the client and collected, so the
                    // saved reply keeps the same sequence the client saw.
                    AiChatResult chatResult = chatClient.chat(messages, toolContext(message, topic), tools, msg -> {
                        msg.setSessionId(reponse.getId());
                        sink.next(msg);
                        aiMessages.add(msg);
                    });
                    reponse.setMsg(chatResult.getContent());
                    reponse.setMessages(aiMessages);
                    reponse.setStatus(1);
                } catch (Exception exception) {
                    // Any failure becomes one Tool-role message with state -1 that is sent like a
                    // normal message, and the reply is saved with status -1 and the exception
                    // text.
                    AiMessage aiFluxMessage = new AiMessage();
                    aiFluxMessage.setSessionId(reponse.getId());
                    aiFluxMessage.setContent(exception.getMessage());
                    aiFluxMessage.setRole(AIMessageType.Tool.getDesc());
                    aiFluxMessage.setState(-1);
                    aiMessages.add(aiFluxMessage);
                    reponse.setMsg(exception.getMessage());
                    reponse.setMessages(aiMessages);
                    reponse.setStatus(-1);
                    sink.next(aiFluxMessage);
                }
                try {
                    // Runs after either branch; the "front" object is reused with role "finish",
                    // so the last event still carries the two records, now with the reply's final
                    // state because it is the same object.
                    this.saveOrUpdate(reponse);
                    temp.setRole("finish");
                    sink.next(temp);
                    sink.complete();
                } finally {
                    ThreadLocalUtil.addCurrentUser(null);
                }
            });
        }).map(data -> {
            return ServerSentEvent.<AiMessage>builder().data(data).build();
        }).onErrorResume(error -> {
            error.printStackTrace();
            throw new RuntimeException(error.getMessage());
        });
    }

    @Override
    public Flux<ServerSentEvent<String>> chat(String pid, String id) {
        AgiAnalysisHistory userHis = this.getById(id);
        AgiRequestData requestData = userHis.getContent().toJavaObject(AgiRequestData.class);
        AgiAnalysisChat chat = agiAnalysisChatMapper.selectById(pid);
        String chatSlug = chat.getChatSlug();
        String slug = chat.getWorkspace();
        Boolean reasoner = requestData.getReasoner();
        if (reasoner != null && reasoner) {
            slug = getSlugByType(chat.getType());
            chatSlug = "r" + chatSlug;
        }
        Flux<String> stringFlux = anythingLLMUtil.chatDSAsync(requestData.getMessage(), chatSlug, slug);
        return stringFlux.map(data -> {
            return ServerSentEvent.<String>builder(data).build();
        }).onErrorResume(e -> {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        });
    }

    @Override
    public Flux<ServerSentEvent<String>> chatTest(String pid, String id) {
        AgiAnalysisHistory userHis = this.getById(id);
        AgiRequestData requestData = userHis.getContent().toJavaObject(AgiRequestData.class);
        List<AgiAnalysisHistory> histories = queryRecentlyList(pid);
        List<DeepSeekReqDTO> history = histories.stream().map(m -> {
            return DeepSeekReqDTO.builder().content(m.getContent().getString("message")).role(m.getType() == 1 ? "user" : "assistant").build();
        }).collect(Collectors.toList());
        Flux<String> stringFlux = deepSeekUtil.chatStream(requestData.getMessage(), history, requestData.getReasoner());
        // The closing [DONE] of the event stream carries no choices.
        return stringFlux.filter(data -> !"[DONE]".equals(data)).map(data -> {
            // Keeps only the text between the choices bracket and the first "}]". The offset 11 is
            // the length of "choices":[ with its quotes, and the end index adds one to keep the
            // closing brace, so {"choices":[{"delta":{}}]} yields {"delta":{}}.
            return ServerSentEvent.<String>builder(data.substring(data.lastIndexOf("\"choices\":[") + 11, data.indexOf("}]") + 1)).build();
        }).onErrorResume(e -> {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        });
    }

    @Override
    public Flux<ServerSentEvent<String>> znwd(String pid, String id) {
        AgiAnalysisHistory userHis = this.getById(id);
        AgiRequestData requestData = userHis.getContent().toJavaObject(AgiRequestData.class);
        Flux<String> stringFlux = metasoUtil.search(requestData.getMessage(), requestData.getSceneId());
        return stringFlux.map(data -> {
            return ServerSentEvent.<String>builder(data).build();
        }).onErrorResume(e -> {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        });
    }

    @Override
    public void znwdFilePreview(HttpServletResponse response, String path, String id) {
        AgiAnalysisHistory history = this.getById(id);
        JSONObject content = history.getContent();
        String sceneId = content.getString("sceneId");
        metasoUtil.filePreview(response, path, sceneId);
    }

    @Override
    public AgiAnalysisHistory queryFirst(String pid) {
        // Returns the newest record of the chat by createTime; limit 1 keeps getOne from seeing
        // several rows.
        return this.getOne(Wrappers.<AgiAnalysisHistory>lambdaQuery().eq(AgiAnalysisHistory::getPid, pid).orderByDesc(AgiAnalysisHistory::getCreateTime).last("limit 1"));
    }

    @Override
    public AgiTaskResult test(JSONObject map) {
        AgiTaskResult agiTaskResult = agiTaskService.test(map, "1fad67f2f-c253-45fe-b5cb-2b781c755ae8");
        return agiTaskResult;
    }

    @Override
    public String voiceOutput(String id, String type, String message) {
        //处理信息
        if ("md".equals(type)) {
            Parser parser = Parser.builder().build();
            Node document = parser.parse(message);
            TextContentRenderer renderer = TextContentRenderer.builder().build();
            // 渲染文本内容
            message = renderer.render(document);
        } else {
            Document doc = Jsoup.parse(message);
            message = doc.text();
        }
        String url = miniMaxUtil.voiceOutput(message.trim());
        AgiAnalysisHistory analysisHistory = this.getById(id);
        analysisHistory.setVoice(url);
        this.updateById(analysisHistory);
        return url;
    }

    /**
     * 保存记录到记录表中
     *
     * @param pid         智能分析Id
     * @param type        1：用户记录 2：AI应答
     * @param requestData 用户提交的参数
     */
    private AgiAnalysisHistory saveHistory(String pid, Integer type, Object requestData) {
        // frontChat calls this with type 1; content is the request converted to JSON.
        AgiAnalysisHistory history = new AgiAnalysisHistory();
        history.setPid(pid);
        history.setContent(JSONObject.from(requestData));
        history.setCreateTime(new Date());
        history.setType(type);
        this.save(history);
        return history;
    }


    private String getSlugByType(String type) {
        // The dictionary entry's remark must hold JSON with a slug field; a missing entry stops
        // the request with a RuntimeException naming the type.
        DmDictValueDTO value = dictService.getDictValue("ai-chat-type", type);
        if (value == null) {
            throw new RuntimeException("类型【" + type + "】不存在，请检查字典配置！");
        }
        String remark = value.getRemark();
        JSONObject object = JSON.parseObject(remark);
        return object.getString("slug");
    }

    /**
     * 查询最近几条记录
     *
     * @param pid
     * @return
     */
    private List<AgiAnalysisHistory> queryRecentlyList(String pid) {
        //获取最近MAX_HISTORY + 2条
        List<AgiAnalysisHistory> list = list(Wrappers.<AgiAnalysisHistory>lambdaUpdate().eq(AgiAnalysisHistory::getPid, pid).orderByDesc(AgiAnalysisHistory::getCreateTime).last("limit " + (MAX_HISTORY + 2)));
        //去除两条，就是最近的提问和回复记录
        list.remove(0);
        // The two newest rows are taken to be the current question and its reply, so up to 20
        // earlier turns remain, oldest first after the reverse; with fewer than two rows the
        // removes throw IndexOutOfBoundsException.
        list.remove(0);
        Collections.reverse(list);
        return list;
    }

    /**
     * The chat client of the model configured for the topic (ai.configPath).
     */
    private AiChatClient chatClient(String topic) {
        return AiChatClientUtil.getChatClient(chatDTO(topic));
    }

    private AiChatDTO chatDTO(String topic) {
        // Builds the model settings for a topic together with the applications from the
        // AiApplicationProvider bean; a new object is built on each call, once for the client and
        // once more inside the tool context.
        AiChatDTO chatDTO = new AiChatDTO();
        chatDTO.setTopic(topic);
        chatDTO.setApplications(SpringContextUtil.getBean(AiApplicationProvider.class).getApplication());
        return chatDTO;
    }

    private AiToolContext toolContext(String message, String topic) {
        // Tools receive the raw user text and the same chat settings under TOOL_CALL_CHAT_DTO.
        AiToolContext aiToolContext = new AiToolContext();
        aiToolContext.setUserInput(message);
        aiToolContext.put(AiToolContext.TOOL_CALL_CHAT_DTO, chatDTO(topic));
        return aiToolContext;
    }

    /**
     * 获取最近N条数据，封装为消息格式
     *
     * @return
     */
    private List<AiMessage> queryRecentMessages(String pid) {
        //获取最近MAX_HISTORY + 2条，按时间从早到晚排列
        List<AgiAnalysisHistory> list = list(Wrappers.<AgiAnalysisHistory>lambdaUpdate().eq(AgiAnalysisHistory::getPid, pid).orderByDesc(AgiAnalysisHistory::getCreateTime).last("limit " + (MAX_HISTORY + 2)));
        // Reversing the newest-first page gives oldest-first order, so the just-saved question
        // ends up last; type 1 rows become user messages and the others assistant messages, both
        // built from msg.
        Collections.reverse(list);
        List<AiMessage> result = list.stream().map(f -> {
            return f.getType() == 1 ? new AiUserMessage(f.getMsg()) : new AiAssistantMessage(f.getMsg());
        }).collect(Collectors.toList());
        return result;
    }
}
