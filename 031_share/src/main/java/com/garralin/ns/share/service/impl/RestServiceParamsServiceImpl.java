/*
 * Exposes the generic MyBatis-Plus CRUD operations for service parameter rows as a Spring service,
 * adding nothing of its own.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceParam;
import com.garralin.ns.share.mapper.RestServiceParamsMapper;
import com.garralin.ns.share.service.IRestServiceParamsService;

import org.springframework.stereotype.Service;

@Service
public class RestServiceParamsServiceImpl extends ServiceImpl<RestServiceParamsMapper, RestServiceParam> implements IRestServiceParamsService {


}
