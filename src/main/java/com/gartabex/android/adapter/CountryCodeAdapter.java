/*
 * Lists countries for picking a calling code, pairing countryCodes and countryNames by position.
 * Each row shows, with a plus sign, the calling code that libphonenumber gives for the region
 * code, next to the country name.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * ListAdapter for user to select their country code.
 */
public final class CountryCodeAdapter extends BaseAdapter {

    /**
     * Context.
     */
    public final Context context;

    /**
     * Inflater from the context.
     */
    public final LayoutInflater inflater;

    /**
     * Utility for PhoneNumber.
     */
    public final PhoneNumberUtil phoneNumberUtil;

    /**
     * Country codes.
     */
    public final String[] countryCodes;

    /**
     * Country names.
     */
    public final String[] countryNames;

    /**
     * Constructor.
     * @param context Context
     * @param codes Country codes.
     * @param names Country names.
     */
    public CountryCodeAdapter(final Context context, final String[] codes, final String[] names) {
        // The two arrays are parallel: the row count follows codes, so names must be at least as
        // long or getView and getItem fail with an index error.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The shared libphonenumber utility is kept here so each row can look up its code without
        // fetching the instance again.
        this.phoneNumberUtil = PhoneNumberUtil.getInstance();
        this.countryCodes = codes;
        this.countryNames = names;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        CountryCodeHolder holder;
        View view = convertView;
        // A new row has its two TextViews looked up once and stored as the tag; recycled rows read
        // them back from the tag instead.
        if (view == null) {
            view = this.inflater.inflate(R.layout.country_code_layout, parent, false);
            holder = new CountryCodeHolder();
            holder.countryCodeView = (TextView) view.findViewById(R.id.country_code);
            holder.countryNameView = (TextView) view.findViewById(R.id.country_name);
            view.setTag(holder);
        } else {
            holder = (CountryCodeHolder) view.getTag();
        }

        // The code column shows the region's calling code prefixed with "+".
        holder.countryCodeView.setText(new StringBuilder("+").append(phoneNumberUtil.getCountryCodeForRegion(countryCodes[position])).toString());
        holder.countryNameView.setText(countryNames[position]);

        return view;
    }

    @Override
    public int getCount() {
        return this.countryCodes.length;
    }

    @Override
    public Object getItem(final int position) {
        // getItem yields the country name, not the code, so a caller that needs the region code
        // must index countryCodes by position.
        return countryNames[position];
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so selection handlers must tell rows apart by position.
        return 0;
    }

    /**
     * Holder class.
     */
    public final class CountryCodeHolder {

        /**
         * Country code.
         */
        public TextView countryCodeView;

        /**
         * Country name.
         */
        public TextView countryNameView;
    }
}
