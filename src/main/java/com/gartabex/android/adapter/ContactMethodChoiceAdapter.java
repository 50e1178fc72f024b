/*
 * Renders each ContactMethod as one row of the platform single-choice dialog layout, inflating a
 * new row or reusing a recycled one and filling its text according to the method type. JID methods
 * show a label from MessageDisplayUtils, and all others show the formatted address.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartabex.data.ContactMethod;
import com.gartabex.util.PhoneNumberHelper;

import app.ads4.MessageDisplayUtils;
import app.services.AppServices;

/**
 * This adapter class is used to display a list of contact methods in a single-choice dialog list.
 * Addresses that are not JIDs are shown through PhoneNumberHelper.formatAddress.
 */
public final class ContactMethodChoiceAdapter extends ArrayAdapter<ContactMethod> {

    public final LayoutInflater inflater;
    public final int layoutResId;
    public final AppServices services;

    /**
     * Constructor.
     * @param context Context.
     * @param services Object containing application services.
     */
    public ContactMethodChoiceAdapter(final Context context, final AppServices services) {
        // The same system layout goes to the superclass and to layoutResId, so rows built here
        // match the ones ArrayAdapter would build itself.
        super(context, android.R.layout.select_dialog_singlechoice);
        layoutResId = android.R.layout.select_dialog_singlechoice;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.services = services;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        TextView text;
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }

        try {
            // The single-choice layout's root is itself a TextView, so the row view is cast
            // directly instead of searched for a child.
            text = (TextView) view;
        } catch (ClassCastException e) {
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        ContactMethod contactMethod = getItem(position);

        // Only the JID type takes the label path; every other type falls through to address
        // formatting.
        if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            text.setText(MessageDisplayUtils.getContactMethodLabel(contactMethod, getContext()));
        } else {
            text.setText(PhoneNumberHelper.formatAddress(contactMethod.getAddress()));
        }
        return view;
    }
}
