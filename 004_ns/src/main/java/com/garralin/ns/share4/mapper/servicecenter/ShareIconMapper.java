/*
 * Join-capable mapper for ShareIcon, with no methods beyond those it inherits.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareIcon;
import com.github.yulichang.base.MPJBaseMapper;

public interface ShareIconMapper extends MPJBaseMapper<ShareIcon> {

}
