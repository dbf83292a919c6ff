/*
 * Shows a searchable list of country names and returns the chosen CountryDetails to the calling
 * activity. Country data comes from Utils.getCountryDetails and is copied into a matching list of
 * names that backs an ArrayAdapter. The search view's text is passed to the adapter's built-in
 * filter. A tap maps the shown name back to its CountryDetails and finishes with RESULT_OK and the
 * "selected_country" extra.
 */
package com.quavodor.chat.modules.account.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.account.model.data.CountryDetails;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class PickCountryActivity extends BaseActivity {

    /**
     * Names are in the same order as countryDetailsList; this list is the adapter's data, so it
     * must be filled before initializeUi runs.
     */
    private List<String> countryNames = new ArrayList<>();
    private ListView countriesListView;
    private MaterialSearchView searchView;
    private List<CountryDetails> countryDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        searchView =  findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        countriesListView = (ListView) findViewById(R.id.countriesListView);
        // Order matters: the names must exist before the adapter is built, and searchView must be
        // found before setupToolbar attaches the menu item to it.
        initCountryNameArray();
        initializeUi();
        setupToolbar();
        Utils.hideKeyboardOnLoadingScreen(this);
    }

    private void initCountryNameArray()
    {
        countryDetailsList = Utils.getCountryDetails(this);
        for(CountryDetails countryDetails : countryDetailsList)
        {
            countryNames.add(countryDetails.getCountryName());
        }
    }

    private void initializeUi()
    {
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countryNames);
        countriesListView.setAdapter(countryAdapter);
        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a filter is active, the position refers to the filtered list, not
                // countryDetailsList, so the item is matched by name rather than by index.
                String name = (String) parent.getItemAtPosition(position);
                for(CountryDetails cd :  countryDetailsList)
                {
                    if(cd.getCountryName().equals(name))
                    {
                        Intent returnIntent = new Intent();
                        // CountryDetails goes into the intent as an extra, so the caller reads it
                        // back under the "selected_country" key.
                        returnIntent.putExtra("selected_country",cd);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                }
            }
        });
        countriesListView.setTextFilterEnabled(true);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.countryListToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.menu_pick_isd);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // Linking the toolbar's search menu item lets tapping it open the MaterialSearchView.
        searchView.setMenuItem(item);
        searchView.setHint("Search by country name");
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applyTextSearch(query);
                Utils.hideKeyboardOnLeavingScreen(PickCountryActivity.this,searchView.getWindowToken());
                // Returning true marks the submit as handled, after the filter is applied and the
                // keyboard is hidden.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applyTextSearch(newText);
                // Returning false leaves any further handling of text changes to the view; the
                // list is already filtered as each character is typed.
                return false;
            }
        });
    }

    private void applyTextSearch(String text)
    {
        // The adapter is fetched from the list view because initializeUi keeps it in a local
        // variable; the filter runs asynchronously and refreshes the list when done.
        ArrayAdapter adapter = (ArrayAdapter) countriesListView.getAdapter();
        adapter.getFilter().filter(text);
    }
}
