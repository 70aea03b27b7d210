/*
 * Configuration bean for one application, which AIApplicationUtil matches by name against a chat
 * topic; Lombok @Data supplies the accessors. The list fields start empty, so they only read as
 * null if a setter assigns null.
 */
package com.garralin.ns.ai.base.application;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * description: AI应用 <br>
 */
@Data
public class AIApplication {

    private String name;      //名称
    private String alias;     // 别称
    private String desc;      // 描述信息
    private List<AIChatModel> models = new ArrayList<>();       // 模型
    private List<AIKnowledge> knowledges = new ArrayList<>();   // 知识库
    private List<AIChatTool> tools = new ArrayList<>();         // 工具集
    private List<AIChatDemoGroup> demoGroups = new ArrayList<>();    //系统内置的示例分组
    private List<AIChatDemo> demos = new ArrayList<>();    //系统内置的示例
}
