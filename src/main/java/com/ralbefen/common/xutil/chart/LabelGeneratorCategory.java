package com.ralbefen.common.xutil.chart;

import java.text.NumberFormat;

import org.jfree.chart.labels.CategoryLabelGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * <p>
 * Description: 막대그래프 자료위에 표시할 아이템 라벨(값)을 만든다.
 * </p>
 */
public class LabelGeneratorCategory implements CategoryLabelGenerator {

    private NumberFormat m_format = null;

    // format 이 null 이면 기본 숫자 형식을 사용한다.
    public LabelGeneratorCategory(NumberFormat format){
        m_format = (format == null) ? NumberFormat.getInstance() : format;
    }

    // 값이 없는 아이템에는 라벨을 표시하지 않는다.
    public String generateLabel(CategoryDataset dataset, int series, int category){
        Number value = dataset.getValue(series, category);
        return (value == null) ? null : m_format.format(value);
    }
}
