/*
 * Hooks into the Activiti Spring Boot engine setup to set the fonts used when drawing process
 * diagrams, and swaps in the injected custom diagram generator.
 */
package com.selravel.activiti.config;

import org.activiti.spring.SpringProcessEngineConfiguration;
import org.activiti.spring.boot.ProcessEngineConfigurationConfigurer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * ActivitiConfig
 *
 * @description 通过ProcessEngineConfigurationConfigurer配置流程图字体和流程图生成器
 */
@Configuration
public class ActivitiConfig implements ProcessEngineConfigurationConfigurer {

    /**
     * Spring injects the single bean implementing ICustomProcessDiagramGenerator; startup fails if
     * there is no such bean or more than one.
     */
    @Autowired
    private ICustomProcessDiagramGenerator customProcessDiagramGenerator;

    /**
     * The Activiti starter calls this while building the engine configuration, so fonts and
     * generator are set before any diagram is drawn.
     */
    @Override
    public void configure(SpringProcessEngineConfiguration processEngineConfiguration) {
        // 设置中文字体
        processEngineConfiguration.setActivityFontName("宋体");    //活动节点字体
        processEngineConfiguration.setAnnotationFontName("宋体");  //注释字体
        processEngineConfiguration.setLabelFontName("宋体");       //连接线标签字体
        // 使用自定义的流程图生成器
        processEngineConfiguration.setProcessDiagramGenerator(customProcessDiagramGenerator);
    }

}
