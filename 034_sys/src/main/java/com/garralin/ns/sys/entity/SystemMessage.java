/*
 * MyBatis-Plus row of tbsys_message. It records a message sent to a user: its id, topic, producer
 * group, a related record id, the text, a state and the start and end times.
 */
package com.garralin.ns.sys.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A message sent through RocketMQ to a user: state 0 sent, 1 delivered, -1 failed.
 */
@Data
@TableName("tbsys_message")
public class SystemMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    /**
     * messageId is kept apart from the row id in f_id.
     */
    @TableField("f_messageid")
    private String messageId;

    @TableField("f_topic")
    private String topic;

    @TableField("f_producergroup")
    private String producerGroup;

    @TableField("f_relationid")
    private String relationId;

    @TableField("f_userid")
    private String userId;

    @TableField("f_messagecontext")
    private String messageContext;

    /**
     * Integer state; the class javadoc gives its meaning (0 sent, 1 delivered, -1 failed).
     */
    @TableField("f_state")
    private Integer state;

    @TableField("f_createtime")
    private Date createTime;

    /**
     * endTime is a separate column from createTime, and nothing in this class sets it.
     */
    @TableField("f_endtime")
    private Date endTime;
}
