/*
 * Grants services to users directly on an administrator's behalf by creating and at once approving
 * one application for each applicant. For each SysUser in the DTO it builds an application of the
 * subtype that matches the service type. It submits the application through the unity apply
 * service and loads the check record by the application's id. It then fills in the authorizer, a
 * pass status, the end time, the IP scope, the frequency and the authorizer type before submitting
 * the check. Returns true once every applicant has been processed; exceptions propagate to the
 * caller.
 */
package com.garralin.ns.share.service.impl;

import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.constant.auth.EnumAuthorizeWay;
import com.garralin.ns.share.dto.RestServiceAuthorizeDTO;
import com.garralin.ns.share.entity.RestDataServiceApply;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.service.IRestServiceAuthorize;
import com.garralin.ns.sys.domain.system.SysUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestServiceAuthorizeImpl  implements IRestServiceAuthorize {

    @Autowired
    private UnityServiceApplyServiceImpl unityServiceApplyService;

    @Autowired
    private UnityServiceCheckServiceImpl unityServiceCheckService;


    @Override
    public Boolean batchAuth(RestServiceAuthorizeDTO dto) throws Exception {
        for (SysUser applyer:dto.getApplyers()) {
            RestServiceApplyInfo applyInfo = null;
            // Data maps to RestDataServiceApply, while Analysis and Component both map to
            // RestServiceApply.
            EnumServiceType serviceType = EnumServiceType.getEnumByValue(dto.getType());
            switch (serviceType) {
                case Data:
                    applyInfo = new RestDataServiceApply();
                    break;
                case Analysis:
                case Component:
                    applyInfo = new RestServiceApply();
                    break;
            }
            applyInfo.setUserId(applyer.getId());
            applyInfo.setUserName(applyer.getUsername());
            // Address, department and leader name are set to empty strings because there is no
            // real applicant form.
            applyInfo.setAddress("");
            applyInfo.setDesc(String.format("管理员【%s】授权",dto.getAuther().getUsername()));
            applyInfo.setDepartment("");
            applyInfo.setLeaderName("");
            applyInfo.setEmail(applyer.getEmail());
            // All the requested services go into a single application for each applicant.
            applyInfo.setServiceIds(String.join(",", dto.getServiceIds()));
            applyInfo.setType((short)dto.getType());
            applyInfo.setTel(applyer.getTel());
            //提交申请
            unityServiceApplyService.insertOne(applyInfo);
            //审核申请
            RestServiceCheckInfo checkInfo = unityServiceCheckService.getOneById(applyInfo.getId());
            checkInfo.setCheckPersonId(dto.getAuther().getId());
            // The check is marked as an active grant and passed immediately, so the applicant gets
            // access without a separate review.
            checkInfo.setAuthorizeWay(EnumAuthorizeWay.Active.value);
            checkInfo.setCheckComments(String.format("管理员【%s】授权",dto.getAuther().getUsername()));
            checkInfo.setCheckStatus(EnumCheckStatus.Pass.value);
            checkInfo.setServiceEndTime(dto.getServiceEndTime());
            checkInfo.setIpScope(dto.getIpScope());
            checkInfo.setFrequency(dto.getFrequency());
            checkInfo.setAuthorizerType(dto.getAuthorizerType());
            unityServiceCheckService.check(checkInfo);
        }
        return true;
    }

}
