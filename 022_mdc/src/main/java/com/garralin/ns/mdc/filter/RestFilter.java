/*
 * Checks incoming REST calls by signature. urlValid rebuilds the full request URL and hands it to
 * checkUrl, which checks in this order: URL format, the required parameters, the timestamp window,
 * the appkey lookup and finally the signature. Every failure is thrown as a plain Exception with a
 * message, so callers can stop the request on any throw. The only shared state is the injected
 * application mapper.
 */
package com.garralin.ns.mdc.filter;

import com.garralin.ns.mdc.domain.MdcApplication;
import com.garralin.ns.mdc.mapper.MdcApplicationMapper;
import com.garralin.ns.mdc.utils.EncryptUtil;
import com.garralin.ns.mdc.utils.UriUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.validator.UrlValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class RestFilter {
	@Autowired
	MdcApplicationMapper appDao;

	/**
	 * Rebuilds the URL the client signed, so the query string has to be reattached before
	 * checking.
	 */
	public void urlValid(HttpServletRequest request) throws Exception {
		// 请求url
		String url=request.getRequestURL().toString();
		if(StringUtils.isNotEmpty(request.getQueryString())) {
			url=String.format("%s?%s", url,request.getQueryString());
		}
		// The signature is checked against the https form, so a request that arrives over plain
		// http is checked as if it used https.
		url = url.replaceFirst("^http://", "https://");
		checkUrl(url);
	}
	
	public void checkUrl(String url) throws Exception {
		if(!(new UrlValidator()).isValid(url)) {
			throw new Exception(String.format("url格式异常:[%s]", url));
		}

		Map<String, String> params= UriUtils.getUrlParams(url);

		// 首先验证是否存在必要的参数
		Set<String> set = new HashSet<String>();
		// All three parameters must be present, or the timestamp and signature checks below would
		// work on null values.
		set.add("appkey");
		set.add("timestamp");
		set.add("sign");
		if(!params.keySet().containsAll(set)) {
			throw new Exception("缺少必要参数");
		}

		// 校验时间戳
		Date reqDate=null;
		String timestamp=params.get("timestamp");
		try {
			// The timestamp is epoch milliseconds; a non-numeric value throws
			// NumberFormatException here and is reported as a timestamp error.
			reqDate=new Date(Long.valueOf(timestamp));
		}catch(Exception e) {
			throw new Exception("请求时间戳错误");
		}
		int minuteValid=10;
		long now=System.currentTimeMillis();
		// The request is accepted only within ten minutes either side of the server clock; for
		// example, a timestamp 11 minutes old fails here as overdue, and one 11 minutes ahead
		// fails the next check.
		if(DateUtils.addMinutes(reqDate, minuteValid).getTime()<now) {
			throw new Exception("请求逾期");
		}
		if(DateUtils.addMinutes(reqDate, -minuteValid).getTime()>now) {
			throw new Exception("请求时间戳错误");
		}

		String appkey=params.get("appkey");
		// A null result means the appkey is unknown, so there is no secret to check the signature
		// against.
		MdcApplication app=appDao.findByAppKey(appkey);
		if(app==null) {
			throw new Exception("appkey无效或被禁用");
		}
		try {
			this.checkSign(url, params, app);
		}catch(Exception e) {
			// Any failure inside checkSign, including the IllegalStateException from the failed
			// assertion, is rethrown with this prefix added to its message.
			throw new Exception("签名验证错误"+e.getMessage());
		}
	}

	/**
	 * Removes the sign parameter from the URL and signs what is left with the app secret, so the
	 * client must have signed the same URL without its sign parameter.
	 */
	private void checkSign(String url,Map<String, String> params,MdcApplication app) {
		String sign=params.get("sign");
		String signParam="sign="+sign;
		String mark="&";
		// When sign is followed by another parameter, "sign=x&" is cut; when it is last, "&sign=x"
		// is cut, so either way the remaining parameters stay joined by single ampersands.
		if(url.contains(signParam+mark)) {
			url=url.replace(signParam+mark, "");
		}else {
			url=url.replace(mark+"sign="+sign, "");
		}
		// 校验签名
		String urlSign = EncryptUtil.buildSign(url, app.getAppsecret());
		Assert.state(StringUtils.equals(sign, urlSign));
	}
}
