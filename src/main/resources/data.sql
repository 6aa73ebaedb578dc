-- 管理员 admin / admin123，普通用户 zhangsan / zhangsan123
insert ignore into sys_user (user_id, user_name, nick_name, password)
values (1, 'admin', '管理员', '$2a$10$k0X/ctnkHh1T7QEFlkDRn.h1hZvbxedbZE/IoyE.CBQ2cIKgMZVNm'),
       (2, 'zhangsan', '张三', '$2a$10$aCmghffxuA6Eu0AMfCP3Y.FrnpMCKx4R2O5JWHSomG07CrMHDnF.y');
