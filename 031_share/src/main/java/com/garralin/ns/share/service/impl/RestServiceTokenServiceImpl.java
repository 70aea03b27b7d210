/*
 * Exposes the generic MyBatis-Plus CRUD operations for service token rows as a Spring service,
 * adding nothing of its own.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceTokenMapper;
import com.garralin.ns.share.service.IRestServiceTokenService;

import org.springframework.stereotype.Service;

@Service
public class RestServiceTokenServiceImpl extends ServiceImpl<RestServiceTokenMapper, RestServiceToken> implements IRestServiceTokenService {



}
