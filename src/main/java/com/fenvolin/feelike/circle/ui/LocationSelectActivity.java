/*
 * Lets the user pick a place from a list and posts the choice as a LocationSelectEvent on RxBus
 * before closing. A search is always triggered by message 1 on mHandler: edits in the input post
 * it after an 800 ms pause, onStart posts it after 500 ms, and initData posts it at once when the
 * city is known. With text, message 1 runs a city-limited suggestion search. With empty input, it
 * reverse-geocodes the current location into a city entry plus nearby places, or falls back to a
 * suggestion search on the city name. All paths share searchOption, and whichever result arrives
 * first creates mPoiItemAdapter, which later results refill. initView must run before initData and
 * onStart, because both use mHandler and searchOption, which initView creates.
 */
package com.fenvolin.feelike.circle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.mimeren.basemodule.RxBus;
import com.mimeren.basemodule.ui.BaseActivity;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.circle.viewbinder.PoiItemAdapter;
import com.fenvolin.feelike.constant.LocationSelectEvent;
import com.fenvolin.feelike.manager.LocationManager;
import com.fenvolin.feelike.utils.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectActivity extends BaseActivity implements PoiItemAdapter.MyOnItemClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText edtInput;
    private RecyclerView mRecyclerView;
    private PoiItemAdapter mPoiItemAdapter;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Shared query state. initData sets the city, the handler sets keyword and citylimit, and the
     * empty-input path reads the city back through mCity.
     */
    private SuggestionSearchOption searchOption;
    /**
     * Main-looper handler where message 1 means "search for the current input". Removing pending
     * copies before posting collapses bursts into one search.
     */
    private Handler mHandler;
    /**
     * True once a search for empty input has been queued. Further empty edits then queue nothing
     * until non-empty text clears it again.
     */
    private boolean haveReset = false;
    private static final int sDefaultRGCRadius = 500;
    private PoiSearch mPoiSearch;
    private TextView tvNoLocation;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_location;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        tvNoLocation = findViewById(R.id.tvNoLocation);
        init();
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null or empty suggestion list leaves the adapter untouched, so the previous
                // results stay on screen.
                if(res.getAllSuggestions() != null && res.getAllSuggestions().size() > 0){
                    // The adapter is made by whichever callback delivers results first, this one
                    // or the reverse-geocode one in reverseCode. Later results only swap its data.
                    if(mPoiItemAdapter == null){
                        mPoiItemAdapter = new PoiItemAdapter(res.getAllSuggestions());
                        mRecyclerView.setAdapter(mPoiItemAdapter);
                        mPoiItemAdapter.setOnItemClickListener(LocationSelectActivity.this);
                    }else {
                        mPoiItemAdapter.updateData(res.getAllSuggestions());
                    }
                }
            }
        });
        searchOption = new SuggestionSearchOption();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("选择位置");
        tvNoLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "no location" choice sends false with three empty strings and closes without
                // selecting an item.
                RxBus.getInstance().send(new LocationSelectEvent(false, "", "", ""));
                LocationSelectActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        // A cached location supplies the city at once. Otherwise a location is requested and the
        // search is queued when it arrives. A null result leaves the city unset, and only
        // onStart's queued search will run.
        if (LocationManager.getInstance().getCurrentLocation() != null){
            searchOption.city(NormalUtil.getShowCity(LocationManager.getInstance().getCurrentLocation().getProvince(),
                    LocationManager.getInstance().getCurrentLocation().getCity()));
            // Dropping any pending message first keeps a single search queued, even if a typing
            // delay was already waiting.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }else {
            LocationManager.getInstance().getLocation(this, new LocationManager.GetLocationResult() {
                @Override
                public void onLocationGet(BDLocation bdLocation) {
                    if(bdLocation != null){
                        searchOption.city(NormalUtil.getShowCity(bdLocation.getProvince(), bdLocation.getCity()));
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void hideDialog() {

    }

    @Override
    public void showDialog() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing queued messages stops a delayed search from reaching mSuggestionSearch after it
        // is destroyed below.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
    }

    private void init() {
        initRecyclerView();
        // 接收输入的搜索关键字
        edtInput = findViewById(R.id.edt_input);
        mHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if(msg.what == 1){
                    // Typed text becomes the keyword, and citylimit keeps results inside the city
                    // set in initData.
                    if(edtInput.getText().length() > 0){
                        searchOption.keyword(edtInput.getText().toString());
                        searchOption.citylimit(true);
                        mSuggestionSearch.requestSuggestion(searchOption);
                    }else{
                        // With no text, the keyword is set to the city name. If reverseCode later
                        // finds no nearby places, its fallback suggestion search then looks up the
                        // city itself.
                        searchOption.keyword(searchOption.mCity);
                        searchOption.citylimit(true);
                        reverseCode();
                    }
                }
            }
        };
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is a debounce. Typing "abc" quickly removes and reposts the message on each
                // key, so one search runs 800 ms after the last key.
                if(editable.length() > 0){
                    haveReset = false;
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 800);
                }else{
                    // Only the first change to empty queues a search for nearby places. Repeated
                    // empty callbacks skip it, which avoids running the reverse geocode again.
                    if(!haveReset){
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, 800);
                    }
                    haveReset = true;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Queues a search 500 ms after each start, so coming back to the screen refreshes the
        // list. A message already queued by initData is not removed here, so both may run.
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.poi_list);
        // Without the list view, no layout manager is set.
        if (mRecyclerView == null) {
            return;
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(LocationSelectActivity.this);
        // 设置布局管理器
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * The adapter calls this with the tapped entry. Its key is the place name, or the city name
     * for the first entry built in reverseCode.
     */
    @Override
    public void onItemClick(int position, SuggestionResult.SuggestionInfo poiInfo) {
        // Items without an address are ignored. The province always comes from the cached
        // location, not from the item, and is empty while no location is cached.
        if(poiInfo != null && poiInfo.getAddress() != null){
            RxBus.getInstance().send(new LocationSelectEvent(true,
                    LocationManager.getInstance().getCurrentLocation() == null ? ""
                            : LocationManager.getInstance().getCurrentLocation().getProvince(),
                    poiInfo.getCity(), poiInfo.getKey()));
            finish();
        }
    }

    private void reverseCode(){
        // Without a current location there is nothing to look up yet. The fix's callback in
        // initData posts the search again.
        if (LocationManager.getInstance().getCurrentLocation() == null) {
            return;
        }
        LatLng showPoint = new LatLng(LocationManager.getInstance().getCurrentLocation().getLatitude(),
                LocationManager.getInstance().getCurrentLocation().getLongitude());
        // A new GeoCoder is made on each call. The result arrives asynchronously in the listener
        // below, after reverseGeoCode is issued.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The list always starts with an entry for the city itself. For province "P" and
                // city "C", that entry has address "P-C", with both city and key "C". One entry
                // per nearby place follows, keyed by its name.
                List<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<>();
                SuggestionResult.SuggestionInfo suggestionInfo = new SuggestionResult.SuggestionInfo();
                suggestionInfo.setAddress(LocationManager.getInstance().getCurrentLocation().getProvince() +
                        "-" +searchOption.mCity);
                suggestionInfo.setCity(searchOption.mCity);
                suggestionInfo.setKey(searchOption.mCity);
                suggestionInfos.add(suggestionInfo);
                List<PoiInfo> poiInfos = result.getPoiList();
                // With no nearby places, the list built so far is not shown. A suggestion search
                // runs instead, using the city keyword the handler set before calling reverseCode.
                if(poiInfos != null && !poiInfos.isEmpty()){
                    for (PoiInfo poiInfo : poiInfos) {
                        SuggestionResult.SuggestionInfo info1 = new SuggestionResult.SuggestionInfo();
                        info1.setAddress(poiInfo.getAddress());
                        info1.setCity(poiInfo.getCity());
                        info1.setKey(poiInfo.name);
                        suggestionInfos.add(info1);
                    }
                    if (mPoiItemAdapter == null) {
                        mPoiItemAdapter = new PoiItemAdapter(suggestionInfos);
                        mRecyclerView.setAdapter(mPoiItemAdapter);
                        mPoiItemAdapter.setOnItemClickListener(LocationSelectActivity.this);
                    } else {
                        mPoiItemAdapter.updateData(suggestionInfos);
                    }
                }else {
                    mSuggestionSearch.requestSuggestion(searchOption);
                }
            }
        });
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        // The lookup uses only the cached coordinates read above. No radius or page options are
        // set here.
        reverseGeoCodeOption.location(showPoint);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }
}
