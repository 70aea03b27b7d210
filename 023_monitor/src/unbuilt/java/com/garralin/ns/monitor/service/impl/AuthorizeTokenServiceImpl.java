/*
 * Manages authorization records that give an authorizer (a user or an application) token-based
 * access to one resource, stored through MyBatis-Plus. A record's token is generated once, when
 * its resource and authorizer pair is first saved. The token is then appended as a gk query
 * parameter to proxy URLs whose base is read from the Redis-cached ProxyServerUrl setting. Status
 * 2 marks a removed record: removeAuthorizeToken writes it, and the listing and token lookup skip
 * it. Every method that changes a record's token-bound data also deletes the Redis key
 * "authorizers:" plus that token. Frequency windows are checked for overlap before a record is
 * saved or updated.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.constants.ConstantsCommon;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.constants.enums.AuthorizeType;
import com.garralin.ns.monitor.constants.enums.ServiceType;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.mapper.AuthorizeTokenMapper;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.monitor.utils.MyBatisQueryMapperUtils;
import com.garralin.ns.monitor.utils.UnityUtils;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.enums.EnumSysConfigKey;
import com.garralin.ns.sys.service.ExternalApiService;
import com.garralin.ns.sys.service.IRedisService;
import com.garralin.ns.sys.service.impl.DictService;

import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 服务授权表 服务实现类
 */
@Service
public class AuthorizeTokenServiceImpl extends ServiceImpl<AuthorizeTokenMapper, AuthorizeToken> implements AuthorizeTokenService {

    /**
     * Shared generator for the random digits at the start of each token built by createToken.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * Used in this class only to check for and delete the per-token "authorizers:" cache entries
     * after a record changes.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private ApiService apiService;
    @Resource
    private ExternalApiService externalApiService;
    @Resource
    private IRedisService iRedisService;
    @Autowired
    private DictService dictService;

    /**
     * @Description 授权列表
     * @param filterParams 过滤参数
     * @param page 页数
     * @param size 大小
     */
    @Override
    public IPage<AuthorizeToken> listFilter(String filterParams, Integer page, Integer size) throws Exception {
        // page and size go straight into the MyBatis-Plus Page, and the caller's filter string
        // becomes the base query through MyBatisQueryMapperUtils.
        Page<AuthorizeToken> authorizeTokenPage = new Page<>(page, size);
        MyBatisQueryMapperUtils<AuthorizeToken> mf = new MyBatisQueryMapperUtils<>();
        QueryWrapper<AuthorizeToken> queryWrapper = mf.queryMapper(filterParams, AuthorizeToken.class);
        // Status 2 is the soft-delete value written by removeAuthorizeToken, so removed grants
        // never appear in the list.
        queryWrapper.ne("f_status",2);
        // The f_url column is left out of the select, so listed records carry no url. Rows are
        // sorted by update time, newest first, then by id descending.
        queryWrapper.select(AuthorizeToken.class,info->!info.getColumn().equals("f_url")).orderByDesc("f_updatetime");
        queryWrapper.orderByDesc("f_id");
        IPage<AuthorizeToken> authorizeTokenIPage = page(authorizeTokenPage, queryWrapper);
        return authorizeTokenIPage;
    }

    /**
     * @Description 新增/修改授权
     * @param authorizeToken 参数
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception {
        String token = null;
        String appUrl = "";
        // A blank frequency becomes a single entry with empty times. verifaictionFrequency only
        // compares when there are two or more entries, so this default passes.
        if(StringUtils.isBlank(authorizeToken.getFrequency())){
            authorizeToken.setFrequency("[{\"value\":0,\"type\":\"\",\"time\":[\"\",\"\"]}]");
        }
        verifaictionFrequency(authorizeToken.getFrequency());
        authorizeToken.setUpdateTime(new Date());
        // The resource id and authorizer id pair is treated as the record's identity. It decides
        // below whether a new token is minted or the existing one is reused.
        AuthorizeToken users = this.getOne(new QueryWrapper<AuthorizeToken>().eq("f_resourceid", authorizeToken.getResourceId()).eq("f_authorizerid", authorizeToken.getAuthorizerId()));
        ServiceType byValue = ServiceType.getByValue(authorizeToken.getResourceType());
        ServiceInfoDTO resource = apiService.getResourceUrl(authorizeToken.getResourceId(), byValue.values);
        authorizeToken.setStatus(ConstantsCommon.AUTHORIZE_STATUS_NORMAL);
        // The params JSON is built by string concatenation from the resource group id and name and
        // the authorizer name.
        authorizeToken.setParams("{ \"groupId\":"+resource.getGroupId()+",\"name\":\""+resource.getName()+"\",\"user\":\""+authorizeToken.getAuthorizerName()+"\"}");
        // New pair: mint a token, build the relative URL from it and insert. Existing pair: keep
        // the stored token so URLs already handed out stay valid, and update the row matched by
        // the same pair.
        if (ObjectUtil.isEmpty(users)) {
            authorizeToken.setToken(createToken(authorizeToken));
            appUrl = initProxyUrl(authorizeToken.getResourceType(), authorizeToken.getUrl(), authorizeToken.getToken());
            authorizeToken.setRelativeUrl(appUrl);
            this.save(authorizeToken);
            token = authorizeToken.getToken();
        } else {
            appUrl = initProxyUrl(authorizeToken.getResourceType(), authorizeToken.getUrl(), users.getToken());
            authorizeToken.setRelativeUrl(appUrl);
            this.update(authorizeToken,new UpdateWrapper<AuthorizeToken>().eq("f_resourceid", authorizeToken.getResourceId()).eq("f_authorizerid", authorizeToken.getAuthorizerId()));
            // 删除利用缓存
            redisTemplate.delete("authorizers:" + users.getToken());
            token = users.getToken();
        }
        return token;
    }

    /**
     * @Description 删除授权
     * @param token token
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeAuthorizeToken(String token,String sid) {
        // A blank token makes the call do nothing. Otherwise the record is soft-deleted by setting
        // status 2 rather than removing the row, and its cache entry is evicted.
        if (StrUtil.isNotBlank(token)) {
            LambdaUpdateWrapper<AuthorizeToken> update = Wrappers.lambdaUpdate();
            update.eq(AuthorizeToken::getToken, token).set(AuthorizeToken::getStatus, 2);
            this.update(update);
            if (redisTemplate.hasKey("authorizers:"+token)) {
                 redisTemplate.delete("authorizers:"+token);
            }
        }
    }

    /**
     * @Description 批量授权
     * @param params params
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveAuthorizeTokenList(String params, HttpServletRequest request) throws Exception {
        // Every item in params must describe the same grant. Service type, expiry date, IP scope,
        // frequency and access type come from the first item only. The granting user is resolved
        // once, from the first item's authorization id.
        SysUser auther = new SysUser();
        List<SysUser> applyers = new ArrayList<>();
        List<String> serviceIds = new ArrayList<>();
        Date upTime = null;
        Integer type = null;
        String ipScope = null;
        String frequency = null;
        Integer accessType = null;
        if (StrUtil.isNotBlank(params)) {
            List<AuthorizeToken> authorizeTokenList = JSONObject.parseArray(params, AuthorizeToken.class);
            for (AuthorizeToken item : authorizeTokenList) {
                if (type == null) {
                    type = ServiceType.getByValue(item.getResourceType()).values;
                    upTime = item.getIndate();
                    ipScope = item.getIpScope();
                    frequency = item.getFrequency();
                    accessType = item.getAuthorizerType();
                }
                // auther starts with a null id, so this lookup runs until a looked-up user with an
                // id has been copied in.
                if (auther.getId()==null) {
                    SysUser userInfo = getUserInfo(item.getAuthorization(), AccessType.USER.value);
                    BeanUtils.copyProperties(userInfo, auther);
                }
                // The access type from the first item is used to look up every authorizer in the
                // batch.
                SysUser infoDTO = getUserInfo(item.getAuthorizerId(), accessType);
                SysUser userInfo = new SysUser();
                // The looked-up user is copied into a fresh object, then its id and username are
                // overwritten with the values from the request item.
                BeanUtils.copyProperties(infoDTO, userInfo);
                userInfo.setId(item.getAuthorizerId());
                userInfo.setUsername(item.getAuthorizerName());
                // Resource ids and authorizers are de-duplicated. For authorizers this relies on
                // SysUser equality, so a batch of N items can produce fewer applyers or
                // serviceIds.
                if (!serviceIds.contains(item.getResourceId())) {
                    serviceIds.add(item.getResourceId());
                }
                if (!applyers.contains(userInfo)) {
                    applyers.add(userInfo);
                }
            }
            // All collected pairs go to apiService.batchAuth in a single call. Creating the
            // records and tokens is left to that service.
            apiService.batchAuth(auther,applyers,serviceIds,upTime,type,accessType,ipScope,frequency);
        }else {
            // Blank params are rejected with an exception rather than ignored.
            throw new Exception("没有传递授权对象！");
        }
    }

    /**
     * @Description 修改token
     * @param authorizeToken 参数
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception {
        // A record with a blank id is ignored. The frequency is validated before anything is
        // written.
        if (StringUtils.isNotBlank(authorizeToken.getId())) {
            verifaictionFrequency(authorizeToken.getFrequency());
            // The cache key is built from the token the caller sent, so a stale or missing token
            // leaves the real cache entry in place.
            if (redisTemplate.hasKey("authorizers:" + authorizeToken.getToken())) {
                redisTemplate.delete("authorizers:" + authorizeToken.getToken());
            }
            // Nulling the token keeps the stored token unchanged, because updateById skips null
            // fields under MyBatis-Plus's default field strategy.
            authorizeToken.setToken(null);
            this.updateById(authorizeToken);
        }
    }

    /**
     * @Description 根据token查询信息
     * @param token token
     */
    @Override
    public AuthorizeToken findByToken(String token) throws Exception {
        // A blank token returns null. A token with no record, or only a removed one, throws with
        // the token in the message.
        if (StringUtils.isNotBlank(token)) {
            AuthorizeToken authorzier = this.getOne(new QueryWrapper<AuthorizeToken>().eq("f_token", token).ne("f_status",2));
            if(ObjectUtil.isEmpty(authorzier)){
                String msg = "token为【" + token + "】的授权对象不存在！";
                throw new Exception(msg);
            }
            // relativeUrl is replaced by the absolute proxy URL, made by prefixing the cached
            // ProxyServerUrl.
            String url = iRedisService.getRedisStringCacheByKey(EnumSysConfigKey.ProxyServerUrl.key) + authorzier.getRelativeUrl();
            // For non-map resources, url is rebuilt from the resource's current address through
            // UnityUtils.getRealUrlUtil, behind the proxy base, with the token attached.
            if(ServiceType.MAP.value != authorzier.getResourceType().intValue()){
                ServiceInfoDTO resource = apiService.getResourceUrl(authorzier.getResourceId(), ServiceType.getByValue(authorzier.getResourceType()).values);
                String urls = iRedisService.getRedisStringCacheByKey(EnumSysConfigKey.ProxyServerUrl.key)
                        + UnityUtils.getRealUrlUtil(resource.getUrl(),3);
                // The separator depends on whether a query already exists. For example, base plus
                // "/svc" gives "/svc?gk=T", while "/svc?a=1" gives "/svc?a=1&gk=T".
                urls = urls+(urls.indexOf("?")<0 ? "?gk=":"&gk=") + authorzier.getToken();
                authorzier.setUrl(urls);
            }
            authorzier.setRelativeUrl(url);
            return authorzier;
        }else {
            return null;
        }
    }

    /**
     * @Description 更新地址
     * @param id 服务id
     * @param url 相对路径
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUrl(String id, String url) {
        if(StringUtils.isNotBlank(id) && StringUtils.isNotBlank(url)){
            int index = url.indexOf("/",url.indexOf("/")+2);
            String relative = url.substring(index);
            int i = relative.indexOf("?");
            // A "?" at the very end of the path is trimmed off.
            if(i == (relative.length()-1)){
                relative = relative.substring(0,i);
            }
            LambdaQueryWrapper<AuthorizeToken> wrapper = Wrappers.lambdaQuery();
            // Every record for the resource gets a new relative URL, whatever its status. Each
            // keeps its own token as the gk value, and the rows are written back in one batch.
            List<AuthorizeToken> list=list(wrapper.eq(AuthorizeToken::getResourceId,id));
            for (AuthorizeToken info : list) {
                String token = info.getToken();
                // With no "?" in the path, "/m/s" and token T give "/m/s?gk=T". If a query exists,
                // the token is appended with "&gk=".
                info.setRelativeUrl(i< ConstantsCommon.UNITY_NUMBER_ZERO ?relative+"?gk="+token:relative+"&gk="+token);
            }
            this.updateBatchById(list);
        }
    }

    /**
     * @Description 获取临时token
     * @param id 服务id
     * @param type 服务类型
     * @param url url
     */
    @Override
    public String getTemporaryToken(String id, Integer type,String url) throws Exception {
        Map<String, String> map = new HashMap<>();
        String resourceUrl = null;
        // An explicit url takes priority. Otherwise the resource's registered address is looked up
        // by id and type.
        if(StringUtils.isBlank(url)){
            resourceUrl = apiService.getResourceUrl(id, type).getUrl();
        }else {
            resourceUrl = url;
        }
        // The temporary token comes from the proxy server's "/getProxy" endpoint, not from this
        // database. The request is a form POST whose "params" field holds the url and a type.
        HttpRequest post = HttpUtil.createPost(iRedisService.getRedisStringCacheByKey(EnumSysConfigKey.ProxyServerUrl.key) + "/getProxy");
        post.form("params", "{\"url\":\""+resourceUrl+"\",\"type\":10}");
        String body = post.execute().body();
        JSONObject jsonObject = JSONObject.parseObject(body);
        // Any response code other than 200 becomes an exception carrying the server's message. On
        // success, the "data" field is the token.
        if (jsonObject.getInteger("code").intValue() != 200) {
            throw new Exception(jsonObject.getString("message"));
        }
        return jsonObject.getString("data");
    }

    /**
     * @Description 更新状态
     * @param token token
     * @param status 状态
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(String token, Integer status) {
        // The status is written as given, with no check of its value, to every record holding that
        // token. The cache entry is then evicted so the new status takes effect.
        LambdaUpdateWrapper<AuthorizeToken> update = Wrappers.lambdaUpdate();
        update.eq(AuthorizeToken::getToken, token).set(AuthorizeToken::getStatus, status);
        this.update(update);
        if (redisTemplate.hasKey("authorizers:"+token)) {
            redisTemplate.delete("authorizers:"+token);
        }
    }

    /**
     * @Description 获取根据服务查询授权者
     * @param serviceName 服务名称
     * @param serviceId 服务id
     * @param serviceType 服务类型
     * @param authorizeType 授权对象类型
     */
    @Override
    public List getAuthorizerByService(String serviceName, String serviceId, Integer serviceType, Integer authorizeType) {
        // When a service name is given, it is resolved to a service id, which overrides any
        // serviceId passed in.
        if (StringUtils.isNotBlank(serviceName)) {
            ServiceInfoDTO serviceInfoDTO = apiService.ServiceInfoByFilter(serviceName, serviceType);
            serviceId = serviceInfoDTO.getId();
        }
        LambdaQueryWrapper<AuthorizeToken> wrapper = Wrappers.lambdaQuery();
        // Only records for that resource and type with the normal status are returned. They are
        // narrowed to one authorizer type when authorizeType is not null.
        wrapper.eq(AuthorizeToken::getResourceId, serviceId).eq(AuthorizeToken::getResourceType, ServiceType.getByValues(serviceType)).eq(AuthorizeToken::getStatus, ConstantsCommon.AUTHORIZE_STATUS_NORMAL);
        if(authorizeType!=null){
            wrapper.eq(AuthorizeToken::getAuthorizerType,authorizeType);
        }
        List<AuthorizeToken> list = this.list(wrapper);
        list.forEach(f->{
            // url is cleared and relativeUrl is made absolute with the proxy base before the list
            // is returned.
            f.setUrl(null);
            f.setRelativeUrl(iRedisService.getRedisStringCacheByKey(EnumSysConfigKey.ProxyServerUrl.key)+f.getRelativeUrl());
        });
        return list;
    }

    /**
     * @Description 生成token
     * @param authorizeToken 参数
     */
    public String createToken(AuthorizeToken authorizeToken) {
        // The random prefix has as many digits as the current millisecond timestamp has. A
        // 13-digit timestamp gives 13 random decimal digits.
        int length = String.valueOf(System.currentTimeMillis()).length();
        StringBuilder str = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            str.append(TOKEN_RANDOM.nextInt(10));
        }
        String resource = null;
        /**
         * 拼接服务类型
         */
        Integer resourceType = authorizeToken.getResourceType();
        // The suffix joins the type codes of the service type, the access type and the
        // authorization way, in that order.
        resource = ServiceType.getByValue(resourceType).type;
        /**
         * 拼接授权对象类型
         */
        Integer authorizerType = authorizeToken.getAuthorizerType();
        resource = resource + AccessType.getByValue(authorizerType).type;
        /**
         * 拼接授权方式
         */
        Integer authorizerWay = authorizeToken.getAuthorizeWay();
        resource = resource + AuthorizeType.getByValue(authorizerWay).type;
        // The joined codes are turned into digits, so the whole token is numeric.
        resource = ChangeAscII(resource);
        // The random prefix is reversed before the suffix is appended, then the two are joined
        // into the token.
        str.reverse();
        str.append(resource);
        return str.toString();
    }

    /**
     * @Description 拼接ASCII码
     * @param value
     */
    public String ChangeAscII(String value) {
        // Each character is replaced by its decimal char code with no separator. For example, "ab"
        // becomes "9798".
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append((int) chars[i]);
        }
        return sbu.toString();
    }

    /**
     * @Description 拼接相对路径+token
     */
    public String initProxyUrl(Integer type,String url,String token){
        String proxy = null;
        // Map services keep their own path after the host, with the token added. Every other type
        // gets the fixed path "/proxy?gk=" plus the token.
        if(type == ServiceType.MAP.value){
            int index = url.indexOf("/",url.indexOf("/")+2);
            String relative = url.substring(index);
            int indexOf = url.indexOf("?");
            if(indexOf < 0){
                proxy = relative+"?gk="+token;
            }else {
                proxy = relative+"&gk="+token;
            }
        }else {
            proxy = "/proxy?gk="+token;
        }
        return proxy;
    }

    /**
     * @Description 查询用户信息
     * @param id 用户id
     * @param type 用户type
     */
    public SysUser getUserInfo(String id,Integer type) throws Exception{
        AuthorizeServiceDTO authorizeServiceDTO = new AuthorizeServiceDTO();
        authorizeServiceDTO.setId(id);
        SysUser user = new SysUser();
        // Applications are resolved from the first group of the "applicationList" dictionary,
        // matching the id against dictionary value ids. Any other type, including null, is looked
        // up through externalApiService.
        if(AccessType.APPLICATION.value.equals(type)){
            List<Dict2Values> dataType = dictService.queryDictValuesByDictKeys("applicationList", 1);
            List<DictValue> dictValues = dataType.get(0).getDictValues();
            DictValue dictValue = dictValues.stream().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
            user.setUsername(dictValue.getItemText());
        }else {
            user = externalApiService.queryUserInfo(authorizeServiceDTO);
        }
        // An empty result is replaced by a user named "admin", so callers always get a non-null
        // SysUser.
        if(ObjectUtil.isEmpty(user)){
            user = SysUser.builder().username("admin").build();
        }
        return user;
    }

    /**
     * @Description 验证频率的时间是否重合
     */
    private void verifaictionFrequency(String frequency) throws Exception {
        // Windows are compared pairwise, each against every later one, and the first conflict ends
        // the loops. A single exception is thrown at the end.
        Boolean flag= true;
        if(StringUtils.isNotBlank(frequency)){
            List<JSONObject> list = JSONObject.parseArray(frequency, JSONObject.class);
            // A list with zero or one entry is never checked. Once there are two or more, any
            // entry with a missing time array or an empty start or end counts as a conflict.
            if(list.size() > 1){
                for (int i = 0; i < list.size(); i++) {
                    if(!flag) break;
                    JSONArray time = list.get(i).getJSONArray("time");
                    String type = list.get(i).getString("type");
                    if(time==null||"".equals(time.getString(0))||"".equals(time.getString(1))){
                        flag = false;
                        break;
                    }
                    // HOURS windows are parsed as "HH" and others as "HH:mm". If parsing fails,
                    // both ends are parsed again as "HH:mm".
                    DateTimeFormatter pattern = type.equals("HOURS")?DateTimeFormatter.ofPattern("HH"):DateTimeFormatter.ofPattern("HH:mm");
                    LocalTime strFri,endFri;
                    try {
                        strFri = LocalTime.parse(time.getString(0), pattern);
                        endFri = LocalTime.parse(time.getString(1), pattern);
                    }catch (Exception e){
                        pattern = DateTimeFormatter.ofPattern("HH:mm");
                        strFri = LocalTime.parse(time.getString(0), pattern);
                        endFri = LocalTime.parse(time.getString(1), pattern);
                    }
                    for (int j = i+1; j < list.size(); j++) {
                        if(!flag) break;
                        JSONArray times = list.get(j).getJSONArray("time");
                        String types = list.get(j).getString("type");
                        if(times==null||"".equals(times.getString(0))||"".equals(times.getString(1))){
                            flag = false;
                            break;
                        }
                        DateTimeFormatter patterns = types.equals("HOURS")?DateTimeFormatter.ofPattern("HH"):DateTimeFormatter.ofPattern("HH:mm");
                        LocalTime strSec,endSec;
                        try {
                            strSec = LocalTime.parse(times.getString(0), patterns);
                            endSec = LocalTime.parse(times.getString(1), patterns);
                        }catch (Exception e){
                            patterns = DateTimeFormatter.ofPattern("HH:mm");
                            strSec = LocalTime.parse(times.getString(0), patterns);
                            endSec = LocalTime.parse(times.getString(1), patterns);
                        }
                        // Two windows conflict if an end of one lies strictly inside the other, or
                        // if both have the same start and end. For example, 08:00-10:00 and
                        // 09:00-11:00 conflict because 09:00 is inside the first. Touching windows
                        // such as 08:00-10:00 and 10:00-12:00 pass.
                        if(strSec.compareTo(strFri)==1 && strSec.compareTo(endFri)==-1){
                            flag = false;
                        }else if(endSec.compareTo(strFri)==1 && endSec.compareTo(endFri)==-1){
                            flag = false;
                        }else if(strFri.compareTo(strSec)==1 && strFri.compareTo(endSec)==-1){
                            flag = false;
                        }else if(endFri.compareTo(strSec)==1 && endFri.compareTo(endSec)==-1){
                            flag = false;
                        }else if(strSec.compareTo(strFri)==0 && endSec.compareTo(endFri)==0){
                            flag = false;
                        }
                    }
                }
            }
        }
        if(!flag){
            throw new Exception("时段存在冲突！");
        }
    }
}
