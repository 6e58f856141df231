package com.ralbefen.common.xutil.chart;

import java.awt.Color;
import java.io.File;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

/**
 * <p>
 * Description:PieChart
 * </p>
 *

 */
public class PieChart  {

    private String m_strFilename = null;
    private String m_strTitle = null;

    DefaultPieDataset dataset = null;

    int imgWidth;
    int imgHeight;

    // 그래프 생성을 위한 전처리 작업
    public void init(DefaultPieDataset data,
            String t,
            int w, int h, String filename){
        dataset = data;
        m_strTitle = t;
        m_strFilename = filename;

        imgWidth = w;
        imgHeight = h;

    }


    public void PieDraw() throws Exception{
        JFreeChart chart = null;

        // 그래프 생성
        chart = ChartFactory.createPieChart(
                m_strTitle,             // 제목
                dataset,            // 데이터셋, 그래프 내용
                true,               // 범례표시, 설정에 따라 그래프 크기 변경될 수 있음.
                true,               // tooltip
                false               // URL 사용여부
                );

        // 그래프 배경색 조정
        chart.setBackgroundPaint(Color.WHITE);

        // 그래프 파일로 저장하기
        ChartUtilities.saveChartAsJPEG(new File(m_strFilename), 1.0f, chart, imgWidth, imgHeight);

    }

    public void PieDraw3D() throws Exception{
        JFreeChart chart = null;

        // 그래프 생성
        chart = ChartFactory.createPieChart3D(
                m_strTitle,              // 제목
                dataset,                            // 데이터셋, 그래프 내용
                true,                           // 범례표시, 설정에 따라 그래프 크기 변경될 수 있음.
                true,                               // tooltip
                false                              // URL 사용여부
                );
        // 그래프 배경색 조정
        chart.setBackgroundPaint(Color.WHITE);

        // 그래프 파일로 저장하기
        ChartUtilities.saveChartAsJPEG(new File(m_strFilename), 1.0f, chart, imgWidth, imgHeight) ;

    }

    public static void main(String[] args){
        try{
            DefaultPieDataset datasetpie = new DefaultPieDataset();
            datasetpie.setValue("one",            new Double(43.2D));
            datasetpie.setValue("two",            new Double(4.2D));
            datasetpie.setValue("three",           new Double(4.2D));

            PieChart pChart = new PieChart();
            pChart.init(datasetpie, "바이러스분포도", 400, 400, "d:/pie2.jpg");
            pChart.PieDraw3D();

        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
