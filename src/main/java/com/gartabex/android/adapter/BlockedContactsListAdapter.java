/*
 * Binds a RecyclerView list of blocked contact methods, one row per entry, with title, subtitle,
 * avatar and an unblock control. The list is handed in through swapBlockList, which redraws every
 * row. Each row's text and avatar depend on whether the method is a JID and on whether a persona
 * or contact is attached. A tap on either the unblock control or the whole row reports the
 * position and method to the BlockListAdapterInterface.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads4.KeyboardUtils;
import app.services.AppServices;
import app.contacts.api.BlockListAdapterInterface;
import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import java.util.List;
import java.util.Objects;

public class BlockedContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BlockedContactsListAdapter";

    private final LayoutInflater inflater;
    private final AppServices gartaBexAPI;
    /**
     * This holds null until swapBlockList supplies a list; getItemCount reads its size, so a list
     * must be swapped in before the adapter is counted.
     */
    private List<ContactMethod> blockedContactMethodList;
    private final BlockListAdapterInterface blockListAdapterInterface;
    private final Context context;

    public BlockedContactsListAdapter(final Context context,
                                      final AppServices gartaBexAPI,
                                      final BlockListAdapterInterface blockListAdapterInterface) {
        this.context = context;
        this.gartaBexAPI = gartaBexAPI;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.blockListAdapterInterface = blockListAdapterInterface;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder only ever builds BlockedContactViewHolder, so this check passes for
        // every holder this adapter creates.
        if (viewHolder instanceof BlockedContactViewHolder) {
            final BlockedContactViewHolder blockedContactViewHolder = (BlockedContactViewHolder) viewHolder;
            final ContactMethod contactMethod = blockedContactMethodList.get(position);

            Objects.toString(contactMethod);
            LogHelper.logDebug();
            if (contactMethod != null) {
                CharacterDrawable characterDrawable = null;
                if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {

                    // A JID method without a persona clears the text, and characterDrawable stays
                    // null, so the avatar is cleared below.
                    if (contactMethod.getPersona() != null) {
                        final Persona persona = contactMethod.getPersona();

                        // A name counts only if it is non-null, non-empty and not equal, ignoring
                        // case, to the unknown_contact string; e.g. a persona already named with
                        // that text takes the else branch and gets the same result.
                        if (persona.getDisplayString() != null && persona.getDisplayString().length() != 0 && !persona.getDisplayString().equalsIgnoreCase(context.getString(R.string.unknown_contact))) {
                            blockedContactViewHolder.titleView.setText(persona.getDisplayString());
                            final String displayString = persona.getDisplayString();
                            characterDrawable = KeyboardUtils.createCharacterDrawable(displayString, context, true);

                        } else {
                            blockedContactViewHolder.titleView.setText(context.getString(R.string.unknown_contact));
                            final String displayString = context.getString(R.string.unknown_contact);
                            characterDrawable = KeyboardUtils.createCharacterDrawable(displayString, context, true);
                        }
                        // Each JID row with a persona gets the same type label as its subtitle,
                        // whichever name branch ran.
                        blockedContactViewHolder.subtitleView.setText(context.getString(R.string.label_contact_method_type_gartabex));

                    } else {
                        LogHelper.logDebug();
                        blockedContactViewHolder.titleView.setText("");
                        blockedContactViewHolder.subtitleView.setText("");
                    }
                } else {
                    // A non-JID row always shows the raw address as its title; only the subtitle
                    // and avatar depend on the contact.
                    blockedContactViewHolder.titleView.setText(contactMethod.getAddress());

                    if (contactMethod.getContact() != null) {
                        final Persona persona = contactMethod.getContact();
                        if (persona.getDisplayString() != null && persona.getDisplayString().length() != 0 && !persona.getDisplayString().equalsIgnoreCase(context.getString(R.string.unknown_contact))) {
                            blockedContactViewHolder.subtitleView.setText(persona.getDisplayString());
                            final String displayString = persona.getDisplayString();
                            characterDrawable = KeyboardUtils.createCharacterDrawable(displayString, context, true);

                        } else {
                            blockedContactViewHolder.subtitleView.setText(context.getString(R.string.unknown_contact));
                            final String displayString = context.getString(R.string.unknown_contact);
                            characterDrawable = KeyboardUtils.createCharacterDrawable(displayString, context, true);
                        }

                    } else {
                        // With no contact, the subtitle becomes a country name worked out from the
                        // address, and it stays "" when the address is not a valid phone string.
                        String contactMethodTypeString = "";

                        String address = "";
                        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        if (PhoneNumberHelper.isValidPhoneString(contactMethod.getAddress())) {
                            try {
                                // The toE164 output is parsed with a null default region, which
                                // libphonenumber accepts only for numbers written in international
                                // form starting with +. On a parse failure, the key passed to the
                                // lookup below stays "".
                                final String formatted = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(PhoneNumberHelper.toE164(contactMethod.getAddress()), null));
                                contactMethodTypeString = formatted;

                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }

                            // Map the region code to its display name
                            contactMethodTypeString = PhoneNumberHelper.findValueByKey(context.getResources().getStringArray(R.array.country_codes), context.getResources().getStringArray(R.array.country_names), contactMethodTypeString);
                        }
                        blockedContactViewHolder.subtitleView.setText(contactMethodTypeString);

                        // The avatar shows at most the last four characters, e.g. the address
                        // "12345678" gives "5678", and "123" is used whole.
                        if (contactMethod.getAddress().length() > 4) {
                            address = contactMethod.getAddress().substring(contactMethod.getAddress().length() - 4);
                        } else {
                            address = contactMethod.getAddress();
                        }


                        // The colour comes from the full address, not from the four characters
                        // shown, so two addresses ending in the same digits can differ in colour.
                        characterDrawable = new CharacterDrawable(context,
                                address, KeyboardUtils.getColorForId(context, contactMethod.getAddress()), true);
                    }
                }

                blockedContactViewHolder.avatarView.setImageDrawable(characterDrawable);
                // The position is captured at bind time; swapBlockList calls notifyDataSetChanged,
                // which rebinds every row, so the captured positions are refreshed after each
                // swap.
                blockedContactViewHolder.unblockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockListAdapterInterface.onUnBlockPressed(position, contactMethod);
                    }
                });
                // A tap anywhere on the row reports exactly what the unblock control reports.
                blockedContactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockListAdapterInterface.onUnBlockPressed(position, contactMethod);
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches item views itself.
        View v = inflater.inflate(R.layout.blocked_contact_list_item, viewGroup, false);
        return new BlockedContactViewHolder(v);
    }

    /**
     * The list is stored as given rather than copied, and every row is redrawn because no finer
     * change is reported.
     */
    public void swapBlockList(final List<ContactMethod> blockedContactMethodList) {
        this.blockedContactMethodList = blockedContactMethodList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.blockedContactMethodList.size();
    }

    /**
     * The row root, the title, the subtitle, the unblock control and the avatar, as looked up by
     * their view ids.
     */
    public final class BlockedContactViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final View unblockView;
        public final ImageView avatarView;

        public BlockedContactViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.root_view);
            this.titleView = (TextView)view.findViewById(R.id.contact_method_title);
            this.subtitleView = (TextView)view.findViewById(R.id.contact_method_sub_title);
            this.unblockView = view.findViewById(R.id.unblock_contact_view);
            this.avatarView = (ImageView) view.findViewById(R.id.contactAvatar);
        }
    }
}
