package com.garralin.ns.sys.config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

/**
 * The websocket sessions of the users online, by user id.
 */
public class WebsocketConfig {

    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();

    public static void online(Long userId, Session session) {
        SESSIONS.put(userId, session);
    }

    public static void offline(Long userId) {
        SESSIONS.remove(userId);
    }

    public boolean isOnline(Long userId) {
        return userId != null && SESSIONS.containsKey(userId);
    }

    /**
     * Sends the text to the user's session; false when the user is not online.
     */
    public boolean send(Long userId, String text) throws IOException {
        Session session = userId == null ? null : SESSIONS.get(userId);
        if (session == null || !session.isOpen()) {
            return false;
        }
        synchronized (session) {
            session.getBasicRemote().sendText(text);
        }
        return true;
    }
}
