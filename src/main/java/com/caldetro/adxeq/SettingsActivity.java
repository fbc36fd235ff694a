/*
 * Lets the user pick a country, district and city from cascading spinners, saving each pick
 * through SettingsManager, then lists ad-type options. onStart starts a DownloadAsync for
 * countries, and onPostExecute parses the JSON by feed type and calls the matching Load method.
 * Each spinner's listener saves the choice and downloads the next level, ending with the ad menu
 * once a city is chosen. The downloaded lists, the onStart flag and the single progress dialog are
 * shared by the tasks and listeners.
 */
package com.caldetro.adxeq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.caldetro.adxeq.Entity.AdMenuOptions;
import com.caldetro.adxeq.Entity.City;
import com.caldetro.adxeq.Entity.Country;
import com.caldetro.adxeq.Entity.District;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.SettingsRowBuilder;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SettingsActivity extends ActionBarActivity {
	/**
	 * Feed-type tags passed as the second DownloadAsync parameter, where onPostExecute compares
	 * them to pick the list to parse.
	 */
	private static final String DISTRICT = "district";
	private static final String CITY = "city";
	private static final String COUNTRY = "country";
	private static final String AD_MENU = "admenu";
	private NetworkManager netMan = null;
	/**
	 * Created once in onStart and re-shown by DialogShow for each later download; it stays null
	 * without a connection, so DialogShow and DialogDismiss then do nothing.
	 */
	private ProgressDialog myDialog = null;
	/**
	 * The listeners read these lists at the spinner position, so each spinner's names must follow
	 * the list order, including the entry prepended at index 0.
	 */
	private List<Country> lsCountry;
	private List<City> lsCity;
	private List<District> lsDistrict;
	private List<AdMenuOptions> lsAdMenu;
	private Spinner spCountry;
	private Spinner spDistrict;
	private Spinner spCity;
	public boolean onStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		netMan = new NetworkManager(this);
		Misc.forceRefresh = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The country and district listeners reset the saved child ID (district or city) to 0
			// only while onStart is false. It stays true until the city list, the last of the
			// chain, reports its saved selection, so opening the screen keeps the saved choices.
			onStart = true;
			// Without a connection no dialog is created and no download starts; only the alert
			// appears.
			if (netMan.HasConnection()) {
				myDialog = ProgressDialog.show(this, "", getString(R.string.loading)
						+ "...", true);
				// Element 0 is the URL to fetch, and element 1 is the feed type that picks the
				// parser.
				new DownloadAsync()
						.execute(new String[] { new URLBuilder(this).GetCountryURL(),
								COUNTRY });
			} else {
				showErrorPage();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Selects the saved country by matching its code case-insensitively (a saved "us" matches Code
	 * "US") and finding that name in the adapter. No other code requests districts, so the chain
	 * relies on the spinner reporting its selection to the listener attached last.
	 */
	public void LoadCountries(List<String> Countries) {
		SettingsManager sm = new SettingsManager(getApplicationContext());
		String cCode = sm.GetCountryCode();
		String name = "";
		for (Country c : lsCountry) {
			if (c.Code.equalsIgnoreCase(cCode)) {
				name = c.Name;
			}
		}
		spCountry = (Spinner) findViewById(R.id.spCountry);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCountry.setAdapter(adapter);
		int spinnerPosition = adapter.getPosition(name);
		spCountry.setSelection(spinnerPosition);
		spCountry.setOnItemSelectedListener(new OnCountryClickListener());
	}

	/**
	 * A saved ID below 0 falls back to 0, the prepended all-districts entry, so a saved -1 selects
	 * position 0. A saved ID missing from the list leaves name empty, so the adapter finds no
	 * matching item.
	 */
	public void LoadDistricts(List<String> Districts) {
		int pos = 0;
		SettingsManager sm = new SettingsManager(getApplicationContext());
		int dID = sm.GetDistrictID();
		if (dID > -1) {
			pos = dID;
		}
		String name = "";
		for (District d : lsDistrict) {
			if (d.DistrictID == pos) {
				name = d.Name;
			}
		}
		spDistrict = (Spinner) findViewById(R.id.spDistrict);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Districts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDistrict.setAdapter(adapter);
		int spinnerPosition = adapter.getPosition(name);
		spDistrict.setSelection(spinnerPosition);
		spDistrict.setOnItemSelectedListener(new OnDistrictClickListener());
	}

	/**
	 * Uses the same lookup as LoadDistricts, with 0 meaning the prepended all-cities entry.
	 */
	public void LoadCities(List<String> Cities) {
		int pos = 0;
		SettingsManager sm = new SettingsManager(getApplicationContext());
		int cID = sm.GetCityID();
		if (cID > -1) {
			pos = cID;
		}
		String name = "";
		for (City c : lsCity) {
			if (c.CityID == pos) {
				name = c.Name;
			}
		}
		spCity = (Spinner) findViewById(R.id.spCity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Cities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(adapter);
		int spinnerPosition = adapter.getPosition(name);
		spCity.setSelection(spinnerPosition);
		spCity.setOnItemSelectedListener(new OnCityClickListener());
	}

	public void LoadAdMenu(List<AdMenuOptions> lsAdMenu) {
		SettingsRowBuilder dataAdapter = new SettingsRowBuilder(this, R.layout.row_settings,
				lsAdMenu);
		ListView listView = (ListView) findViewById(R.id.lvAdMenu);
		listView.setAdapter(dataAdapter);
	}

	/**
	 * One task per request: feedType is written in doInBackground and read in onPostExecute to
	 * route the result.
	 */
	private class DownloadAsync extends AsyncTask<String, Void, String> {
		String feedType;

		protected String doInBackground(String... params) {
			String s = "";
			try {
				feedType = params[1];
				ServiceHandler sh = new ServiceHandler();
				s = sh.makeServiceCall(params[0], 1);
			} catch (Exception ex) {
				DialogDismiss();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			try {
				if (jsonStr != null) {
					if (feedType.equals(COUNTRY)) {
						lsCountry = new Gson().fromJson(jsonStr,
								new TypeToken<List<Country>>() {
								}.getType());
						if (lsCountry != null) {
							LoadCountries(Misc.GetCountries(lsCountry));
						} else {
							// A failed download returns the empty string, which parses to null.
							showErrorPage();
						}
					} else if (feedType.equals(DISTRICT)) {
						lsDistrict = new Gson().fromJson(jsonStr,
								new TypeToken<List<District>>() {
								}.getType());
						if (lsDistrict != null) {
							District d = new District();
							d.DistrictID = 0;
							d.Name = getString(R.string.allDistricts);
							// Inserting ID 0 at index 0 shifts the downloaded districts down by
							// one, so spinner position still equals list index and a saved ID 0
							// selects this entry.
							lsDistrict.add(0, d);
							LoadDistricts(Misc.GetDistricts(lsDistrict));
						} else {
							showErrorPage();
						}
					} else if (feedType.equals(CITY)) {
						// There is no null check here: a failed city download makes add throw, and
						// the catch below shows the connection alert.
						lsCity = new Gson().fromJson(jsonStr, new TypeToken<List<City>>() {
						}.getType());
						City c = new City();
						c.CityID = 0;
						c.Name = getString(R.string.allCities);
						lsCity.add(0, c);
						LoadCities(Misc.GetCities(lsCity));
					} else if (feedType.equals(AD_MENU)) {
						lsAdMenu = new Gson().fromJson(jsonStr,
								new TypeToken<List<AdMenuOptions>>() {
								}.getType());
						lsAdMenu.add(0, new AdMenuOptions(0, getString(R.string.allCities),
								false));
						LoadAdMenu(lsAdMenu);

					}
				}
				DialogDismiss();
			} catch (Exception ex) {
				showErrorPage();
			}
		}
	}

	/**
	 * Saves the chosen country's code before the district URL is built, and clears the saved
	 * district only after the screen has finished opening.
	 */
	public class OnCountryClickListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			try {
				String cCode = lsCountry.get(pos).Code;
				SettingsManager sm = new SettingsManager(getApplicationContext());
				sm.SetCountryCode(cCode);
				if (!onStart) {
					sm.SetDistrictID(0);
					onStart = false;
				}
				DialogShow();
				new DownloadAsync().execute(new String[] {
						new URLBuilder(getApplicationContext()).GetDistrictURL(),
						DISTRICT });
			} catch (Exception ex) {

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Saves the chosen district ID, and once the screen has finished opening resets the saved city
	 * to 0 before downloading cities.
	 */
	public class OnDistrictClickListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			try {
				int DistrictID = lsDistrict.get(pos).DistrictID;
				SettingsManager sm = new SettingsManager(getApplicationContext());
				sm.SetDistrictID(DistrictID);
				if (!onStart) {
					sm.SetCityID(0);
					onStart = false;
				}
				DialogShow();
				new DownloadAsync().execute(new String[] {
						new URLBuilder(getApplicationContext()).GetCityURL(), CITY });
			} catch (Exception ex) {

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Saves the city ID, ends the opening phase and downloads the ad menu; unlike the other
	 * listeners it has no try block.
	 */
	public class OnCityClickListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			int CityID = lsCity.get(pos).CityID;
			SettingsManager sm = new SettingsManager(getApplicationContext());
			sm.SetCityID(CityID);
			onStart = false;
			DialogShow();
			new DownloadAsync().execute(new String[] {
					new URLBuilder(getApplicationContext()).GetAdMenuURL(), AD_MENU });
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Closes the progress dialog first so it does not stay over the alert; the OK button has no
	 * listener and only closes the alert.
	 */
	private void showErrorPage() {
		DialogDismiss();
		new AlertDialog.Builder(this).setTitle(getString(R.string.conn_problem))
				.setMessage(getString(R.string.turn_internet_on))
				.setNeutralButton(getString(android.R.string.ok), null).show();
	}

	private void DialogDismiss() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}

	private void DialogShow() {
		if (myDialog != null) {
			myDialog.show();
		}
	}
}
