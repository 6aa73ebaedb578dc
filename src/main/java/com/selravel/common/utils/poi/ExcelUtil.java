/*
 * Exports a list of beans to a new .xlsx file in the configured export folder. Columns come from
 * the @Excel fields declared directly on the class, in reflection order. Row 0 holds the headers,
 * and each bean fills one later row, with every value written as text.
 */
package com.selravel.common.utils.poi;

import com.selravel.common.annotation.Excel;
import com.selravel.common.config.SelravelConfig;
import com.selravel.common.core.domain.AjaxResult;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel相关处理：每个带 @Excel 的字段一列
 */
public class ExcelUtil<T> {

    private final Class<T> clazz;

    public ExcelUtil(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 写入导出文件夹下的 .xlsx，返回文件名
     */
    public AjaxResult exportExcel(List<T> list, String sheetName) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields skips inherited fields, so annotations on a superclass produce no
        // column.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Excel.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        // The random UUID prefix keeps exports with the same sheet name from overwriting each
        // other.
        String fileName = UUID.randomUUID() + "_" + sheetName + ".xlsx";
        // If no export path is configured, File ignores the null parent and the file is placed
        // relative to the working directory.
        File file = new File(SelravelConfig.getExportPath(), fileName);
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet(sheetName);
            Row header = sheet.createRow(0);
            for (int i = 0; i < fields.size(); i++) {
                Excel excel = fields.get(i).getAnnotation(Excel.class);
                header.createCell(i).setCellValue(excel.name());
                // POI widths are counted in 1/256 of a character, so the default of 16 becomes
                // 4096.
                sheet.setColumnWidth(i, (int) (excel.width() * 256));
            }
            for (int r = 0; r < list.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(list.get(r));
                    String dateFormat = fields.get(i).getAnnotation(Excel.class).dateFormat();
                    // Dates are formatted only when the column sets dateFormat; otherwise toString
                    // is used. A null value becomes an empty cell.
                    if (value instanceof Date && !dateFormat.isEmpty()) {
                        value = new SimpleDateFormat(dateFormat).format((Date) value);
                    }
                    row.createCell(i).setCellValue(value == null ? "" : value.toString());
                }
            }
            // The export folder is created on first use.
            file.getParentFile().mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                wb.write(out);
            }
        } catch (Exception e) {
            // Any failure, including reflection and I/O errors, is rethrown unchecked with its
            // cause.
            throw new IllegalStateException("导出Excel异常：" + e.getMessage(), e);
        }
        return AjaxResult.success(fileName);
    }
}
