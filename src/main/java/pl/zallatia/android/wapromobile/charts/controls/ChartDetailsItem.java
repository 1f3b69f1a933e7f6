/*
 * A plain data holder for one chart entry; Percent is a boxed Double, so it may stay null.
 */
package pl.zallatia.android.wapromobile.charts.controls;

/**
 * One bar or slice of a chart: its label, size (Count), colour (0 = chart's own) and percent.
 */
public class ChartDetailsItem
{
	public String Label;
	public int Count;
	public int Color;
	public Double Percent;
}
