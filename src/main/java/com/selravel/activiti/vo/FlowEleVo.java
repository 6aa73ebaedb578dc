/*
 * One element of a flow diagram as sent to the client, either a node or an edge. startId and endId
 * link an edge to the ids of its endpoints.
 */
package com.selravel.activiti.vo;

import lombok.Data;

/**
 * 流程元素：节点或连接线，pass 为已经过，current 为当前节点
 */
@Data
public class FlowEleVo {
    private String id;
    private String name;
    private String type; //start、node、edge、end
    private boolean pass;
    private boolean current;
    private String startId; //连接线的起点id
    private String endId; //连接线的终点id
}
