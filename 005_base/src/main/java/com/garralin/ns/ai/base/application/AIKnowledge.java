/*
 * One knowledge base of an application, given by id, name and sceneId.
 */
package com.garralin.ns.ai.base.application;

import lombok.Data;

/**
 * description: AI应用的知识库 <br>
 */
@Data
public class AIKnowledge {
    private String id;
    private String name;
    private String sceneId;
}
