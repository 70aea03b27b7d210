/*
 * Records operation logs around methods annotated with OpLog. Before the method runs, it reads the
 * operation type and the first non-servlet argument and loads the matching Business or Rule rows
 * as they stand. After a normal return, it loads those rows again, compares old and new field by
 * field, and saves one log entry per row. The two advices share per-thread state (type, name, id,
 * pid, state, start time, before and after lists), so doBefore must run before doAfterReturning on
 * the same thread. Types 1 to 3 act on Business rows and all others on Rule rows.
 */
package com.garralin.ns.rule.aspect;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.rule.annotation.OpLog;
import com.garralin.ns.rule.config.MyBatisQueryConfig;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Business;
import com.garralin.ns.rule.entity.BusinessOperationLog;
import com.garralin.ns.rule.entity.ModifyInfo;
import com.garralin.ns.rule.entity.Rule;
import com.garralin.ns.rule.enumerate.EnumBusinessOperateType;
import com.garralin.ns.rule.enumerate.EnumOpLogCutInType;
import com.garralin.ns.rule.service.BusinessOperationLogService;
import com.garralin.ns.rule.service.BusinessService;
import com.garralin.ns.rule.service.RuleService;
import com.garralin.ns.rule.service.UserService;
import com.garralin.ns.rule.util.BeanChangeUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 操作日志记录处理
 */
@Aspect
@Component
public class LogAspect
{
    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);
    /**
     * Appended to the closing banner so that each call's log block ends with a line break.
     */
    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * Turns a filter string and an entity class into a QueryWrapper; every row lookup in this
     * class goes through it.
     */
    @Resource
    private MyBatisQueryConfig myBatisQueryConfig;
    @Resource
    private BusinessOperationLogService businessOperationLogService;
    @Resource
    private BusinessService businessService;
    @Resource
    private RuleService ruleService;
    @Resource
    private UserService userService;

    /**
     * Written by doBefore and read by doAfterReturning and the builders below. The aspect is one
     * singleton bean, so each field holds the values of the call on the current thread: a request
     * runs its advices on one thread, and requests handled at once do not overwrite each other's.
     */
    private final ThreadLocal<EnumBusinessOperateType> enumBusinessOperateType = new ThreadLocal<>();

    /**
     * Taken from the first payload argument; buildDataList filters by id when it is set and by
     * name only when id is blank.
     */
    private final ThreadLocal<String> name = new ThreadLocal<>();
    private final ThreadLocal<String> id = new ThreadLocal<>();
    /**
     * Read only for Rule operation types; type 9 uses it to find the Business rows whose names are
     * stamped on the entries.
     */
    private final ThreadLocal<String> pid = new ThreadLocal<>();

    /**
     * Holds -1 when the argument has no convertible state; a value of 0 switches the operation
     * type to DisEnableRule in doBefore.
     */
    private final ThreadLocal<Integer> state = new ThreadLocal<>();

    /**
     * Defaults to 0 so getStartTime on a thread that never entered doBefore returns 0 rather than
     * failing on unboxing; it also becomes each entry's operatingTime.
     */
    private final ThreadLocal<Long> startTime = ThreadLocal.withInitial(() -> 0L);

    private final ThreadLocal<OpLog> opLog = new ThreadLocal<>();

    /**
     * Reset to an empty list in doBefore, so a type that takes no before snapshot sees an empty
     * list here rather than rows from an earlier call on this thread.
     */
    private final ThreadLocal<List>    beforeList = new ThreadLocal<>();

    /**
     * Reset to an empty list in doBefore for the same reason; it is filled only by the after
     * snapshot of types that take one.
     */
    private final ThreadLocal<List>    afterList = new ThreadLocal<>();

    /**
     * 声明切点
     * */
    @Pointcut("@annotation(com.garralin.ns.rule.annotation.OpLog)")
    public void opLog(){ }

    @Before("opLog()")
    public void doBefore(JoinPoint joinPoint) throws Throwable {
        // When the intercepted method carries no OpLog, the advice returns here and leaves every
        // other per-thread field as it was.
        opLog.set(getAnnotationLog(joinPoint));
        if ( ObjectUtil.isEmpty(opLog.get())) {
            return;
        }
        // The annotation's opType is matched to the enum through its string form; every later
        // branch switches on the value of the result.
        enumBusinessOperateType.set(EnumBusinessOperateType.getEnumBusinessOperateType(opLog.get().opType().toString()));
        beforeList.set(new ArrayList<>());
        afterList.set(new ArrayList<>());
        log.info("------------------------------- start --------------------------");
        startTime.set(System.currentTimeMillis());
        // The arguments are read in declaration order, so the first one left after filtering is
        // the payload that supplies name, id, pid and state.
        List<Object> params = Arrays.asList(joinPoint.getArgs());
        // Servlet request and response objects are dropped so they are never mistaken for the
        // payload; the method must keep at least one other argument, or get(0) throws.
        List<Object> paramList = params.stream().
                filter(arg -> !(arg instanceof HttpServletRequest) && !(arg instanceof HttpServletResponse)).
                collect(Collectors.toList());
        name.set(BeanChangeUtil.getFieldValue("name",paramList.get(0)));
        id.set(BeanChangeUtil.getFieldValue("id",paramList.get(0)));

        // Values 1, 2 and 3 select Business rows; any other value selects Rule rows and reads the
        // extra pid and state fields.
        if (Arrays.asList(1, 2, 3).contains(enumBusinessOperateType.get().value))
        {
            buildDataList(Business.class,EnumOpLogCutInType.Before.value);
        }
        else
        {
            pid.set(BeanChangeUtil.getFieldValue("pid",paramList.get(0)));
            // Convert falls back to -1 when the field is missing or not numeric. For example, "0"
            // becomes 0 and "abc" becomes -1.
            state.set(Convert.toInt(BeanChangeUtil.getFieldValue("state", paramList.get(0)), -1));
            // A state of 0 overrides the annotation's type, so the before snapshot and the final
            // entries follow the DisEnableRule branch of each switch.
            if (state.get() == 0){
                enumBusinessOperateType.set(EnumBusinessOperateType.DisEnableRule);
            }
            // Takes the before snapshot while the rows are still unchanged; buildDataList decides
            // by type whether a query actually runs.
            buildDataList(Rule.class,EnumOpLogCutInType.Before.value);
        }
    }

    /**
     * 处理完请求后执行
     *
     * @param joinPoint 切点
     */
    @AfterReturning(pointcut = "opLog()")
    @Transactional(rollbackFor = Exception.class)
    public void doAfterReturning(JoinPoint joinPoint) throws Throwable {
        // Outside a servlet request the attributes are null, so the token stays null and
        // getSysUser receives null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = ObjectUtil.isNotNull(attributes) ? attributes.getRequest() : null;
        String token = ObjectUtil.isNotNull(request) ? request.getHeader("access_token") : null;
        SysUserDto sysUserDto = userService.getSysUser(token);
        // The same id-or-name filter is run again, now after the method has committed its changes,
        // so the after snapshot matches the rows taken before.
        if (Arrays.asList(1, 2, 3).contains(enumBusinessOperateType.get().value))
        {
            buildDataList(Business.class,EnumOpLogCutInType.After.value);
        }
        else
        {
            buildDataList(Rule.class,EnumOpLogCutInType.After.value);
        }
        // Builds the entries from the two snapshots according to the operation type; the user
        // becomes each entry's operator.
        List<BusinessOperationLog> businessOperationLogList = businessOperationLogList(sysUserDto);
        log.info("Time5 Consuming: {} ms", System.currentTimeMillis() - startTime.get());
        // An empty result, for example when neither id nor name was given, skips the batch insert.
        if (ObjectUtil.isNotEmpty(businessOperationLogList)){
            businessOperationLogService.saveBatch(businessOperationLogList);
        }
        // The first timing line excludes the insert and this one includes it, so their difference
        // is the time saveBatch took.
        log.info("Time Consuming: {} ms", System.currentTimeMillis() - startTime.get());
        log.info("------------------------------- End --------------------------" + LINE_SEPARATOR);
    }


    /**
     * 是否存在注解，如果存在就获取
     */
    private OpLog getAnnotationLog(JoinPoint joinPoint){
        // The pointcut matches annotated methods only, so the signature can be cast to
        // MethodSignature.
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();

        if (method != null) {
            return method.getAnnotation(OpLog.class);
        }
        return null;
    }

    /**
     * 获取用户操作描述
     *
     * @param targetName 类名
     * @param methodName 方法名
     * @param arguments 参数
     * @return 方法描述
     * @throws Exception
     */
    public String getAspectMethodLogDesc(String targetName, String methodName, Object[] arguments)
            throws Exception{
        // The class is looked up by name, and only its public methods, including inherited ones,
        // are scanned.
        Class<?> targetClass = Class.forName(targetName);
        Method[] methods = targetClass.getMethods();
        StringBuilder description = new StringBuilder("");
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                Class<?>[] classes = method.getParameterTypes();
                // Matching is by name and argument count only, so the first overload in getMethods
                // order with equal arity supplies the detail.
                if (classes.length == arguments.length) {
                    description.append(method.getAnnotation(OpLog.class).detail());
                    break;
                }
            }
        }
        // Returns an empty string when no public method has that name and argument count.
        return description.toString();
    }

    /**
     * 构建日记所需操作对象
     * @param clazz 待操作对象classs
     * @param doType 操作类型
     * @throws Exception
     */
    private void buildDataList(Class<?> clazz ,Integer doType) throws Exception

    {
        // The filter is the id when one is given, else the name, as a ';'-prefixed segment. The
        // before and after queries use the same string.
        StringBuffer stringBuffer = new StringBuffer();
        // Example: id "12" gives ";id_IN_12", and with id blank and name "x" it gives
        // ";name_EQ_x".
        if (StrUtil.isNotBlank(id.get())){
            stringBuffer.append(";id_IN_").append(id.get());
        }
        else if (StrUtil.isNotBlank(name.get())){
            stringBuffer.append(";name_EQ_").append(name.get());
        }
        // With neither id nor name there is no query, so both lists keep the empty lists set in
        // doBefore and no entries are built.
        if (StrUtil.isNotBlank(stringBuffer))
        {
            QueryWrapper queryWrapper = myBatisQueryConfig.queryMapper(stringBuffer.toString(), clazz);
            switch (enumBusinessOperateType.get().value)
            {
                // Type 1 takes only an after snapshot, so its entries compare nothing with the new
                // rows.
                case 1:
                    if (EnumOpLogCutInType.After.value.equals(doType)) {afterList.set(businessService.list(queryWrapper));}
                    break;
                // Types 2 and 5 take both snapshots, which are later paired by id.
                case 2:
                    if (EnumOpLogCutInType.Before.value.equals(doType)) {beforeList.set(businessService.list(queryWrapper));}
                    else if (EnumOpLogCutInType.After.value.equals(doType)) {afterList.set(businessService.list(queryWrapper));}
                    break;
                // Type 3 takes only a before snapshot, because the rows are read while they still
                // exist.
                case 3:
                    if (EnumOpLogCutInType.Before.value.equals(doType)) {beforeList.set(businessService.list(queryWrapper));}
                    break;
                // Types 4 and 9 share the after-only Rule query; type 9 differs only in how
                // businessOperationLogList labels the entries.
                case 4:
                case 9:
                    if (EnumOpLogCutInType.After.value.equals(doType)) {afterList.set(ruleService.list(queryWrapper));}
                    break;
                case 5:
                    if (EnumOpLogCutInType.Before.value.equals(doType)) {beforeList.set(ruleService.list(queryWrapper));}
                    else if (EnumOpLogCutInType.After.value.equals(doType)) {afterList.set(ruleService.list(queryWrapper));}
                    break;
                // Types 6, 7 and 8 keep only the before rows; types 7 and 8 take their old and new
                // values from fixed labels rather than from a second query.
                case 6:
                case 7:
                case 8:
                    if (EnumOpLogCutInType.Before.value.equals(doType)) {beforeList.set(ruleService.list(queryWrapper));}
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *  构建日记实体
     * @param sysUserDto 操作人信息
     * @return
     */
    public List<BusinessOperationLog> businessOperationLogList(SysUserDto sysUserDto)
    {
        List<BusinessOperationLog> businessOperationLogList = new ArrayList<>();
        // Dispatches on the type, which may have been changed to DisEnableRule in doBefore; a type
        // missing from the switch yields an empty list.
        switch (enumBusinessOperateType.get().value)
        {
            // A null before list sends the generic builder into its after-only branch, giving one
            // entry per new row.
            case 1:
                businessOperationLogList = businessOperationLogList(null, afterList.get(), Business.class,sysUserDto);
                break;
            case 2:
                businessOperationLogList = businessOperationLogList(beforeList.get(),afterList.get(),Business.class,sysUserDto);
                break;
            // A null after list sends the generic builder into its before-only branch, giving one
            // entry per old row.
            case 3:
                businessOperationLogList = businessOperationLogList(beforeList.get(),null,Business.class,sysUserDto);
                break;
            case 4:
                businessOperationLogList = businessOperationLogList(null,afterList.get(),Rule.class,sysUserDto);
                break;
            case 5:
                businessOperationLogList = businessOperationLogList(beforeList.get(),afterList.get(),Rule.class,sysUserDto);
                break;
            case 6:
                businessOperationLogList = businessOperationLogList(beforeList.get(),null,Rule.class,sysUserDto);
                break;
            // Types 7 and 8 build one entry per before row with the state labels swapped between
            // them; afterList is not read.
            case 7:
                businessOperationLogList = businessOperationLogList("停用","启用",sysUserDto);
                break;
            case 8:
                businessOperationLogList = businessOperationLogList("启用","停用",sysUserDto);
                break;
            // Without a pid no Business rows are looked up, so type 9 produces no entries.
            case 9:
                if (StrUtil.isNotBlank(pid.get())){
                    try {
                        // The pid is placed into the same id filter form used by buildDataList to
                        // load the Business rows.
                        QueryWrapper<Business> businessQueryWrapper=  myBatisQueryConfig.queryMapper(";id_IN_" + pid.get(), Business.class);
                        List<Business> businessList = businessService.list(businessQueryWrapper);
                        List<BusinessOperationLog> templeLogList = new ArrayList<>();
                        businessList.forEach(business -> {
                            // Fresh entries are built from afterList for every business found. For
                            // example, 2 businesses and 3 rules give 6 entries, each stamped with
                            // its own business name.
                            List<BusinessOperationLog> businessOperationLogs = businessOperationLogList(null, afterList.get(), Rule.class, sysUserDto);
                            businessOperationLogs.forEach(businessOperationLog -> businessOperationLog.setBusinessName(business.getName()));
                            templeLogList.addAll(businessOperationLogs);
                        });
                        businessOperationLogList = templeLogList;
                    }catch (Exception e)
                    {
                        // On any failure the stack trace is printed, and the list stays empty
                        // because the assignment above is never reached.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return businessOperationLogList;
    }

    /**
     *  构建规则启停用日记实体
     * @param before 停用前状态
     * @param after 停用后状态
     * @param sysUserDto 操作人
     * @return
     */
    private List<BusinessOperationLog> businessOperationLogList(String before,String after,SysUserDto sysUserDto)
    {
        List<BusinessOperationLog> businessOperationLogList = new ArrayList<>();
        // One entry per row in beforeList, each with a single change record whose old and new
        // values are the labels passed in.
        beforeList.get().forEach(
                b -> {
                    List<ModifyInfo> modifyInfoList = new ArrayList<>();
                    ModifyInfo modifyInfo = ModifyInfo.builder().modifyField("规则启用状态").beforeModify(before).afterModify(after).build();
                    modifyInfoList.add(modifyInfo);
                    BusinessOperationLog businessOperationLog = buildBusinessOperationLog(sysUserDto, b);
                    businessOperationLog.setModifyContent(JSONObject.toJSONString(modifyInfoList));
                    // The rule name is copied from the row, matching what
                    // buildBusinessOperationLog sets for non-Business types.
                    businessOperationLog.setRuleName(BeanChangeUtil.getFieldValue("name",b));
                    businessOperationLogList.add(businessOperationLog);
                }
        );
        return businessOperationLogList;
    }

    /**
     *  构建通用日记实体
     * @param beforeLists 操作前集合
     * @param afterLists 操作后集合
     * @param clazz 待操作对象class
     * @param sysUserDto 操作人
     * @return
     */
    private <T> List<BusinessOperationLog> businessOperationLogList(List<T> beforeLists, List<T> afterLists, Class<?> clazz,SysUserDto sysUserDto)
    {
        List<BusinessOperationLog> businessOperationLogList = new ArrayList<>();
        new Date();
        // After-only case: each new row is compared against null, so every field shows up as a
        // change from nothing.
        if (ObjectUtil.isNotEmpty(afterLists) && ObjectUtil.isEmpty(beforeLists) )
        {
            afterLists.forEach(
                    a -> {
                        List<ModifyInfo> modifyInfoList = BeanChangeUtil.contrastObj(null, a);
                        BusinessOperationLog businessOperationLog = buildBusinessOperationLog(sysUserDto, a);
                        businessOperationLog.setModifyContent(JSONObject.toJSONString(modifyInfoList));
                        businessOperationLogList.add(businessOperationLog);
                    }
            );
        }else if (ObjectUtil.isNotEmpty(beforeLists) && ObjectUtil.isEmpty(afterLists))
        {
            beforeLists.forEach(
                    a -> {
                        List<ModifyInfo> modifyInfoList = BeanChangeUtil.contrastObj( a,null);
                        BusinessOperationLog businessOperationLog = buildBusinessOperationLog(sysUserDto, a);
                        businessOperationLog.setModifyContent(JSONObject.toJSONString(modifyInfoList));
                        businessOperationLogList.add(businessOperationLog);
                    }
            );
        }else if (ObjectUtil.isNotEmpty(beforeLists) && ObjectUtil.isNotEmpty(afterLists))
        {
            afterLists.forEach(
                    a -> {
                        beforeLists.forEach(
                                beforeList ->
                                {
                                    if (BeanChangeUtil.getFieldValue("id",a).equals(BeanChangeUtil.getFieldValue("id",beforeList))){
                                        List<ModifyInfo> modifyInfoList = BeanChangeUtil.contrastObj(beforeList, a);
                                        // The entry is built from the before row, so its pid and
                                        // name are the values the row had before the change.
                                        BusinessOperationLog businessOperationLog = buildBusinessOperationLog(sysUserDto, beforeList);
                                        businessOperationLog.setModifyContent(JSONObject.toJSONString(modifyInfoList));
                                        businessOperationLogList.add(businessOperationLog);
                                    }
                                }
                        );
                    }
            );

        }
        return businessOperationLogList;
    }
    private BusinessOperationLog buildBusinessOperationLog(SysUserDto sysUserDto,Object object)
    {
        // User fields come from sysUserDto, pid holds the row's own id, and the time is the
        // doBefore start time, not the moment of saving.
        BusinessOperationLog businessOperationLog = BusinessOperationLog.builder()
                .userName(sysUserDto.getUsername())
                .userId(sysUserDto.getId())
                .alisName(sysUserDto.getAlisName())
                .type(enumBusinessOperateType.get().value)
                .operatingTime(new Date(startTime.get()))
                .pid(BeanChangeUtil.getFieldValue("id",object))
                .build();
        // Types 1 to 3 fill businessName and every other type fills ruleName, both from the row's
        // name field.
        if (Arrays.asList(1, 2, 3).contains(enumBusinessOperateType.get().value))
        {
            businessOperationLog.setBusinessName(BeanChangeUtil.getFieldValue("name",object));
        }
        else
        {
            businessOperationLog.setRuleName(BeanChangeUtil.getFieldValue("name",object));
        }
        return businessOperationLog;
    }

    /**
     * Takes the target's runtime class, the method name and the arguments from the join point,
     * then delegates to the name-and-count lookup.
     */
    public String getAspectMethodLogDesc(JoinPoint joinPoint)
            throws Exception{
        String targetName = joinPoint.getTarget().getClass().getName();
        String methodName = joinPoint.getSignature().getName();
        Object[] arguments = joinPoint.getArgs();
        return getAspectMethodLogDesc(targetName, methodName, arguments);
    }

    /**
     * Same as the JoinPoint overload; it is kept separate so around-advice callers can pass their
     * ProceedingJoinPoint directly.
     */
    public String getAspectMethodLogDesc(ProceedingJoinPoint proceedingJoinPoint) throws Exception {
        String targetName = proceedingJoinPoint.getTarget().getClass().getName();
        String methodName = proceedingJoinPoint.getSignature().getName();
        Object[] arguments = proceedingJoinPoint.getArgs();
        return getAspectMethodLogDesc(targetName, methodName, arguments);
    }

    public MyBatisQueryConfig getMyBatisQueryConfig() {
        return this.myBatisQueryConfig;
    }

    public BusinessOperationLogService getBusinessOperationLogService() {
        return this.businessOperationLogService;
    }

    public BusinessService getBusinessService() {
        return this.businessService;
    }

    public RuleService getRuleService() {
        return this.ruleService;
    }

    public UserService getUserService() {
        return this.userService;
    }

    /**
     * Getters for ThreadLocal fields return the value belonging to the calling thread only.
     */
    public EnumBusinessOperateType getEnumBusinessOperateType() {
        return this.enumBusinessOperateType.get();
    }

    public String getName() {
        return this.name.get();
    }

    public String getId() {
        return this.id.get();
    }

    public String getPid() {
        return this.pid.get();
    }

    public Integer getState() {
        return this.state.get();
    }

    public long getStartTime() {
        return this.startTime.get();
    }

    public OpLog getOpLog() {
        return this.opLog.get();
    }

    public List getBeforeList() {
        return this.beforeList.get();
    }

    public List getAfterList() {
        return this.afterList.get();
    }

    public void setMyBatisQueryConfig(final MyBatisQueryConfig myBatisQueryConfig) {
        this.myBatisQueryConfig = myBatisQueryConfig;
    }

    public void setBusinessOperationLogService(final BusinessOperationLogService businessOperationLogService) {
        this.businessOperationLogService = businessOperationLogService;
    }

    public void setBusinessService(final BusinessService businessService) {
        this.businessService = businessService;
    }

    public void setRuleService(final RuleService ruleService) {
        this.ruleService = ruleService;
    }

    public void setUserService(final UserService userService) {
        this.userService = userService;
    }

    /**
     * Setters for ThreadLocal fields change only the calling thread's value; other threads' calls
     * are untouched.
     */
    public void setEnumBusinessOperateType(final EnumBusinessOperateType enumBusinessOperateType) {
        this.enumBusinessOperateType.set(enumBusinessOperateType);
    }

    public void setName(final String name) {
        this.name.set(name);
    }

    public void setId(final String id) {
        this.id.set(id);
    }

    public void setPid(final String pid) {
        this.pid.set(pid);
    }

    public void setState(final Integer state) {
        this.state.set(state);
    }

    public void setStartTime(final long startTime) {
        this.startTime.set(startTime);
    }

    public void setOpLog(final OpLog opLog) {
        this.opLog.set(opLog);
    }

    public void setBeforeList(final List beforeList) {
        this.beforeList.set(beforeList);
    }

    public void setAfterList(final List afterList) {
        this.afterList.set(afterList);
    }

    @Override
    public boolean equals(final Object o) {
        // Compares every field, including the per-call state, so two instances are equal only when
        // the current thread's captured call also matches.
        if (o == this) return true;
        if (!(o instanceof LogAspect)) return false;
        final LogAspect other = (LogAspect) o;
        if (!other.canEqual((Object) this)) return false;
        // The start time is compared first as a primitive; every remaining field goes through a
        // null-safe equals.
        if (this.getStartTime() != other.getStartTime()) return false;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final Object this$myBatisQueryConfig = this.getMyBatisQueryConfig();
        final Object other$myBatisQueryConfig = other.getMyBatisQueryConfig();
        if (this$myBatisQueryConfig == null ? other$myBatisQueryConfig != null : !this$myBatisQueryConfig.equals(other$myBatisQueryConfig))
            return false;
        final Object this$businessOperationLogService = this.getBusinessOperationLogService();
        final Object other$businessOperationLogService = other.getBusinessOperationLogService();
        if (this$businessOperationLogService == null ? other$businessOperationLogService != null : !this$businessOperationLogService.equals(other$businessOperationLogService))
            return false;
        final Object this$businessService = this.getBusinessService();
        final Object other$businessService = other.getBusinessService();
        if (this$businessService == null ? other$businessService != null : !this$businessService.equals(other$businessService))
            return false;
        final Object this$ruleService = this.getRuleService();
        final Object other$ruleService = other.getRuleService();
        if (this$ruleService == null ? other$ruleService != null : !this$ruleService.equals(other$ruleService))
            return false;
        final Object this$userService = this.getUserService();
        final Object other$userService = other.getUserService();
        if (this$userService == null ? other$userService != null : !this$userService.equals(other$userService))
            return false;
        final Object this$enumBusinessOperateType = this.getEnumBusinessOperateType();
        final Object other$enumBusinessOperateType = other.getEnumBusinessOperateType();
        if (this$enumBusinessOperateType == null ? other$enumBusinessOperateType != null : !this$enumBusinessOperateType.equals(other$enumBusinessOperateType))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$pid = this.getPid();
        final Object other$pid = other.getPid();
        if (this$pid == null ? other$pid != null : !this$pid.equals(other$pid)) return false;
        final Object this$opLog = this.getOpLog();
        final Object other$opLog = other.getOpLog();
        if (this$opLog == null ? other$opLog != null : !this$opLog.equals(other$opLog)) return false;
        final Object this$beforeList = this.getBeforeList();
        final Object other$beforeList = other.getBeforeList();
        if (this$beforeList == null ? other$beforeList != null : !this$beforeList.equals(other$beforeList))
            return false;
        final Object this$afterList = this.getAfterList();
        final Object other$afterList = other.getAfterList();
        if (this$afterList == null ? other$afterList != null : !this$afterList.equals(other$afterList)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LogAspect;
    }

    @Override
    public int hashCode() {
        // Uses multiplier 59, and a null field contributes 43. Because most fields are per-thread,
        // the same instance can hash differently on different threads or between calls.
        final int PRIME = 59;
        int result = 1;
        final long $startTime = this.getStartTime();
        // The high and low 32 bits of the long are XORed so that both halves affect the int hash.
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final Object $myBatisQueryConfig = this.getMyBatisQueryConfig();
        result = result * PRIME + ($myBatisQueryConfig == null ? 43 : $myBatisQueryConfig.hashCode());
        final Object $businessOperationLogService = this.getBusinessOperationLogService();
        result = result * PRIME + ($businessOperationLogService == null ? 43 : $businessOperationLogService.hashCode());
        final Object $businessService = this.getBusinessService();
        result = result * PRIME + ($businessService == null ? 43 : $businessService.hashCode());
        final Object $ruleService = this.getRuleService();
        result = result * PRIME + ($ruleService == null ? 43 : $ruleService.hashCode());
        final Object $userService = this.getUserService();
        result = result * PRIME + ($userService == null ? 43 : $userService.hashCode());
        final Object $enumBusinessOperateType = this.getEnumBusinessOperateType();
        result = result * PRIME + ($enumBusinessOperateType == null ? 43 : $enumBusinessOperateType.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $pid = this.getPid();
        result = result * PRIME + ($pid == null ? 43 : $pid.hashCode());
        final Object $opLog = this.getOpLog();
        result = result * PRIME + ($opLog == null ? 43 : $opLog.hashCode());
        final Object $beforeList = this.getBeforeList();
        result = result * PRIME + ($beforeList == null ? 43 : $beforeList.hashCode());
        final Object $afterList = this.getAfterList();
        result = result * PRIME + ($afterList == null ? 43 : $afterList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the current thread's values, including the full snapshot lists, so the output can
        // be long for calls that touch many rows.
        return "LogAspect(myBatisQueryConfig=" + this.getMyBatisQueryConfig() + ", businessOperationLogService=" + this.getBusinessOperationLogService() + ", businessService=" + this.getBusinessService() + ", ruleService=" + this.getRuleService() + ", userService=" + this.getUserService() + ", enumBusinessOperateType=" + this.getEnumBusinessOperateType() + ", name=" + this.getName() + ", id=" + this.getId() + ", pid=" + this.getPid() + ", state=" + this.getState() + ", startTime=" + this.getStartTime() + ", opLog=" + this.getOpLog() + ", beforeList=" + this.getBeforeList() + ", afterList=" + this.getAfterList() + ")";
    }

}
