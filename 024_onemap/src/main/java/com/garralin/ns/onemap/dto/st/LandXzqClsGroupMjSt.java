/*
 * Groups LandXzqClsMjSt rows under a group code and its alias.
 */
package com.garralin.ns.onemap.dto.st;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LandXzqClsGroupMjSt {

    private String group;

    private String groupAlias;

    /**
     * Lombok's builder and no-argument constructor leave this list null unless it is set.
     */
    private List<LandXzqClsMjSt> xzqClsMjSts;
}
