/*
 * Named group of demo templates, held in an application's demoGroups.
 */
package com.garralin.ns.ai.base.application;

import java.util.List;

import lombok.Data;

/**
 * description: AI示例分组
 */
@Data
public class AIChatDemoGroup {

    String name; //分组名称

    List<AIChatDemo> demos;  //示例模板
}
