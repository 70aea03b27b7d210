/*
 * JPA entity for tb_biz_monitor_index_system. Its Long pid has the same type as the
 * database-assigned identity id, and an Integer order plus a transient children list let code
 * build a tree in memory.
 */
package com.garralin.ns.onemap.domain.monitorindex;

import java.util.List;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_monitor_index_system")
public class MonitorIndexSystem {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "f_id")
    private Long id;
    @Column(name = "f_indexid")
    private String indexId;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_order")
    private Integer order;
    @Column(name = "f_pid")
    private Long pid;
    @Column(name = "f_tag")
    private String tag;
    /**
     * Not persisted; it stays null after loading until code fills it.
     */
    @Transient
    private List<MonitorIndexSystem> children;
}
