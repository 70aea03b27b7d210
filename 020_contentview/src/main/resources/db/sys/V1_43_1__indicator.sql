-- 统计指标（平台图表配置）：数据集、时序字段、分组字段与统计字段（逗号分隔）
create table if not exists ch_stat_indicator (id varchar(64) primary key, dataset_id varchar(200), time_field varchar(100), group_fields varchar(1000), indicator_fields varchar(1000));
