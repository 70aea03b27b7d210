/*
 * Handles one chat turn: it saves it as two history rows and streams it as server-sent events.
 * chatStream saves a question row and an empty response row, then sends a "front" event that
 * carries both. On a pooled thread it runs chat, which builds a client from the request and the
 * agent list, records client logs and feeds it recent history. Messages flagged for return go to
 * the stream. Messages flagged for storage are collected onto the response row, which is always
 * saved at the end with status 1 or -1. A "finish" event follows and the stream completes; the
 * response row's id serves as the session id throughout.
 */
package com.garralin.ns.ai.chat.service.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.ai.base.AiChatClientUtil;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiHeartbeatMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.entity.AiChatLog;
import com.garralin.ns.ai.chat.mapper.AiChatHistoryMapper;
import com.garralin.ns.ai.chat.service.AiChatHistoryService;
import com.garralin.ns.ai.chat.service.AiChatLogService;
import com.garralin.ns.ai.chat.service.AiUserService;
import com.garralin.ns.ai.chat.util.AiChatToolUtil;
import com.garralin.ns.ai.chat.util.AiSpringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

@Service
public class AiChatHistoryServiceImpl extends ServiceImpl<AiChatHistoryMapper, AiChatHistory>
    implements AiChatHistoryService {
    private static final Logger log = LoggerFactory.getLogger(AiChatHistoryServiceImpl.class);
    @Autowired
    private AiChatLogService aiChatLogService;
    @Autowired
    protected AiUserService aiUserService;

    /**
     * The agent list is re-read from the provider into chatDTO before the client is built, so the
     * client sees the current configuration. messageConsumer receives each message the client
     * produces.
     */
    protected void chat(String pid, String sessionId, AiChatDTO chatDTO, Consumer<AiMessage> messageConsumer) {
        AiApplicationProvider aiApplicationProvider = AiSpringUtil.getBean(AiApplicationProvider.class);
        chatDTO.setApplications(aiApplicationProvider.getApplication());
        AiChatClient chatClient = AiChatClientUtil.getChatClient(chatDTO);
        // Inside this lambda, log is the client's log entry, not the class logger. Each entry
        // becomes one AiChatLog row tied to pid and to sessionId, the response row's id, with the
        // user's message as its name.
        chatClient.setChatLogConsumer(log -> {
            AiChatLog aiChatLog = new AiChatLog();
            aiChatLog.setName(chatDTO.getMessage());
            aiChatLog.setAnswer(log.getAnswer());
            aiChatLog.setChatCost(log.getChatCost());
            aiChatLog.setCreateTime(new Date());
            aiChatLog.setSessionId(sessionId);
            aiChatLog.setQuestion(log.getQuestion());
            aiChatLog.setToolCost(log.getToolCost());
            aiChatLog.setToolName(log.getToolName());
            aiChatLog.setToolParams(log.getToolParams());
            aiChatLog.setToolResult(log.getToolResult());
            aiChatLog.setErrorMsg(log.getErrorMsg());
            aiChatLog.setPid(pid);
            aiChatLogService.save(aiChatLog);
        });


        // With tools, the context holds the user input, every extra-info entry and three fixed
        // keys, so tools can reach the DTO, the session id and the chat id.
        List<AiTool> aiTools = AiChatToolUtil.getAiTools(chatDTO);
        if (aiTools.size() > 0) {
            AiToolContext aiToolContext = new AiToolContext();
            aiToolContext.setUserInput(chatDTO.getMessage());
            aiToolContext.putAll(chatDTO.getExtraInfo());
            aiToolContext.put("TOOL_CALL_CHAT_DTO", chatDTO);
            aiToolContext.put("TOOL_CALL_CHAT_SESSIONID", sessionId);
            aiToolContext.put("TOOL_CALL_CHAT_ID", pid);
            // This turn's question and empty response rows are already saved and are the newest,
            // so a limit of 2 gives little more than the current question.
            List<AiMessage> messages = queryRecentMessages(pid, chatDTO.getTopic(), 2);
            chatClient.chat(messages, aiToolContext, aiTools, messageConsumer);
        } else {
            // Without tools, a limit of 22 rows covers this turn's two rows plus about ten earlier
            // question/answer pairs.
            List<AiMessage> messages = queryRecentMessages(pid, chatDTO.getTopic(), 22);
            chatClient.chatStream(messages, messageConsumer);
        }

    }

    @Override
    public Flux<ServerSentEvent<AiMessage>> chatStream(String pid, AiChatDTO chatDTO) {
        // Both rows are saved before the Flux is built, so the response row has an id to use as
        // the session id.
        AiChatHistory question = createQuestionHistory(pid, chatDTO);
        save(question);
        AiChatHistory response = createReponseHistory(pid, chatDTO);
        save(response);
        String userId = aiUserService.getUserId();

        // The first event is a "front" message holding both rows, so the client learns their ids
        // before any answer arrives.
        return Flux.<AiMessage>create(sink -> {
                AiMessage temp = new AiMessage();
                temp.setRole("front");
                List<AiChatHistory> histories = new ArrayList<>();
                histories.add(question);
                histories.add(response);
                temp.setContent(histories);
                temp.setChatId(pid);
                temp.setUserId(userId);
                sink.next(temp);
                // The chat runs on a pooled thread, so the create callback returns at once and
                // events arrive as the client emits them.
                ThreadUtil.execute(() -> {
                    List<AiMessage> aiMessages = new ArrayList<>();
                    try {
                        //执行智能对话
                        this.chat(pid, response.getId(), chatDTO, msg -> {
                            msg.setChatId(pid);
                            msg.setUserId(userId);
                            // isReturn and isStore are checked independently, so a message can be
                            // streamed, stored, both or neither.
                            if (msg.getIsReturn()) {
                                msg.setSessionId(response.getId());
                                sink.next(msg);
                            }
                            if (msg.getIsStore()) {
                                aiMessages.add(msg);
                            }
                        });
                        response.setMessages(aiMessages);
                        // Status 1 marks the response row as completed; it was saved as 0.
                        response.setStatus(1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // On failure the exception text becomes an assistant message with state
                        // -1. It is both stored on the row and streamed, and the row gets status
                        // -1.
                        AiMessage errorMessage = new AiMessage();
                        errorMessage.setChatId(pid);
                        errorMessage.setUserId(userId);
                        errorMessage.setSessionId(response.getId());
                        errorMessage.setContent(exception.getMessage());
                        errorMessage.setRole(AIMessageType.Assistant.getDesc());
                        errorMessage.setState(-1);
                        aiMessages.add(errorMessage);
                        response.setMessages(aiMessages);
                        response.setStatus(-1);
                        log.error("智能检索", exception);
                        sink.next(errorMessage);
                    } finally {
                        // The finally block persists the response row on either path. It then
                        // reuses the front message, relabelled "finish", as the closing event
                        // before completing the stream.
                        saveOrUpdate(response);
                        temp.setRole("finish");
                        sink.next(temp);
                        sink.complete();//最终会关闭连接
                    }
                });
                // A separate task sends one heartbeat event one second after subscription.
                ThreadUtil.execute(() -> {
                    ThreadUtil.sleep(1000);
                    sink.next(new AiHeartbeatMessage());
                });
            })
            .map(data -> ServerSentEvent.<AiMessage>builder()
                .data(data)
                .build())
            .onErrorResume(F -> {
                // Errors are printed and rethrown as a RuntimeException that carries only the
                // original message.
                F.printStackTrace();
                throw new RuntimeException(F.getMessage());
            });
    }


    /**
     * Takes the newest limit rows for the chat and application, reverses them into oldest-first
     * order and concatenates their messages. For example, rows A, B and C with limit 2 come back
     * as C, B, are reversed to B, C, and give B's messages followed by C's.
     */
    private List<AiMessage> queryRecentMessages(String pid, String application, int limit) {
        List<AiMessage> result = new ArrayList<>();
        List<AiChatHistory> list = this.list(Wrappers.<AiChatHistory>lambdaUpdate()
            .eq(AiChatHistory::getPid, pid)
            .eq(AiChatHistory::getApplication, application)
            .orderByDesc(AiChatHistory::getCreateTime)
            .last(" limit " + limit + " "));
        Collections.reverse(list);
        list.forEach(f -> result.addAll(f.getMessages()));
        return result;
    }

    /**
     * Builds the question row as type 1 and status 1, holding a single User message with the
     * request text.
     */
    private AiChatHistory createQuestionHistory(String pid, AiChatDTO chatDTO) {
        AiChatHistory question = new AiChatHistory();
        question.setPid(pid);
        question.setCreateTime(new Date());
        question.setType(1);
        question.setStatus(1);
        question.setApplication(chatDTO.getTopic());
        AiMessage aiMessage = new AiMessage();
        aiMessage.setContent(chatDTO.getMessage());
        aiMessage.setRole(AIMessageType.User.getDesc());
        aiMessage.setChatId(pid);
        aiMessage.setUserId(aiUserService.getUserId());
        question.getMessages().add(aiMessage);
        return question;
    }

    /**
     * Builds the response row as type 2 and status 0 with an empty message list; chatStream later
     * fills it and sets status 1 or -1.
     */
    private AiChatHistory createReponseHistory(String pid, AiChatDTO chatDTO) {
        AiChatHistory reponse = new AiChatHistory();
        reponse.setPid(pid);
        reponse.setCreateTime(new Date());
        reponse.setType(2);
        reponse.setStatus(0);
        reponse.setApplication(chatDTO.getTopic());
        reponse.setMessages(new ArrayList<>());
        return reponse;
    }

}
