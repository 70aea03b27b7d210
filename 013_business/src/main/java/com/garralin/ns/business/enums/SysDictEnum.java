/*
 * Enumerates dictionary category keys, from command and message-template sets to matter
 * classification fields such as type code, exercise level, serve object and responsible office,
 * each with a readable description. getEnumByValue turns a key string back into its constant.
 */
package com.garralin.ns.business.enums;

/**
 * 字典常量值
 */
public enum SysDictEnum {


    /**
     * Also the fallback returned by getEnumByValue, so renaming or removing it breaks that method.
     */
    AwsCommonCmd("awsCommonCmd", "炎黄盈动常用cmd命令"),

    MessageTemplate("messageTemplate", "炎黄盈动常用cmd命令"),

    AreaCodeName("areaCodeName", "行政区代码名称"),

    TypeCode("typeCode", "事项类型"),

    RightsState("rightsState", "目录状态"),

    SchemeLevels("schemeLevels", "行使层级"),

    TransType("transType", "办件类型"),

    ApproveProperties("approveProperties", "事项性质"),

    TransactLevel("transactLevel", "办理深度"),

    ServeObject("serveObject", "服务对象"),

    ThemeType("themeType", "法人对象分类"),

    LifeConcern("lifeConcern", "生命周期"),

    ApproveState("approveState", "事项状态"),

    NaturalPersonType("naturalPersonType", "自然人分类"),

    SceneType("sceneType", "场景分类"),

    ImplementationSubject("implementationSubject", "实施主体性质"),

    LifeEvent("lifeEvent", "人生事件"),

    SpecificObjectClassification("specificObjectClassification", "特定对象分类"),

    BusinessActivityClassification("businessActivityClassification", "经营活动分类"),

    OperationSystem("operationSystem", "运行系统"),

    PeopleCode("peopleCode", "群体分类"),

    PowerSource("powerSource", "权利来源"),

    BusinessType("businessType", "业务类型"),

    ResponsibilityOffice("responsibilityOffice", "责任处室");

    public final String key;

    public final String desc;

    SysDictEnum(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    /**
     * Scans constants in declaration order and compares key with case-sensitive String.equals, so
     * "TypeCode" finds nothing while "typeCode" finds TypeCode. Any miss, including null, returns
     * AwsCommonCmd, which callers cannot tell apart from a real "awsCommonCmd" lookup.
     */
    public static SysDictEnum getEnumByValue(String type) {

        for (SysDictEnum sysDictEnum : SysDictEnum.values()) {
            if (sysDictEnum.key.equals(type)) {
                return sysDictEnum;
            }
        }
        return SysDictEnum.AwsCommonCmd;
    }

}
