/*
 * Keeps one websocket session per user id in a static map. A client connecting to
 * /websocket/{userId} is registered on open and dropped on close, and sendMessage looks the user
 * up and writes the text to that session. A later connection under the same id replaces the
 * earlier entry.
 */
package com.garralin.ns.govt.controller;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.springframework.stereotype.Component;

/**
 * 即时通讯消息的 websocket 端点：客户端以用户 id 连接，/echat/echatMessage 把消息推给该用户
 */
@Component
@ServerEndpoint("/websocket/{userId}")
public class WebsocketServer {

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private Session session;

    @OnOpen
    public void onOpen(Session session, @PathParam("userId") String userId) {
        this.session = session;
        SESSIONS.put(userId, session);
    }

    @OnClose
    public void onClose(@PathParam("userId") String userId) {
        // The two-argument remove drops the entry only while it still maps to this session, so
        // closing an older connection leaves a newer one registered.
        SESSIONS.remove(userId, this.session);
    }

    public void sendMessage(String msg, String uid) throws IOException {
        Session session = SESSIONS.get(uid);
        if (session == null || !session.isOpen()) {
            throw new IOException("用户[" + uid + "]不在线");
        }
        // Sends on one session are serialised because concurrent writes through a basic remote can
        // fail.
        synchronized (session) {
            session.getBasicRemote().sendText(msg);
        }
    }
}
