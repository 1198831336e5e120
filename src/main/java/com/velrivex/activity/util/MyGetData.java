/*
 * Supplies fixed in-memory data: placeholder Commodity, Problem and Commissioner objects built
 * with their no-argument constructors, and Chinese option labels for job, insurance type and
 * insurer filters. Each call builds a new list, so a caller may change what it gets without
 * affecting later calls.
 */
package com.velrivex.activity.util;

import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.info.Commodity;
import com.velrivex.activity.info.Problem;

import java.util.ArrayList;
import java.util.List;

public class MyGetData {

	public static List<Commodity> getCommodityData() {
		List<Commodity> listData = new ArrayList<Commodity>();
		
		// Two default-built items, so a list bound to this shows two rows holding whatever the
		// constructor sets.
		Commodity acd1 = new Commodity();
		listData.add(acd1);
		Commodity acd2 = new Commodity();
		listData.add(acd2);
		
		return listData;
	}

	public static List<Problem> getProblem() {
		List<Problem> listData = new ArrayList<Problem>();

		// Twenty identical default objects, enough to fill a scrolling list.
		for (int i = 0; i < 20; i++) {
			Problem problem = new Problem();
			listData.add(problem);
		}
		return listData;
	}

	public static List<Commissioner> getCommissionerData() {
		List<Commissioner> listData = new ArrayList<Commissioner>();

		for (int i = 0; i < 20; i++) {
			Commissioner commissioner = new Commissioner();
			listData.add(commissioner);
		}
		return listData;
	}
	
	public static List<String> getJobCategory() {
		List<String> listData = new ArrayList<String>();
		// Each option list puts a 不限 entry first, ahead of the specific choices, so position 0 is
		// the unrestricted option.
		listData.add("不限职业");
		listData.add("育婴专员");
		listData.add("保险专员");
		listData.add("早教保险");
		listData.add("保健保险");
		return listData;
	}

	public static List<String> getInsuranceCoverage() {
		List<String> listData = new ArrayList<String>();
		listData.add("不限险种");
		listData.add("企业保险");
		listData.add("理财保险");
		listData.add("健康保险");
		listData.add("人寿保险");
		listData.add("意外保险");
		return listData;
	}

	public static List<String> getInsuranceCompany() {
		List<String> listData = new ArrayList<String>();
		listData.add("不限公司");
		listData.add("中荷人寿");
		listData.add("中国平安");
		listData.add("中国人寿");
		listData.add("中国太平");
		listData.add("新华保险");
		return listData;
	}

}
