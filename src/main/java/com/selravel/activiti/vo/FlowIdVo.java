/*
 * Groups the ids of all nodes, connecting lines and current nodes into one Lombok data object.
 */
package com.selravel.activiti.vo;

import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class FlowIdVo {
    private List<String> nodes; //所有的节点id
    private List<String> edges; //所有的连接线id
    private Set<String> currIds; //所有的当前节点id
}
