package com.garralin.ns.sys.domain.system;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;

/**
 * Read view of a role row (id, name, level, state) as held in a user's role set.
 */
@Entity
@Table(name = "tbsys_role")
@EqualsAndHashCode(callSuper = true)
public class SimpleRole extends com.garralin.ns.sys.dto.SimpleRole {
}
