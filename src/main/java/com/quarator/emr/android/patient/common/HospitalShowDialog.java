/*
 * A picker dialog for choosing a hospital, either by drilling down from province to city to
 * hospital or by typing a search. It returns the chosen name to a TextView, a callback, or both.
 * One list, mDataList, backs the adapter at every level, and the adapter's cursor type records
 * which level is shown. backBtn's tag (1 for province, 2 for city, 3 for hospital) and its text
 * (the current province or city) hold the navigation scope. Each edit runs onTextChanged, which
 * searches within that scope, and clearing the text reloads the current level. Picking a hospital,
 * or submitting unmatched text, ends in selectAndReturn.
 */
package com.quarator.emr.android.patient.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.CityEntity;
import com.quarator.emr.android.common.dao.entity.HospitalEntity;
import com.quarator.emr.android.common.dao.entity.ProvinceEntity;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.patient.adapter.HospitalAdapter;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.List;

public class HospitalShowDialog extends Dialog implements TextWatcher,View.OnClickListener {

	/** 确定按钮**/
	private ImageView submitBtn;
	/** 删除按钮**/
	private Button deleteBtn;
	/** 头标题栏**/
	private TextView titleTxt;
	/** 返回按钮**/
	private NavigateLeftButton backBtn;
	/** Search Text 输入**/
	private EditText searchEdit;
	/**
	 * Used for SystemDataManager lookups and for building the adapter.
	 */
	Context context;
	/** 列表**/
	private ListView listView;
	/**列表适配器**/
	private HospitalAdapter hospitalAdapter =null;
	/** 列表目标数据List**/
	private List<String> mDataList=new ArrayList<String>();
	/** 点选存入的目标控件**/
	private TextView eventView;
	/** 提供回调值key value**/
	private DialogEventValueCallBack mcallBack;

	/** 构造方法**/
	public HospitalShowDialog(Context con) {
		super(con,R.style.common_base_dialog_style);
		context=con;
	}
	/** 构造方法**/
	public HospitalShowDialog(Context con,TextView eventv) {
		super(con,R.style.common_base_dialog_style);
		context=con;
		eventView=eventv;
	}
	/** 构造方法**/
	public HospitalShowDialog(Context con,DialogEventValueCallBack callBack) {
		super(con,R.style.common_base_dialog_style);
		context=con;
		mcallBack=callBack;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.hospital_dialog);
		
		 titleTxt=(TextView)findViewById(R.id.hospital_dialog_title);
		 titleTxt.setText("选择医院");
		 
		 backBtn=(NavigateLeftButton)findViewById(R.id.hospital_dialog_back_btn);
		 backBtn.setImageResource(R.drawable.hospital_dialog_widget_back_logo);
		 backBtn.setOnClickListener(this);
		
		 
		 searchEdit=(EditText)findViewById(R.id.hospital_dialog_search_edit);
		 if(eventView!=null){
			 searchEdit.setText(eventView.getText());
		 }
		 // Each constructor sets at most one of eventView and mcallBack, so only one of these
		 // prefills applies.
		 if(mcallBack!=null){
			 searchEdit.setText(mcallBack.getOriginalValue());
		 }
		 submitBtn=(ImageView)findViewById(R.id.hospital_dialog_submit_btn);
		 submitBtn.setOnClickListener(this);
		 
		 // The adapter must exist before any list method runs, because each of them calls
		 // notifyDataSetChanged.
		 hospitalAdapter = new HospitalAdapter(context, mDataList);
		 
		 // The listener is added after the prefill setText calls, so the initial text does not
		 // trigger onTextChanged.
		 searchEdit.addTextChangedListener(this);
		 deleteBtn=(Button)findViewById(R.id.hospital_dialog_delete_btn);
		 deleteBtn.setOnClickListener(this);
		 
		 deleteBtn.setVisibility(View.GONE);
		 listView = (ListView) findViewById(R.id.hospital_dialog_listview);
		 listView.setAdapter(hospitalAdapter);
		 listView.setOnItemClickListener(mListItemListener);
		 
		 // Starts at province level with no name. The back button is hidden, and the hint reads
		 // the generic "搜索医院".
		 setBackBtnShowState(1,null);
		 
		 // Empty prefill shows the province list. Otherwise the prefilled name is searched across
		 // all provinces, for example a previously chosen hospital.
		 if(searchEdit.getText().length()==0){
			 deleteBtn.setVisibility(View.INVISIBLE);
			 listProvince();
		 }else{
			 deleteBtn.setVisibility(View.VISIBLE);
			 listHospitalByCity("","",searchEdit.getText().toString());
		 }
		}
	
	/**
	 * 列出所有的省份
	 */
	private void listProvince(){
		List<ProvinceEntity> result = SystemDataManager.getInstance(context).GetAllProvinceList();
		mDataList.clear();
		for (int i = 0; i < result.size(); i++) {
			mDataList.add(result.get(i).getName());
		}
		// Province level has no name, so the back button is hidden.
		setBackBtnShowState(1, null);
		hospitalAdapter.setCurrentCursorType(HospitalAdapter.CURSOR_TYPE_PROVINCE);
		hospitalAdapter.notifyDataSetChanged();
		ScrollToTop();
		setSubmitBtnShowState(false);
	}
	
	/**
	 * 列出指定省下的所有城市
	 */
	private void listCityByProvince(String provinceName){
		List<CityEntity> result = SystemDataManager.getInstance(context).GetCityListByProvinceName(provinceName);
		mDataList.clear();
		for (int i = 0; i < result.size(); i++) {
			mDataList.add(result.get(i).getName());
		}
		// The province name becomes the back button's text and the scope for later searches. Back
		// from here returns to the province list.
		setBackBtnShowState(2, provinceName);
		hospitalAdapter.setCurrentCursorType(HospitalAdapter.CURSOR_TYPE_CITY);
		hospitalAdapter.notifyDataSetChanged();
		ScrollToTop();
		setSubmitBtnShowState(false);
	}
	
	/**
	 * 列出指定市下的所有医院
	 */
	private void listHospitalByCity(String cityName,String provinceName,String key){
		// Empty strings are passed for the scopes not in use. Callers use ("", "", key) for a
		// global search and (city, "", "") to browse a city.
		List<HospitalEntity> result = SystemDataManager.getInstance(context).SearchHospitalList(cityName,provinceName,key);
		mDataList.clear();
		for (int i = 0; i < result.size(); i++) {
			mDataList.add(result.get(i).getName());
		}
		hospitalAdapter.setCurrentCursorType(HospitalAdapter.CURSOR_TYPE_HOSPITAL);
		hospitalAdapter.notifyDataSetChanged();
		ScrollToTop();
		// Submit appears only when the text matched nothing, so a hospital not in the data can
		// still be entered as free text.
		if(mDataList.size()==0&&searchEdit.getText().toString().length()>0){
			setSubmitBtnShowState(true);
		}else{
			setSubmitBtnShowState(false);
		}
		// The state becomes 3 when a city is given. It also becomes 3 when a search with no
		// province finds exactly one hospital, which makes that hospital's city the scope. In
		// every other case the state is left as it was, so a province search stays at 2.
		if(cityName!=null&&cityName.length()>0){
			setBackBtnShowState(3, cityName);
		}else if((provinceName==null||provinceName.length()==0)&&result.size()==1){
			setBackBtnShowState(3, result.get(0).getCity().getName());
		}
	}
	
	/**
	 * 回到顶部
	 */
	private void ScrollToTop() {
		hospitalAdapter.notifyDataSetChanged();
		// Posting defers setSelection until the list has handled the data change.
		listView.post(new Runnable() {
            public void run() {
            	listView.setSelection(0);
            }
        });
	}
	
	/**
	 * 获取返回按钮的跳转状态 (1 省份, 2 城市, 3 医院)
	 */
	private int getBackBtnShowState() {
		// The tag is the Integer stored by setBackBtnShowState. It reads 0 before any state has
		// been set.
		if(backBtn.getTag()!=null){
			return (Integer) backBtn.getTag();
		}else{
			return 0;
		}
	}
	
	/**
	 * 获取返回按钮的名称
	 */
	private String getBackBtnShowText(){
		return backBtn.getText().toString();
	}

	/**
	 * 设置返回按钮的显示状态与名称
	 */
	private void setBackBtnShowState(int stateCode,String showName) {
		backBtn.setTag(stateCode);
		// A null name leaves the label empty, which hides the button below.
		backBtn.setText(showName);

		if (backBtn.getText().length() == 0) {
			backBtn.setVisibility(View.INVISIBLE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
		}
		// The hint embeds the current province or city name, so typing searches within that scope.
		setSearchEditHint(backBtn.getText().toString());
	}
	
	private void setSearchEditHint(String hintName){
		if(TextUtils.isEmpty(hintName)){
			searchEdit.setHint("搜索医院");
		}else{
			searchEdit.setHint("搜索"+hintName+"的医院");
		}
	}

	
	/**
	 * 便于添加控件是否显示
	 */
	public void setSubmitBtnShowState(Boolean canShow) {
		if (!canShow) {
			submitBtn.setVisibility(View.INVISIBLE);
		} else {
			submitBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * The text is written before dismiss and the callback runs after it. If both targets are set,
	 * both receive the name.
	 */
	private void selectAndReturn(String name) {
		if (eventView != null)
			eventView.setText(name);
		dismiss();
		if (mcallBack != null) {
			mcallBack.getEventCallBackValue(name);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// There is no break, so control falls through to clear the search box. If that changes the
		// text, onTextChanged reloads the level backClick just set.
		case R.id.hospital_dialog_back_btn:
			backClick();
			// 返回后继续清空搜索框
			
		case R.id.hospital_dialog_delete_btn:
			searchEdit.setText("");
			break;
			
		case R.id.hospital_dialog_submit_btn:
			selectAndReturn(searchEdit.getText().toString());
			break;
		}
	}
	
	/**
	 * Steps up one level based on state. From 2 it goes to the province list. From 3 it looks up
	 * the displayed city to find its province, and passes "" when the city is unknown. States 0
	 * and 1 do nothing.
	 */
	private void backClick() {
		String selectedName = getBackBtnShowText();
		String provinceName="";
		CityEntity tempCityEntity=null;
		switch (getBackBtnShowState()) {
		case 2:
			listProvince();
			break;
		case 3:
			tempCityEntity=SystemDataManager.getInstance(context).GetCityEntityByName(selectedName);
			if(tempCityEntity!=null)
				provinceName=tempCityEntity.getProvince().getName();
			listCityByProvince(provinceName);
			break;
		}
	}

	
	/**
	 * position indexes mDataList directly, because the adapter shows that same list.
	 */
	AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			String selected;
			switch (hospitalAdapter.getCurrentCursorType()) {
			case HospitalAdapter.CURSOR_TYPE_PROVINCE:
				selected = mDataList.get(position);
				listCityByProvince(selected);
				break;
				
			case HospitalAdapter.CURSOR_TYPE_CITY:
				selected = mDataList.get(position);
				// Lists every hospital in the chosen city, and listHospitalByCity sets state 3
				// with the city's name.
				listHospitalByCity(selected,"","");
				break;
				
			case HospitalAdapter.CURSOR_TYPE_HOSPITAL:
				String selectedHospital = mDataList.get(position);
				selectAndReturn(selectedHospital);
				break;
			}
		}
	};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit. Empty text re-browses the current level, and non-empty text searches
		// within it. For example, at state 2 for province "X", typing "人" calls
		// listHospitalByCity("", "X", "人").
		deleteBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

		String selectedName = getBackBtnShowText();
		if (s.length()== 0) {
			switch (getBackBtnShowState()) {
			case 1:
				listProvince();
				break;
			case 2:
				listCityByProvince(selectedName);
				break;
			case 3:
				listHospitalByCity(selectedName,"","");
				break;
			}
		}else{
			switch (getBackBtnShowState()) {
			case 1:
				listHospitalByCity("","",s.toString());
				break;
			case 2:
				listHospitalByCity("",selectedName,s.toString());
				break;
			case 3:
				listHospitalByCity(selectedName,"",s.toString());
				break;
			}
		}
	}
	
	@Override
    public void show()
    {
        // Set on every show, so a tap outside the dialog always closes it.
        setCanceledOnTouchOutside(true);
        super.show();

    }
}
