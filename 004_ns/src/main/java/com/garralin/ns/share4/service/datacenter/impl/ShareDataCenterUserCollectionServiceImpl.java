/*
 * Exposes the user collection table as a Spring service whose list, query, save and delete
 * operations all come from MyBatis-Plus ServiceImpl over the collection mapper. The catalog and
 * data center services read and write collection rows through it.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterUserCollection;
import com.garralin.ns.share4.mapper.datacenter.ShareDataCenterUserCollectionMapper;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterUserCollectionService;

import org.springframework.stereotype.Service;

@Service
public class ShareDataCenterUserCollectionServiceImpl extends ServiceImpl<ShareDataCenterUserCollectionMapper, ShareDataCenterUserCollection> implements ShareDataCenterUserCollectionService {
}
