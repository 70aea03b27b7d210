/*
 * Spring service for ZyfxDictfld rows that adds nothing of its own: every query and save comes
 * from MyBatis-Plus ServiceImpl over ZyfxDictfldMapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxDictfld;
import com.garralin.ns.zyfx.mapper.ZyfxDictfldMapper;
import com.garralin.ns.zyfx.service.ZyfxDictfldService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxDictfldServiceImpl extends ServiceImpl<ZyfxDictfldMapper, ZyfxDictfld> implements ZyfxDictfldService {
}
