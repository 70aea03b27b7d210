/*
 * Spring bean under this explicit name, behaving exactly like
 * RestVectorDataExtractBaseServiceImpl.
 */
package com.garralin.ns.share.service.impl;

import org.springframework.stereotype.Service;

@Service("RestVectorDataExtractByXZQServiceImpl")
public class RestVectorDataExtractByXZQServiceImpl extends RestVectorDataExtractBaseServiceImpl {
}
