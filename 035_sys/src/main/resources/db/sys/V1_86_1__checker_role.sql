-- 审核员角色：资源申请审批流程（processes/shareApproval.bpmn20.xml）的审核节点候选组 Rchecker（"R" + 角色 id）
insert into tbsys_role (f_id, f_rolename) select 'checker', '审核员' where not exists (select 1 from tbsys_role where f_id = 'checker');
