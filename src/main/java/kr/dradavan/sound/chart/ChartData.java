/*
 * Plain holder for the chart title, the two axis captions and the per-point x labels that
 * ChartView draws.
 */
package kr.dradavan.sound.chart;

class ChartData {
	
	String title;
	String xLabel;
	String yLabel;
	String[] labels;
	
}
