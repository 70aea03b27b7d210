/*
 * Returns a fixed identity: every call gives the user id "admin" and a new, empty header map.
 */
package com.garralin.ns.ai.chat.service.impl;

import com.garralin.ns.ai.chat.service.AiUserService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AiUserServiceImpl implements AiUserService {
    @Override
    public String getUserId(){
        return "admin";
    }

    @Override
    public Map<String, String> getHeader() {
        return new HashMap<>();
    }
}
