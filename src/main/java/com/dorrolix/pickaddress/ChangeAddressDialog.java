/*
 * Splits the packed AREAS table once into a province array and matching city arrays, then in
 * onCreate fills two NumberPickers with them, preselecting the pair given by setAddress. Turning
 * the province wheel refills the city wheel through showCities. Confirm passes the chosen names to
 * the listener, and either button closes the dialog. setAddress and the listener must be set
 * before the dialog is first shown, because onCreate reads the start pair only once.
 */
package com.dorrolix.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

/**
 * 省、市两个滚轮（名称不带“省”“市”），换省时市列表跟着换，确定后交给监听器
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	/** 省:市,市,... */
	private static final String[] AREAS = {
			"北京:北京", "天津:天津", "上海:上海", "重庆:重庆",
			"河北:石家庄,唐山,秦皇岛,邯郸,保定,廊坊",
			"山西:太原,大同,长治,晋中",
			"内蒙古:呼和浩特,包头,赤峰,鄂尔多斯",
			"辽宁:沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
			"吉林:长春,吉林,四平,延边",
			"黑龙江:哈尔滨,齐齐哈尔,牡丹江,佳木斯,大庆",
			"江苏:南京,无锡,徐州,常州,苏州,南通,扬州",
			"浙江:杭州,宁波,温州,嘉兴,绍兴,金华,台州",
			"安徽:合肥,芜湖,蚌埠,安庆",
			"福建:福州,厦门,泉州,漳州",
			"江西:南昌,九江,赣州",
			"山东:济南,青岛,淄博,烟台,潍坊,威海,临沂",
			"河南:郑州,开封,洛阳,新乡,南阳",
			"湖北:武汉,黄石,宜昌,襄阳,荆州",
			"湖南:长沙,株洲,湘潭,衡阳,岳阳,常德",
			"广东:广州,深圳,珠海,汕头,佛山,江门,湛江,惠州,东莞,中山",
			"广西:南宁,柳州,桂林,北海",
			"海南:海口,三亚",
			"四川:成都,自贡,绵阳,乐山,南充,宜宾",
			"贵州:贵阳,遵义,安顺",
			"云南:昆明,曲靖,玉溪,大理",
			"西藏:拉萨",
			"陕西:西安,宝鸡,咸阳,延安,汉中",
			"甘肃:兰州,天水,酒泉",
			"青海:西宁",
			"宁夏:银川",
			"新疆:乌鲁木齐,克拉玛依",
			"香港:香港", "澳门:澳门", "台湾:台北,高雄" };

	private final String[] provinces = new String[AREAS.length];
	private final String[][] cities = new String[AREAS.length][];
	private String strProvince;
	private String strCity;

	private NumberPicker npProvince;
	private NumberPicker npCity;
	private View btnSure;

	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.ShareDialog);
		// Each entry is split at the colon and then at commas, so a one-city entry gives a
		// one-element array, and cities[i] always belongs to provinces[i].
		for (int i = 0; i < AREAS.length; i++) {
			String[] parts = AREAS[i].split(":");
			provinces[i] = parts[0];
			cities[i] = parts[1].split(",");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_address);
		npProvince = (NumberPicker) findViewById(R.id.np_changeaddress_province);
		npCity = (NumberPicker) findViewById(R.id.np_changeaddress_city);
		btnSure = findViewById(R.id.btn_changeaddress_sure);
		btnSure.setOnClickListener(this);
		findViewById(R.id.btn_changeaddress_cancel).setOnClickListener(this);

		// indexOf returns -1 for a null or unknown name, so Math.max falls back to index 0;
		// without setAddress the first province and its first city are shown.
		int p = Math.max(0, indexOf(provinces, strProvince));
		npProvince.setMinValue(0);
		npProvince.setMaxValue(provinces.length - 1);
		npProvince.setDisplayedValues(provinces);
		npProvince.setValue(p);
		npProvince.setOnValueChangedListener(this);
		// This must come before the city value is set, because showCities resets the wheel to 0
		// and the saved city is only looked up inside that province's list.
		showCities(p);
		npCity.setValue(Math.max(0, indexOf(cities[p], strCity)));
	}

	private void showCities(int province) {
		// The previous province's names are dropped before the range changes, so the picker never
		// pairs its new range with an array of another length, e.g. going from 14 cities to 2.
		npCity.setDisplayedValues(null);
		npCity.setMinValue(0);
		npCity.setMaxValue(cities[province].length - 1);
		npCity.setDisplayedValues(cities[province]);
		npCity.setValue(0);
	}

	private static int indexOf(String[] items, String item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only the province wheel has this listener, so newVal is a province index, and the city
		// wheel goes back to that province's first city.
		showCities(newVal);
	}

	/** 初始选中的省和市 */
	public void setAddress(String province, String city) {
		strProvince = province;
		strCity = city;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	public interface OnAddressCListener {
		public void onClick(String province, String city);
	}

	@Override
	public void onClick(View v) {
		// Any other view, such as cancel, only dismisses; picker values are indices into the same
		// arrays that were displayed.
		if (v == btnSure && onAddressCListener != null) {
			int p = npProvince.getValue();
			onAddressCListener.onClick(provinces[p], cities[p][npCity.getValue()]);
		}
		dismiss();
	}
}
