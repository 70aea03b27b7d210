/*
 * Turns the tool's input into an analysis task for the logged-in user and waits for its outcome.
 * call reads the user from the current servlet request, echoes the input as a message, then has
 * transformation resolve the model, its layer and factor ids and the district code. It creates the
 * task and polls it once a second until it ends or ten minutes pass. The services come from the
 * Spring context through a lazily loaded holder.
 */
package com.garralin.ns.ai.tool.yhxz;

import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson2.JSON;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.base.util.CommonsUtil;
import com.garralin.ns.smart.fzxz.dto.FzxzRequestDTO;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class YhxzTool extends AiBaseTool<YhxzToolParam, YhxzToolDefinition> {

    public static final String TOOL_NAME="yhxz";

    @Override
    protected AiToolResult call(YhxzToolParam param) {
        try {
            // RequestContextHolder only has attributes on a thread bound to a web request;
            // elsewhere this is null, the next line throws, and the catch rethrows it as a
            // RuntimeException.
            ServletRequestAttributes requestAttributes=(ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            LoginUserInfo loginUserInfo=getLoginUserService().getUserInfo(requestAttributes.getRequest());
            YhxzToolResult requestParam=new YhxzToolResult("yhxzParam");
            requestParam.setMessage(JSON.toJSONString(param));
            // The input is sent as JSON under the label yhxzParam before any conversion or task
            // creation, so it goes out even if those steps fail.
            messageInvoke(new AiToolMessage(requestParam,""));
            // transformation may overwrite param's xzqdm, so the param put in each result below
            // carries the resolved district code.
            FzxzRequestDTO requestDTO=transformation(param);
            String taskId=getFzxzTaskService().createTask(requestDTO,loginUserInfo.getUserId());
            Date start=new Date();
            YhxzToolResult result=new YhxzToolResult();
            // poll the task once a second until it finishes, fails or times out
            while (true){
                FzxzTask task = getFzxzTaskService().getById(taskId);
                // Only statuses 1 and -1 end the loop; any other status keeps polling. Status 1
                // gives an empty message, while -1 passes on the task's own message.
                if(task.getStatus()==1||task.getStatus()==-1){
                    result.setTask(task);
                    result.setMessage(task.getStatus()==1?"":task.getMessage());
                    AiToolResult toolResult=new AiToolResult(task.getStatus()==1?"分析成功":"分析失败",result,param);
                    return toolResult;
                }
                // 600000 ms is ten minutes, which is about 600 polls at one per second. The status
                // is checked first, so a task that finishes on the last poll still counts as
                // finished.
                if((new Date().getTime())-start.getTime()>600000){
                    task.setStatus(-1);
                    result.setMessage("等待结果超时！");
                    AiToolResult aiToolResult=new AiToolResult("分析失败",result,param);
                    return aiToolResult;
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Looks the model up by name, then matches each input layer id and factor fid against the
     * model's layer aliases and factor names and swaps in the model's own ids.
     */
    private FzxzRequestDTO transformation(YhxzToolParam dto){
        FzxzRequestDTO param=new FzxzRequestDTO();
        FzxzModel model=getFzxzModelService().queryDetailName(dto.getModelName());
        List<FzxzRequestDTO.LimitLayerIParam> limitLayers=new ArrayList<>();
        for (YhxzToolParam.LimitLayerIParam layer:dto.getLimitLayers()){
            FzxzModelLimitLayer filter= CommonsUtil.Lists.filter(model.getLimitLayers(),f->f.getLayerAlias().equals(layer.getId()));
            // Input layers that match nothing in the model (filter gives null) are dropped and
            // raise no error; factors are handled the same way.
            if(filter!=null){
                FzxzRequestDTO.LimitLayerIParam layerIParam=new FzxzRequestDTO.LimitLayerIParam();
                layerIParam.setId(filter.getLayerId());
                layerIParam.setLimitType(getLimitType(layer.getLimitType()));
                limitLayers.add(layerIParam);
            }
        }
        List<FzxzRequestDTO.FactorParam> factorParams=new ArrayList<>();
        for (YhxzToolParam.FactorParam factorParam:dto.getFactorInfo()){
            FzxzModelFactor filter=CommonsUtil.Lists.filter(model.getFactors(),f->f.getFactorName().equals(factorParam.getFid()));
            if(filter!=null){
                FzxzRequestDTO.FactorParam factorParam1=new FzxzRequestDTO.FactorParam();
                factorParam1.setFid(filter.getFactorId());
                factorParam1.setFilterType(getFilterType(factorParam.getFilterType()));
                factorParam1.setUnit(getUnit(factorParam.getUnit()));
                factorParam1.setFilterValue(factorParam.getFilterValue());
                factorParams.add(factorParam1);
            }
        }
        // When only the name is given, the code comes from the first district returned for that
        // name; an empty result makes get(0) throw.
        if(StringUtils.isBlank(dto.getXzqdm())){
            List<DmDistrict> districts = getDmDistrictDao().queryByName(dto.getXzqmc());
            DmDistrict district =districts.get(0);
            dto.setXzqdm(district.getCode());
        }
        param.setModelId(model.getId());
        param.setXzqdm(dto.getXzqdm());
        param.setXzqmc(dto.getXzqmc());
        param.setLandType(model.getYdlx());
        param.setMinArea(dto.getMinArea());
        param.setMaxArea(dto.getMaxArea());
        param.setUnit(dto.getUnit());
        // The district name and model name are joined with no separator.
        param.setTaskName(dto.getXzqmc()+model.getName());
        param.setLimitLayers(limitLayers);
        param.setFactorInfo(factorParams);
        return param;
    }

    /**
     * Three texts map to codes 1 to 3. Any other text gives an empty string, and a null type
     * throws NullPointerException from the string switch.
     */
    private String getLimitType(String type){
        String limitType="";
        switch (type){
            case "禁止":limitType="1";
                break;
            case "完全落入":limitType="2";
                break;
            case "落入":limitType="3";
                break;
        }
        return limitType;
    }

    /**
     * Four texts map to codes 3, 4, 1 and 2, in the order listed. Unknown text gives an empty
     * string.
     */
    private String getFilterType(String type){
        String filterType="";
        switch (type){
            case "大于":filterType="3";
                break;
            case "小于":filterType="4";
                break;
            case "等于":filterType="1";
                break;
            case "不等于":filterType="2";
                break;
        }
        return filterType;
    }

    /**
     * Unknown text keeps the default 1, the same as the first case. A null value throws from the
     * switch.
     */
    private Integer getUnit(String value){
        Integer unit=1;
        switch (value){
            case "米":unit=1;
                break;
            case "千米":unit=2;
                break;
            case "公里":unit=3;
                break;
        }
        return unit;
    }

    /**
     * The holder is only initialised on first use of a getter, so the Spring context is queried
     * when a service is first needed, not when YhxzTool loads. All four beans are then fetched
     * together and kept.
     */
    private static class YhxzToolHolder {
        private static final FzxzModelService fzxzModelService= SpringUtil.getBean(FzxzModelService.class);
        private static final FzxzTaskService fzxzTaskService=SpringUtil.getBean(FzxzTaskService.class);
        private static final LoginUserService loginUserService=SpringUtil.getBean(LoginUserService.class);
        private static final DmDistrictDao dmDistrictDao=SpringUtil.getBean(DmDistrictDao.class);
    }

    private static FzxzModelService getFzxzModelService(){
        return YhxzToolHolder.fzxzModelService;
    }

    private static FzxzTaskService getFzxzTaskService(){
        return YhxzToolHolder.fzxzTaskService;
    }

    private static LoginUserService getLoginUserService(){
        return YhxzToolHolder.loginUserService;
    }

    private static DmDistrictDao getDmDistrictDao(){
        return YhxzToolHolder.dmDistrictDao;
    }
}
