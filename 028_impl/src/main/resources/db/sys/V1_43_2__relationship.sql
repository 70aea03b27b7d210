-- 知识图谱的数据关系：起止数据、各自关联字段与关系名称
create table if not exists tb_data_relationship (
    f_id           varchar(64) primary key,
    f_startdataid  varchar(200),
    f_startfield   varchar(100),
    f_relationname varchar(200),
    f_enddataid    varchar(200),
    f_endfield     varchar(100),
    f_relationtype varchar(10)
);
