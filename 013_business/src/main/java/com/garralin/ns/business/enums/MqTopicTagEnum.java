/*
 * Catalogues message topic and tag pairs, grouped by topic: back-office processing, matter data,
 * message templates, front hall processing, reconciliation and evaluation. Each constant stores
 * its topic, its tag and the Class paired with that tag. getProcessingTagEnum turns a received tag
 * into its constant by scanning values() and comparing tags only, ignoring topics. The lookup
 * stays unambiguous only while tags are unique across all topics. Every tag declared here is
 * distinct, including those shared by entity type across groups.
 */
package com.garralin.ns.business.enums;

import com.garralin.ns.business.dto.evaluation.EvaluateInstanceDTO;
import com.garralin.ns.business.dto.process.ReconciliationDTO;
import com.garralin.ns.business.entity.evaluation.Evaluation;
import com.garralin.ns.business.entity.evaluation.EvaluationDic;
import com.garralin.ns.business.entity.matter.ApproveCharge;
import com.garralin.ns.business.entity.matter.ApproveFaq;
import com.garralin.ns.business.entity.matter.ApproveFlowchart;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.entity.matter.ApproveMaterial;
import com.garralin.ns.business.entity.matter.ApproveResult;
import com.garralin.ns.business.entity.matter.ForceCheckInfo;
import com.garralin.ns.business.entity.matter.InterServices;
import com.garralin.ns.business.entity.matter.LawInfo;
import com.garralin.ns.business.entity.matter.MatterFiles;
import com.garralin.ns.business.entity.matter.MatterInfo;
import com.garralin.ns.business.entity.matter.Organization;
import com.garralin.ns.business.entity.matter.Platform;
import com.garralin.ns.business.entity.matter.ServicesGuide;
import com.garralin.ns.business.entity.processing.AcceptOpinion;
import com.garralin.ns.business.entity.processing.Attach;
import com.garralin.ns.business.entity.processing.AttachResult;
import com.garralin.ns.business.entity.processing.Instance;
import com.garralin.ns.business.entity.processing.InstanceMaterial;
import com.garralin.ns.business.entity.processing.ProcessOpinion;
import com.garralin.ns.business.entity.processing.ResultOpinion;
import com.garralin.ns.business.entity.processing.Resume;
import com.garralin.ns.business.entity.processing.Suspend;

public enum MqTopicTagEnum {

    // processing
    acceptOpinion("processing","acceptOpinion", AcceptOpinion.class),
    attach("processing","attach", Attach.class),
    attachResult("processing","attachResult", AttachResult.class),
    instance("processing","instance", Instance.class),
    instanceMaterial("processing","instanceMaterial", InstanceMaterial.class),
    processOpinion("processing","processOpinion", ProcessOpinion.class),
    resultOpinion("processing","resultOpinion", ResultOpinion.class),
    resume("processing","resume", Resume.class),
    suspend("processing","suspend", Suspend.class),

    // matter
    approveInfo("matter","approveInfo", ApproveInfo.class),
    /**
     * The tag serviceGuide pairs with the ServicesGuide class. Lookup matches the tag string,
     * never the class name, so the two may differ.
     */
    serviceGuide("matter","serviceGuide", ServicesGuide.class),
    approveMaterial("matter","approveMaterial", ApproveMaterial.class),
    approveResult("matter","approveResult", ApproveResult.class),
    approveFlowchart("matter","approveFlowchart", ApproveFlowchart.class),
    approveCharge("matter","approveCharge", ApproveCharge.class),
    approveFaq("matter","approveFaq", ApproveFaq.class),
    forceCheckInfo("matter","forceCheckInfo", ForceCheckInfo.class),
    interServices("matter","interServices", InterServices.class),
    matterInfo("matter","matterInfo", MatterInfo.class),
    organization("matter","organization", Organization.class),
    platform("matter","platform", Platform.class),
    lawInfo("matter","lawInfo", LawInfo.class),
    matterFiles("matter","matterFiles", MatterFiles.class),


    // 某些消息模板
    acceptSuccess("messageTemplate","acceptSuccess", null),
    /**
     * The messageTemplate constants carry a null class, so any code reading clazz must handle null
     * for this group.
     */
    acceptFailed("messageTemplate","acceptFailed", null),
    finishWithoutResult("messageTemplate","finishWithoutResult", null),
    finishHaveResultByScene("messageTemplate","finishHaveResultByScene", null),
    finishHaveResultByMail("messageTemplate","finishHaveResultByMail", null),
    finishFailed("messageTemplate","finishFailed", null),
    accepting("messageTemplate","accepting", null),

    // 网上大厅-办件过程
    frontAcceptOpinion("front-processing","front-acceptOpinion", AcceptOpinion.class),
    /**
     * The front- prefix keeps these tags distinct from the processing tags for the same entities.
     * Because lookup ignores topic, dropping the prefix would make getProcessingTagEnum return the
     * processing constant for both. For example, "attach" would resolve to attach, never
     * frontAttach.
     */
    frontAttach("front-processing","front-attach", Attach.class),
    frontAttachResult("front-processing","front-attachResult", Attach.class),
    frontInstance("front-processing","front-instance", Instance.class),
    frontInstanceMaterial("front-processing","front-instanceMaterial", InstanceMaterial.class),
    frontProcessOpinion("front-processing","front-processOpinion", ProcessOpinion.class),
    frontResultOpinion("front-processing","front-resultOpinion", ResultOpinion.class),
    frontResume("front-processing","front-resume", Resume.class),
    frontSuspend("front-processing","front-suspend", Suspend.class),

    //对账
    frontReconciliation("front-reconciliation","front-reconciliation", ReconciliationDTO.class),

    //评测数据
    frontEvaluation("front-evaluation","front-evaluation", Evaluation.class),
    /**
     * Carries EvaluateInstanceDTO. By contrast, front-evaluation and the back-office evaluation
     * tag both carry Evaluation, and they stay apart only through their different tags.
     */
    frontEvaluationInstance("front-evaluation","front-evaluationInstance", EvaluateInstanceDTO.class),

    //测评数据
    evaluationDic("evaluation","evaluationDic", EvaluationDic.class),
    evaluation("evaluation","evaluation", Evaluation.class);

    /**
     * Topic group name; several constants share each value, so it cannot identify a constant on
     * its own.
     */
    public final String topic;

    /**
     * Identifies a constant on its own, since no two constants share a tag; getProcessingTagEnum
     * matches on this field.
     */
    public final String tag;

    /**
     * The Class paired with the tag, null for every messageTemplate constant.
     */
    public final Class<?> clazz;

    MqTopicTagEnum(String topic, String tag, Class<?> clazz) {
        this.topic = topic;
        this.tag = tag;
        this.clazz = clazz;
    }

    /**
     * Compares only the tag, across every constant and whatever the topic. The first match in
     * declaration order wins, so reordering constants changes the result wherever a tag repeats. A
     * null or unknown tag returns null.
     */
    public static MqTopicTagEnum getProcessingTagEnum(String tag) {

        for (MqTopicTagEnum typeIdEnum : MqTopicTagEnum.values()) {
            // A constant's tag is never null, so a null argument makes equals return false instead
            // of throwing.
            if (typeIdEnum.tag.equals(tag)) {
                return typeIdEnum;
            }
        }
        return null;
    }
}
