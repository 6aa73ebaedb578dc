/*
 * Draws a process diagram in two passes. The inherited default generator first renders the model
 * with the given sequence flows highlighted and no nodes highlighted. The image is then decoded,
 * and each listed activity gets a thick rounded outline whose color depends on whether the
 * activity is current. The result is encoded again in the requested image type and returned as an
 * in-memory stream, so callers never touch a file.
 */
package com.selravel.activiti.config;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.image.exception.ActivitiImageException;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.springframework.stereotype.Component;

/**
 * 自定义的流程图生成器：已执行的节点用 colors[0] 描边，当前节点用 colors[1] 描边
 */
@Component
public class CustomProcessDiagramGenerator extends DefaultProcessDiagramGenerator implements ICustomProcessDiagramGenerator {

    /**
     * colors needs at least two entries: index 0 outlines executed activities and index 1 outlines
     * activities that are also in currentActivitiesSet. currentActivitiesSet must be non-null
     * whenever highLightedActivities has entries.
     */
    @Override
    public InputStream generateDiagram(BpmnModel bpmnModel, String imageType, List<String> highLightedActivities,
                                       List<String> highLightedFlows, String activityFontName, String labelFontName,
                                       String annotationFontName, ClassLoader customClassLoader, double scaleFactor,
                                       Color[] colors, Set<String> currentActivitiesSet) {
        // 先按默认生成器画出流程和高亮的连接线，节点由下面按颜色描边
        InputStream plain = generateProcessDiagram(bpmnModel, imageType, Collections.emptyList(), highLightedFlows,
                activityFontName, labelFontName, annotationFontName, customClassLoader, scaleFactor).generateImage(imageType);
        try {
            BufferedImage image = ImageIO.read(plain);
            Graphics2D g = image.createGraphics();
            g.setStroke(new BasicStroke(3.0f));
            // An id listed twice is simply drawn twice with the same color.
            for (String activityId : highLightedActivities) {
                // Activities that have no diagram coordinates, such as ids missing from the
                // model's layout, are skipped rather than failing.
                GraphicInfo info = bpmnModel.getGraphicInfo(activityId);
                if (info != null) {
                    g.setPaint(currentActivitiesSet.contains(activityId) ? colors[1] : colors[0]);
                    // The double coordinates are truncated to int, and the arc size of 20 rounds
                    // the corners of the outline.
                    g.drawRoundRect((int) info.getX(), (int) info.getY(), (int) info.getWidth(), (int) info.getHeight(), 20, 20);
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, imageType, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            // A failure while decoding, drawing or encoding is rethrown as the engine's image
            // exception with the original cause kept.
            throw new ActivitiImageException("生成流程图失败", e);
        }
    }
}
