-- 导出引擎（webstore ExportTaskService）的导出任务：任务号在进程重启后仍有效
create table if not exists ws_export_task (id serial primary key, name varchar(500), "desc" varchar(500), data_type int, export_type int,
    status int, prog_success int, prog_total int, create_time timestamp);

-- 此前已记录的导出任务（创建后即执行完成）记入任务表，新任务号接在其后
do $$
begin
    if to_regclass('tb_share4_data_exporttask') is not null then
        insert into ws_export_task (id, name, status, prog_success, prog_total)
        select f_id::int, f_taskname, 2, 0, 0 from tb_share4_data_exporttask where f_id ~ '^[0-9]{1,9}$'
        on conflict (id) do nothing;
        perform setval(pg_get_serial_sequence('ws_export_task', 'id'), greatest(1, (select max(id) from ws_export_task)));
    end if;
end $$;
