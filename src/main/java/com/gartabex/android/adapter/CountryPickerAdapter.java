package com.gartabex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.PhoneNumberHelper;
import app.services.AppServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for a list of all possible countries. If a user searches for a country, the list reduces to only 
 * those that match.
 * 
 */
public final class CountryPickerAdapter extends BaseAdapter implements Filterable {
	
	public final Context context;
	public final LayoutInflater inflater;
    public final AppServices services;
    
	public ArrayList allCountries = new ArrayList();
	public List<String> shownCountries = new ArrayList<>();
	public String filterText;
	
	public final String[] countryNames;
	public final String[] countryCodes;
	
	/**
	 * items and itemValues are parallel arrays and are kept as given. The list entries are taken
	 * from itemValues.
	 */
	public CountryPickerAdapter(Context context, String[] items, String[] itemValues) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application context must be a GartaBexApplication, or this cast throws.
        services = ((GartaBexApplication) context.getApplicationContext()).appComponents;
		
		countryNames = items;
		countryCodes = itemValues;
		
		ArrayList countries = new ArrayList<>(itemValues.length);
		Collections.addAll(countries, itemValues);
		allCountries = countries;
	
	    // The shown list is the same object as the full list until a filter publishes a new one.
	    shownCountries = allCountries;
        if (filterText != null) {
            new CountryFilter().filter(filterText);
        } else {
            notifyDataSetChanged();
        }
	}

	@Override
	public int getCount() {
		return shownCountries.size();
	}

	@Override
	public Object getItem(int position) {
		return shownCountries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever filtering changes the shown list.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CountryViewHolder holder = null;
		
		// Builds the holder if no recycled view is provided
		if (view == null) {
			view = inflater.inflate(R.layout.country_picker_list_item, parent, false);
	        holder = new CountryViewHolder();
	        holder.titleView = (TextView)view.findViewById(android.R.id.title);
	        holder.countryView = (TextView)view.findViewById(R.id.country);
	        holder.extensionView = (TextView)view.findViewById(R.id.extension);
	        view.setTag(holder);
		} else {
	        holder = (CountryViewHolder) view.getTag();
		}
		
		// Sets the country name based on the index
		String countryName = shownCountries.get(position);

		holder.countryView.setText(countryName);
		
		// Retrieves the country key/code based on its name
		String countryCode = PhoneNumberHelper.findKeyByValue(countryNames, countryCodes, countryName);
		int code = PhoneNumberHelper.getCountryCode(countryCode);
		
		holder.extensionView.setText(context.getString(R.string.prefix_format, code));
		
		return view;
	}
	
	/**
	*
	* Individual view holder for search picker items. Contains all of components to be bound to.
	*
	*/
	public static final class CountryViewHolder {
	    public TextView titleView;
	    public TextView countryView;
	    public TextView extensionView;
	}
	
	   /**
	    *
	    * Filters the countries by the typed text.
	    *
	    */
	   public final class CountryFilter extends Filter {

	   	@Override
	   	public FilterResults performFiltering(CharSequence constraint) {
	   		FilterResults results = new FilterResults();
	   		if (TextUtils.isEmpty(constraint)) {
	            // Empty text returns the full list itself rather than a copy, so both fields refer
	            // to one list again.
	            results.values = allCountries;
	            results.count = allCountries.size();
	        } else {
	            ArrayList opponentsList = new ArrayList();
	            
	            // Matches countries that contain what the user has entered
	            for (String s : (ArrayList<String>)allCountries) {
	                // A case-insensitive substring match, so "an" matches both "Canada" and
	                // "Japan".
	                if (s.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                    opponentsList.add(s);
	                } 
	           }
	            results.values = opponentsList;
	            results.count = opponentsList.size();
            }
	   		return results;
	   	}

	   	@Override
	   	public void publishResults(CharSequence constraint, FilterResults results) {
	   		// Runs on the UI thread under the Filter contract, replacing the list that getCount
	   		// and getView read.
	   		shownCountries = (List<String>)results.values;
	   		filterText = constraint != null ? constraint.toString() : null;
	   		notifyDataSetChanged();
	   	}
	   }
	   
	   @Override
	   public Filter getFilter() {
	   	return new CountryFilter();
	   }

}
