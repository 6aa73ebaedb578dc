/*
 * Holds the two highlight colors, one for executed nodes and one for the current node, in the
 * order the diagram generator's colors array expects.
 */
package com.selravel.activiti.config;

import java.awt.Color;

/**
 * 流程图的高亮颜色
 */
public class WorkflowConstants {

    public static final Color COLOR_NORMAL = new Color(0, 205, 0); //已执行的节点

    public static final Color COLOR_CURRENT = new Color(255, 0, 0); //当前节点
}
