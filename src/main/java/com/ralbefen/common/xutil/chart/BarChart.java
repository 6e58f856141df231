package com.ralbefen.common.xutil.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * <p>
 * Description:Bar Chart
 * </p>
 *
 */
public class BarChart {

    private String m_strFilename = null;
    private String m_strTitle = null;
    private String m_strXtitle = null;
    private String m_strYtitle = null;

    DefaultCategoryDataset dataset = null;

    int imgWidth;
    int imgHeight;

    // 그래프 생성을 위한 전처리 작업
    public void init(DefaultCategoryDataset data,
            String t, String xt, String yt,
            int w, int h, String filename){
        dataset = data;
        m_strTitle = t;
        m_strXtitle = xt;
        m_strYtitle = yt;
        m_strFilename = filename;

        imgWidth = w;
        imgHeight = h;

        data = null;
        t = null;
        xt = null;
        yt = null;
        filename = null;

    }

    public void close(){
        dataset = null;
        m_strTitle = null;
        m_strXtitle = null;
        m_strYtitle = null;
        m_strFilename = null;
    }

    public void BarDraw3DVertical() throws Exception{
        JFreeChart chart = null;

        // 그래프 생성
        chart = ChartFactory.createBarChart3D(
                m_strTitle,             // 제목
                m_strXtitle,   // X축 이름
                m_strYtitle,  // Y축 이름
                dataset,            // 데이터셋, 그래프 내용
                PlotOrientation.VERTICAL,         // 방향,"Y축"이 수직이냐"X축"이 수직이냐
                true,               // 범례표시, 설정에 따라 그래프 크기 변경될 수 있음.
                true,               // tooltip
                false               // URL 사용여부
                );

        // X축 그래프 이름위치 조정,
        CategoryPlot plot = chart.getCategoryPlot();
        CategoryAxis axis = plot.getDomainAxis();
        axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(0.39269908169872414));

        // 그래프 자료위에 아이템 이름 표시하기
        CategoryItemRenderer renderer = plot.getRenderer();
        renderer.setItemLabelsVisible(true);

        // 막대그래프 넓이 조정하기
        BarRenderer r = (BarRenderer)renderer;
        r.setMaxBarWidth(0.05);

        // 그래프 배경색 조정
        chart.setBackgroundPaint(Color.WHITE);

        // 그래프 제목 폰트설정
        TextTitle textTitle = chart.getTitle();
        textTitle.setFont(new Font("돋움",Font.BOLD,14) );

        // 그래프 파일로 저장하기
        ChartUtilities.saveChartAsJPEG(new File(m_strFilename), chart, imgWidth, imgHeight) ;

        chart = null;

    }

    public void BarDraw3DHorizontal() throws Exception{
        JFreeChart chart = null;

        // 그래프 생성
        chart = ChartFactory.createBarChart3D(
                m_strTitle,          // 제목
                m_strXtitle,   // X축 이름
                m_strYtitle,  // Y축 이름
                dataset,            // 데이터셋, 그래프 내용
                PlotOrientation.HORIZONTAL,         // 방향,"Y축"이 수직이냐"X축"이 수직이냐
                true,               // 범례표시, 설정에 따라 그래프 크기 변경될 수 있음.
                true,               // tooltip
                false               // URL 사용여부
                );

        // 그래프 배경색 조정
        chart.setBackgroundPaint(Color.WHITE);

        // 그래프 제목 폰트설정
        TextTitle textTitle = chart.getTitle();
        textTitle.setFont(new Font("돋움",Font.BOLD,14) );

        // 그래프 파일로 저장하기
        ChartUtilities.saveChartAsJPEG(new File(m_strFilename), 1.0f, chart, imgWidth, imgHeight) ;

        chart = null;

    }

    public void BarChart(String[] cConfig) throws Exception{
        JFreeChart chart = null;
        String m_strTitle = null;
        String m_strTitleX = null;
        String m_strTitleY = null;
        String m_strPlotType = null;
        String m_strChartType = null;
        // 그래프 생성

            chart = ChartFactory.createBarChart3D(
                    "JfreeChart - BarChart3D 테스트",               // 제목
                    "",   // X축 이름
                    "응답건수",    // Y축 이름
                    dataset,                                    // 데이터셋, 그래프 내용
                    PlotOrientation.VERTICAL,   // 방향(정보에 따라 4개방향중/세로,가로)
                    true,                   // 범례표시, 설정에 따라 그래프 크기 변경될 수 있음.
                    true,                   // tooltip
                    false                   // URL 사용여부
                    );

            // X축 그래프 이름위치 조정,
            CategoryPlot plot = chart.getCategoryPlot();
            CategoryAxis axis = plot.getDomainAxis();
            axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(0.39269908169872414));

            // 범례관련처리

                StandardLegend legend = (StandardLegend)chart.getLegend();
                legend.setTitle("반응코드");
                legend.setAnchor(178);
                legend.setOutlineStroke(new BasicStroke(0.0f));
                legend.setPreferredWidth(100.0D);
                legend.setBoundingBoxArcHeight(5);
                legend.setBoundingBoxArcWidth(5);

            // 그래프 자료위에 아이템 이름 표시하기
            CategoryItemRenderer renderer = plot.getRenderer();
            renderer.setItemLabelsVisible(true);
            renderer.setLabelGenerator(new LabelGeneratorCategory(null));

            // 막대그래프 넓이 조정하기
            BarRenderer3D r = (BarRenderer3D)renderer;
            r.setMaxBarWidth(0.1);

            // 그래프 배경색 조정
            chart.setBackgroundPaint(Color.WHITE);

            // 그래프 제목 폰트설정
            TextTitle textTitle = chart.getTitle();
            textTitle.setFont(new Font("굴림",Font.PLAIN,14) );

            // 그래프 파일로 저장하기
            ChartUtilities.saveChartAsJPEG(new File("barchart3d.jpg"), chart, imgWidth, imgHeight) ;


    }
}
