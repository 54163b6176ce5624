/*
 * Enumerates a fixed set of verticals, each with a display label, a drawable resource for the
 * widget and a short string id. fromLabel turns a label back into a constant and falls back to BI,
 * and getList returns the constants as a fresh list the widget can build its choices from.
 */
package com.ixnovan.app.widget.constants;

import com.ixnovan.app.R;

import java.util.ArrayList;

public enum VerticalType{

	BI("BI", R.drawable.bi_widget_bi, "home"),
	TECH("Tech", R.drawable.bi_widget_tech, "sai"),
	ENTERPRISE("Enterprise", R.drawable.bi_widget_enterprise, "enterprise"),
	SCIENCE("Science", R.drawable.bi_widget_science, "science"),
	FINANCE("Finance", R.drawable.bi_widget_finance, "clusterstock"),
	MARKETS("Markets", R.drawable.bi_widget_markets, "moneygame"),
	YOUR_MONEY("Your Money", R.drawable.bi_widget_your_money, "yourmoney"),
	WEALTH_ADVISOR("Wealth Advisor", R.drawable.bi_widget_wealth_advisor, "wealthadvisor"),
	POLITICS("Politics", R.drawable.bi_widget_politics, "politics"),
	DEFENSE("Military & Defense", R.drawable.bi_widget_defense, "defense"),
	LAW_ORDER("Law & Order", R.drawable.bi_widget_law_n_order, "law"),
	STRATEGY("Strategy", R.drawable.bi_widget_strategy, "warroom"),
	CAREERS("Careers", R.drawable.bi_widget_careers, "careers"),
	ADVERTISING("Advertising", R.drawable.bi_widget_advertising, "advertising"),
	RETAIL("Retail", R.drawable.bi_widget_retail, "retail"),
	SMALL_BUSINESS("Small Business", R.drawable.bi_widget_small_business, "smallbusiness"),
	LIFE("Life", R.drawable.bi_widget_life, "thelife"),
	EDUCATION("Education", R.drawable.bi_widget_education, "education"),
	TRANSPORTATION("Transportation", R.drawable.bi_widget_transportation, "transportation"),
	ENTERTAINMENT("Entertainment", R.drawable.bi_widget_entertainment, "thewire"),
	SPORTS("Sports", R.drawable.bi_widget_sports, "sportspage");
	
	/**
	 * fromLabel matches on this label, so no two constants may share a label ignoring case; if
	 * they did, fromLabel would only ever find the one declared first.
	 */
	private String m_label;
	private int m_imageResourceID;
	private String m_id;
	
	/**
	 * The parameters run label, image, id, which is the order used in the constant declarations
	 * above.
	 */
	VerticalType(final String p_label, final int p_imgResourceID, final String p_id)
	{
		m_imageResourceID = p_imgResourceID;
		m_id = p_id;
		m_label = p_label;
	}
	
	public String id()
	{
		return m_id;
	}
	
	public int imageResourceID()
	{
		return m_imageResourceID;
	}
	
	public String label()
	{
		return m_label;
	}
	
	/**
	 * Scans the constants in declaration order and returns the first whose label equals p_value
	 * ignoring case. For example, "tech" gives TECH, but "Defense" gives BI because DEFENSE's
	 * label is "Military & Defense". A null or unknown value also gives BI, since equalsIgnoreCase
	 * returns false for null.
	 */
	public static VerticalType fromLabel(String p_value)
	{
		VerticalType[] types = VerticalType.values();
		for(VerticalType type : types)
		{
			if(type.label().equalsIgnoreCase(p_value))
			{
				return type;
			}
		}
		return VerticalType.BI;
	}
	
	/**
	 * Builds a new mutable list on every call, holding all 21 constants in declaration order, so a
	 * caller may reorder or trim it without affecting anyone else. A constant added to the enum
	 * appears here only if it is also added below.
	 */
	public static ArrayList<VerticalType> getList(){
		ArrayList<VerticalType> verticals = new ArrayList<VerticalType>();
		verticals.add(BI);
		verticals.add(TECH);
		verticals.add(ENTERPRISE);
		verticals.add(SCIENCE);
		verticals.add(FINANCE);
		verticals.add(MARKETS);
		verticals.add(YOUR_MONEY);
		verticals.add(WEALTH_ADVISOR);
		verticals.add(POLITICS);
		verticals.add(DEFENSE);
		verticals.add(LAW_ORDER);
		verticals.add(STRATEGY);
		verticals.add(CAREERS);
		verticals.add(ADVERTISING);
		verticals.add(RETAIL);
		verticals.add(SMALL_BUSINESS);
		verticals.add(LIFE);
		verticals.add(EDUCATION);
		verticals.add(TRANSPORTATION);
		verticals.add(ENTERTAINMENT);
		verticals.add(SPORTS);
		return verticals;
	}
}
