-- 分析引擎调度任务（036_task Task）
create table if not exists tb_biz_task (
    f_id         varchar(64) primary key,
    f_jobid      integer,
    f_name       varchar(255),
    f_group      varchar(64),
    f_handler    varchar(255),
    f_param      text,
    f_author     varchar(64),
    f_desc       varchar(255),
    f_status     integer,
    f_progress   integer,
    f_createtime timestamp,
    f_starttime  timestamp,
    f_endtime    timestamp
);
