/*
 * On creation, the screen shows the saved history list and starts a city lookup; the located city
 * fills its own row and stops the spinning location icon. Every text edit runs searchCities. Blank
 * input restores the history list; otherwise the normalised query goes to WeatherApi, and a reply
 * that still matches the input fills up to four result rows. Tapping the located-city row or a
 * result row reads the SearchCityEntity from that view's tag, returns it with result code 101 and
 * finishes. The lookup listener is added in initViews and removed, with the manager released, in
 * onDestroy.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.activity.BaseAppCompatActivity;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;

import java.util.List;

/**
 * 城市搜索界面：显示历史城市或搜索结果，选中城市后返回该城市
 */
public class LocationSearchActivity extends BaseAppCompatActivity implements TextWatcher,
        View.OnClickListener, WeatherApi.WeatherCallback<List<SearchCityEntity>>,CityLookupManager.CityLookupListener{

    /**
     * The four fixed result rows; showCities fills one row per entry, so entries beyond the fourth
     * are never shown.
     */
    static final int[] resultIds = new int[] {R.id.weather_search_result_01, R.id.
            weather_search_result_02, R.id.weather_search_result_03, R.id.weather_search_result_04};


    private Handler handler;
    private ImageView clearButton;
    private EditText searchEdit;
    private CityLookupManager cityManager;
    private TextView cityText;
    private LocationImageView locationImage;
    /**
     * Records whether the rows currently hold history entries (true) or search results (false);
     * set on every showCities call.
     */
    private boolean isHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        handler = new Handler(Looper.getMainLooper());
        getSupportActionBar().setTitle(R.string.main_weather);

        // Created before initViews, which registers this activity as its listener and starts the
        // lookup.
        cityManager = new CityLookupManager(this);
        initViews();
        showCities(loadHistoryCities(), true);
    }

    private void initViews(){
        clearButton = (ImageView) findViewById(R.id.weather_search_clear);
        searchEdit = (EditText) findViewById(R.id.weather_search_edit);
        locationImage = (LocationImageView) findViewById(R.id.weather_search_result_location);
        cityText = (TextView) findViewById(R.id.weather_search_result_city);

        // Spins until onCityLocated stops it.
        locationImage.startAnimation();
        cityText.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

        clearButton.setOnClickListener(this);
        cityManager.addListener(this);
        // The located city is handled in onCityLocated.
        cityManager.startLookup(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the manager is released.
        cityManager.removeListener(this);
        cityManager.release();
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.weather_location_search : break;
           case R.id.weather_search_clear :
               clearSearchText();
               break;
           // Both the located-city row and each result row carry their SearchCityEntity in the
           // tag. A null tag is ignored, e.g. when the located-city row is tapped before any city
           // was set.
           case R.id.weather_search_result_city :
           case R.id.weather_search_result_text :
               SearchCityEntity city = (SearchCityEntity) view.getTag();
               AppLogger.d("notifyweather", " city 为:" + city);
               if(null != city){
                   returnCity(city);
               }
               break;
       }
    }

    /**
     * Hands the chosen city back to the caller as a Serializable extra under the key
     * "SearchCityEntity", with result code 101, then closes the screen.
     */
    private void returnCity(SearchCityEntity city){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("SearchCityEntity",city);
        intent.putExtras(bundle);
        setResult(101,intent);
        finish();
    }

    /**
     * Setting empty text fires afterTextChanged, which then shows the history list again.
     */
    private void clearSearchText(){
        searchEdit.setText("");
    }

    /**
     * Row i is shown only when entities is non-null and i < size. For example, two entries show
     * rows one and two and hide rows three and four; a null list hides all four. History rows get
     * the history icon; search results get the location icon.
     */
    private void showCities(List<SearchCityEntity> entities, boolean isHistory){
        this.isHistory = isHistory;
        int iconRes = isHistory ? R.drawable.ic_city_history : R.drawable.main_weather_search_location_icon;
        for(int i = 0; i < resultIds.length; i++){
            int id = resultIds[i];
            if(entities != null && i < entities.size()){
                AppLogger.d("notifyweather", "isHistrory"+isHistory+"  entitties :" +entities.size());
                findViewById(id).setVisibility(View.VISIBLE);
                SearchCityEntity city = entities.get(i);

                TextView cityName = (TextView) findViewById(id).findViewById(R.id.weather_search_result_text);
                cityName.setText(formatCityName(city));
                // The tag lets onClick return this entity.
                cityName.setTag(city);
                cityName.setOnClickListener(this);

                ImageView icon = (ImageView)findViewById(id).findViewById(R.id.weather_search_result_icon);
                icon.setImageResource(iconRes);

            }else{
                AppLogger.d("notifyweather", "entities == 0");
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }



    /**
     * Reads the stored history under the key "share_key_weather_city_list"; a null result makes
     * showCities hide every row.
     */
    private List<SearchCityEntity> loadHistoryCities(){
        return AppPrefs.getInstance().getList("share_key_weather_city_list", SearchCityEntity.class);
    }

    /**
     * Builds "Name,Country(Area)", e.g. Paris, France and Ile-de-France give
     * "Paris,France(Ile-de-France)". If building the suffix throws, the bare name is returned. If
     * reading the name itself throws, an empty string is returned.
     */
    private String formatCityName(SearchCityEntity city){
        String name = "";
        try {
            AppLogger.d("notifyweather", "获取名称：" + city);
            name = city.getDisplayName();
            String sufLocalName = "," + city.Country.getDisplayName() +"(" + city.AdministrativeArea.getDisplayName() + ")";
           name +=  sufLocalName ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A search runs after every edit to the text.
        searchCities();
    }

    public void searchCities() {
        AppLogger.d("notifyweather", "请求服务器");
        // Normalised by trimming and then removing every space, e.g. " New York " becomes
        // "NewYork"; the reply check below applies the same normalisation.
        String s  = searchEdit.getText().toString().trim().replaceAll(" ","");
        if(TextUtils.isEmpty(s)){
            AppLogger.d("notifyweather", "输入框数据为null");
            showCities(loadHistoryCities(), true);
            return;
        }
        // The current locale string, e.g. "en_US", is sent as the language.
        String language = getResources().getConfiguration().locale.toString();
        final String query = s;
        WeatherApi.getInstance().searchCity(s,language, new WeatherApi.WeatherCallback<List<SearchCityEntity>>() {
            @Override
            public void onSuccess(List<SearchCityEntity> searchCityEntities) {
                // Replies for a query that no longer matches the input are dropped.
                String current = searchEdit.getText().toString().trim().replaceAll(" ","");
                if (query.equals(current)) {
                    // Forwards to the activity's own onSuccess, which shows the entries as search
                    // results.
                    LocationSearchActivity.this.onSuccess(searchCityEntities);
                }
            }
        },true);
    }

    @Override
    public void onSuccess(List<SearchCityEntity> searchCityEntities) {
        // Shows the entries with the location icon instead of the history icon.
        showCities(searchCityEntities, false);
    }

    @Override
    public void onCityLocated(SearchCityEntity cityEntity) {
        // The tag lets a tap on this row return the located city through onClick.
        cityText.setText(cityEntity.LocalizedName);
        cityText.setTag(cityEntity);
        locationImage.stopAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up/home closes the screen; the super call still runs afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
