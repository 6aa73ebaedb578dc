create table if not exists sys_user (
    user_id   bigint       not null auto_increment comment '用户ID',
    user_name varchar(30)  not null comment '用户账号',
    nick_name varchar(30)  not null comment '用户昵称',
    password  varchar(100) not null comment '密码（BCrypt）',
    primary key (user_id),
    unique key uk_user_name (user_name)
) engine = InnoDB default charset = utf8mb4 comment = '用户信息表';

create table if not exists seal_workflow (
    id              bigint       not null auto_increment comment '主键',
    form_id         bigint comment '表单id',
    form_key        varchar(64) comment '表单key',
    apply_num       varchar(64) comment '申请编号',
    apply_user_id   varchar(64) comment '申请用户id',
    apply_user_name varchar(64) comment '申请用户',
    apply_time      datetime comment '申请时间',
    instance_id     varchar(64) comment '流程实例id',
    process_key     varchar(64) comment '流程key',
    attachment      varchar(1000) comment '附件地址',
    read_users      text comment '已阅用户列表',
    create_by       varchar(64) comment '创建者',
    create_time     datetime comment '创建时间',
    update_by       varchar(64) comment '更新者',
    update_time     datetime comment '更新时间',
    primary key (id)
) engine = InnoDB default charset = utf8mb4 comment = '业务流程';
