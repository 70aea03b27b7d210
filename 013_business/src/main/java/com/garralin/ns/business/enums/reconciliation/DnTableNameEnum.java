/*
 * Links each front-side table name to a master-side table name, a Chinese description and an
 * MqTopicTagEnum constant. Code that holds a front table name can look up the matching master
 * table and message tag in one step. Lookup works only by front name.
 */
package com.garralin.ns.business.enums.reconciliation;

import com.garralin.ns.business.enums.MqTopicTagEnum;

public enum DnTableNameEnum {

    Instance("UP_TA_SP_INSTANCE", "tb_processing_instance", "办件基本信息", MqTopicTagEnum.frontInstance),
    InstanceMaterial("UP_TA_SP_INSTANCE_MATERIAL", "tb_processing_instance_material", "办件材料基本信息", MqTopicTagEnum.frontInstanceMaterial),
    Attach("UP_TA_SP_ATTACH", "tb_processing_attach", "办件附件信息", MqTopicTagEnum.frontAttach),
    AcceptOpinion("UP_TA_SP_ACCEPT_OPINION", "tb_processing_accept_opinion", "办件受理信息", MqTopicTagEnum.frontAcceptOpinion),
    ProcessOpinion("UP_TA_SP_PROCESS_OPINION", "tb_processing_process_opinion", "审批过程信息表", MqTopicTagEnum.frontProcessOpinion),
    Suspend("UP_TA_SP_SUSPEND", "tb_processing_suspend", "特别程序申请表", MqTopicTagEnum.frontSuspend),
    Resume("UP_TA_SP_RESUME", "tb_processing_resume", "特别程序结果表", MqTopicTagEnum.frontResume),
    ResultOpinion("UP_TA_SP_RESULT_OPINION", "tb_processing_result_opinion", "办件结果信息", MqTopicTagEnum.frontResultOpinion),
    Reconciliation("UP_DATA_RECONCILIATION", "","数据对账上传表", MqTopicTagEnum.frontReconciliation),
    Evaluation("UP_TA_SP_EVALUATION", "tb_evaluation", "评价表", MqTopicTagEnum.frontEvaluation),
    /**
     * Evaluation and EvaluationInstance share the master table name tb_evaluation, so only the
     * front table name is unique across constants.
     */
    EvaluationInstance("UP_EVALUATE_INSTANCE", "tb_evaluation", "评价办件表", MqTopicTagEnum.frontEvaluationInstance);

    public final String frontTableName;
    public final String masterTableName;
    public final String desc;
    /**
     * Declared as Enum<MqTopicTagEnum> rather than MqTopicTagEnum, so reading it as the concrete
     * enum type needs a cast.
     */
    public final Enum<MqTopicTagEnum> mqTopicTagEnumEnum;

    DnTableNameEnum(String frontTableName, String masterTableName, String desc, Enum<MqTopicTagEnum> mqTopicTagEnumEnum) {
        this.frontTableName = frontTableName;
        this.masterTableName = masterTableName;
        this.desc = desc;
        this. mqTopicTagEnumEnum=mqTopicTagEnumEnum;
    }

    /**
     * Compares front table names exactly and case-sensitively. An unknown name or null returns
     * Instance, the same result as a real UP_TA_SP_INSTANCE lookup.
     */
    public static DnTableNameEnum getProcessingTableNameEnum(String frontTableName) {
        for (DnTableNameEnum typeIdEnum : DnTableNameEnum.values()) {
            if (typeIdEnum.frontTableName.equals(frontTableName)) {
                return typeIdEnum;
            }
        }
        return Instance;
    }
}
