/*
 * Links each processing table on the front-end machine to its master-database table, a description
 * and the message topic tag used for it. A caller holding a front table name resolves the whole
 * entry through the lookup, then reads the master table name or tag from the public fields. Lookup
 * is by front table name only.
 */
package com.garralin.ns.business.enums.matter;

import com.garralin.ns.business.enums.MqTopicTagEnum;

public enum  TableNameEnum {
    /**
     * Evaluation and EvaluationInstance share the master table tb_evaluation, so a master table
     * name does not identify a single constant; the front table names, by contrast, are all
     * distinct.
     */
    Instance("UP_TA_SP_INSTANCE","tb_processing_instance","办件基本信息", MqTopicTagEnum.frontInstance),
    InstanceMaterial("UP_TA_SP_INSTANCE_MATERIAL","tb_processing_instance_material","办件材料基本信息",MqTopicTagEnum.frontInstanceMaterial),
    Attach("UP_TA_SP_ATTACH","tb_processing_attach","办件附件信息",MqTopicTagEnum.frontAttach),
    AcceptOpinion("UP_TA_SP_ACCEPT_OPINION","tb_processing_accept_opinion","办件受理信息",MqTopicTagEnum.frontAcceptOpinion),
    ProcessOpinion("UP_TA_SP_PROCESS_OPINION","tb_processing_process_opinion","审批过程信息表",MqTopicTagEnum.frontProcessOpinion),
    Suspend("UP_TA_SP_SUSPEND","tb_processing_suspend","特别程序申请表",MqTopicTagEnum.frontSuspend),
    Resume("UP_TA_SP_RESUME","tb_processing_resume","特别程序结果表",MqTopicTagEnum.frontResume),
    ResultOpinion("UP_TA_SP_RESULT_OPINION","tb_processing_result_opinion","办件结果信息",MqTopicTagEnum.frontResultOpinion),
    Reconciliation("UP_DATA_RECONCILIATION","","数据对账上传表",MqTopicTagEnum.frontReconciliation),
    Evaluation("UP_TA_SP_EVALUATION","tb_evaluation","评价表",MqTopicTagEnum.frontEvaluation),
    EvaluationInstance("UP_EVALUATE_INSTANCE","tb_evaluation","评价办件表",MqTopicTagEnum.frontEvaluationInstance);

    //前置机表名
    public final String frontTableName;
    //主库表名
    public final String masterTableName;
    //表描述
    public final String desc;
    //消息主题标签
    public final Enum<MqTopicTagEnum> mqTopicTagEnumEnum;

    TableNameEnum(String frontTableName, String masterTableName, String desc, Enum<MqTopicTagEnum> mqTopicTagEnumEnum) {
        this.frontTableName = frontTableName;
        this.masterTableName=masterTableName;
        this.desc=desc;
        this.mqTopicTagEnumEnum=mqTopicTagEnumEnum;
    }

    /**
     * Case-sensitive match on frontTableName; "up_ta_sp_attach" or null does not match and returns
     * Instance, the same as "UP_TA_SP_INSTANCE".
     */
    public static TableNameEnum getProcessingTableNameEnum(String frontTableName){
        for (TableNameEnum tableNameEnum:TableNameEnum.values()){
            if (tableNameEnum.frontTableName.equals(frontTableName)){
                return tableNameEnum;
            }
        }
        return Instance;
    }

}
