package com.selravel.activiti.config;

import java.awt.Color;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.image.ProcessDiagramGenerator;

/**
 * ICustomProcessDiagramGenerator
 *
 * @description 自定义的流程图生成器
 */
public interface ICustomProcessDiagramGenerator extends ProcessDiagramGenerator {

    /**
     * 生成流程图
     */
    InputStream generateDiagram(
            BpmnModel bpmnModel, String imageType,
            List<String> highLightedActivities,
            List<String> highLightedFlows,
            String activityFontName,
            String labelFontName,
            String annotationFontName,
            ClassLoader customClassLoader,
            double scaleFactor,
            Color[] colors,
            Set<String> currentActivitiesSet //自定义的当前活动节点的id集合
    );

}
