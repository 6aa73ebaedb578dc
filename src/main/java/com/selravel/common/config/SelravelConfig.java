/*
 * Binds the selravel.exportPath configuration property into a static field, so static helpers such
 * as ExcelUtil can read it without injection.
 */
package com.selravel.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 读取 selravel 开头的配置
 */
@Component
@ConfigurationProperties(prefix = "selravel")
public class SelravelConfig {

    private static String exportPath; //导出文件所在的文件夹

    public static String getExportPath() {
        return exportPath;
    }

    /**
     * Spring binding calls this instance setter, which writes the shared static field.
     * getExportPath returns null until the bean has been bound.
     */
    public void setExportPath(String exportPath) {
        SelravelConfig.exportPath = exportPath;
    }
}
