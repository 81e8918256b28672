/*
 * Lists one locale per distinct country name, sorted alphabetically without regard to case. The
 * row whose country code matches the given country is marked as selected.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.cytenix.alphacomm.view.SingleChoiceAdapter;

public class CountriesAdapter extends SingleChoiceAdapter<Locale> {

	private final Locale mAppLocale;

	public CountriesAdapter(Context context, Locale appLocale, Locale currentCountry) {
		super(context, generateCountryLocales(appLocale));
		mAppLocale = appLocale;
		// The loop does not break, so if several locales share the country code, the last matching
		// row stays selected. With no match, nothing is selected here.
		for (int index = 0; index < getCount(); index++) {
			if (getItem(index).getCountry().equalsIgnoreCase(currentCountry.getCountry())) {
				setSelectedIndex(index);
			}
		}
	}

	@Override
	protected String getDisplayTitle(Locale object) {
		return object.getDisplayCountry(mAppLocale);
	}

	public static List<Locale> generateCountryLocales(Locale currentLocale){
		Locale[] locales = Locale.getAvailableLocales();
		Map<String, Locale> sortedCountries = new TreeMap<String, Locale>(String.CASE_INSENSITIVE_ORDER);
		for (Locale locale : locales){
			String displayCountry = locale.getDisplayCountry(currentLocale);
			// Locales without a country give an empty name and are skipped. When several locales
			// share a display name, such as several languages of one country, the first one found
			// is kept.
			if (displayCountry.length() > 0 && !sortedCountries.containsKey(displayCountry)) {
				sortedCountries.put(displayCountry, locale);
			}
		}
		return new ArrayList<Locale>(sortedCountries.values());
	}
}
