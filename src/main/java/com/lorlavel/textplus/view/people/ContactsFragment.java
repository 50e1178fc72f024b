/*
 * Shows the user's contacts as a checkable, searchable list, loaded in stages on background tasks.
 * drawTpContacts first reads the cached friend list. When that list is empty, it reads the
 * device's SMS contacts, matches their phone numbers and then their email addresses against member
 * searches, and stores the merged result back as friends. Either way it then builds
 * TpContactAdapter over the shared tpContacts list and calls drawNativeContacts, which appends the
 * device's phone contacts to that same list. Check state lives in the checked array, indexed by a
 * contact's position in the unfiltered list, and updateDisplay refreshes the list whenever
 * contacts or avatars change.
 */
package com.lorlavel.textplus.view.people;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.AsyncLoadList;
import com.lorlavel.tplib.model.AsyncLoadList.BackgroundTask;
import com.lorlavel.tplib.model.AsyncLoadList.Listener;
import com.lorlavel.tplib.model.BaseContacts.ContactImageListener;
import com.lorlavel.tplib.model.BaseContacts.ContactImageListener.Result;
import com.lorlavel.tplib.model.BaseContacts.ContactImageSize;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.TpContact;
import com.lorlavel.tplib.model.TpContact.TpContactType;
import com.lorlavel.tplib.model.sms.SMSContacts.SMSContact;
import com.lorlavel.tplib.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends BaseFragment {
	/**
	 * Maps a normalized phone string or an email address to the SMS contact it came from, so
	 * member search results, which carry a phone or an email, can be joined back to a local
	 * contact.
	 */
	private HashMap<String, SMSContact> allContacts;
	/**
	 * Backing list for the adapter; the adapter keeps this same reference as its unfiltered list,
	 * so contacts appended later by drawNativeContacts show up without building a new adapter.
	 */
	private ArrayList<TpContact> tpContacts;
	private TpContactAdapter tpContactAdapter;
	private ProgressBar progressBar;
	/**
	 * One flag per entry of tpContacts, indexed by the row id the adapter reports; each reload
	 * replaces it with a new all-false array sized to the list.
	 */
	private boolean[] checked;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contacts, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		allContacts = new HashMap<String, SMSContact>();
		tpContacts = new ArrayList<TpContact>();

		EditText searchBox = (EditText) getView().findViewById(R.id.search_box);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text typed before the first load finishes is ignored because no adapter exists
				// yet; after that, each change reruns the filter.
				if (tpContactAdapter != null) {
					tpContactAdapter.getFilter().filter(s);
				}
			}
		});

		progressBar = (ProgressBar) getView().findViewById(R.id.progress);

		drawTpContacts();
	}


	private void drawTpContacts() {
		progressBar.setVisibility(View.VISIBLE);
		new AsyncLoadList<TpContact>(new BackgroundTask<TpContact>() {
			@Override
			public List<TpContact> getList() {
				// Runs on the background task; an empty result sends the load down the SMS contact
				// and member search path below.
				return app.getTextPlusAPI().getCachedFriends();
			}
		}, new Listener<TpContact>() {
			@Override
			public void listFetched(List<TpContact> result) {
				// Clear then addAll keeps the tpContacts reference unchanged, which matters
				// because an adapter may already hold it.
				tpContacts.clear();
				tpContacts.addAll(result);
				if (tpContacts == null || tpContacts.isEmpty()) {
					progressBar.setVisibility(View.VISIBLE);
					// No cached friends: every SMS contact is read in the background and looked up
					// to see which ones are members.
					new AsyncLoadList<SMSContact>(new BackgroundTask<SMSContact>() {
						@Override
						public List<SMSContact> getList() {
							return app.getSMSContacts().getAllContacts();
						}
					}, new Listener<SMSContact>() {
						@Override
						public void listFetched(List<SMSContact> smsContacts) {
							allContacts.clear();
							tpContacts.clear();
							final ArrayList<String> phones = new ArrayList<String>();
							final ArrayList<String> emails = new ArrayList<String>();

							// An address counts as a phone when it parses as a number that is not
							// a short code, otherwise as an email when valid; anything else is
							// dropped. Phone keys use Objects.toString of the parsed number, the
							// same form the lookup below applies to each member's phone.
							for (SMSContact contact : smsContacts) {
								String address = contact.getAddress();
								PhoneNumber pn = PhoneNumber.parse(address);
								if (pn != null && !pn.isShortCode()) {
									phones.add(Objects.toString(pn));
									allContacts.put(Objects.toString(pn), contact);
								} else if (EmailAddress.isValid(address)) {
									emails.add(address);
									allContacts.put(address, contact);
								}
							}
							// The email search starts only inside the phone search's callback, so
							// the two never add to tpContacts at the same time and emails are
							// matched after phones.
							app.getTextPlusAPI().searchMembersList(null, null, phones, null,
								new TextPlusAPI.ListCallback<LorlavelMember>() {
									@Override
									public void callback(List<LorlavelMember> members) {
										for (LorlavelMember member : members) {
											PhoneNumber phone = member.getPhone();
											// Members whose phone maps to no stored SMS contact
											// are skipped.
											SMSContact smsContact = allContacts.get(Objects.toString(phone));
											if (smsContact != null) {
												TpContact tpContact = new TpContact(smsContact, member, TpContactType.PHONE);
												tpContact.setAvatar(getAvatar(tpContact));
												tpContacts.add(tpContact);
											}
										}

										app.getTextPlusAPI().searchMembersList(null, null, null, emails,
											new TextPlusAPI.ListCallback<LorlavelMember>() {
												@Override
												public void callback(List<LorlavelMember> members) {
													for (LorlavelMember member : members) {
														EmailAddress email = member.getEmail();
														SMSContact smsContact = allContacts.get(Objects.toString(email));
														if (smsContact != null) {
															TpContact tpContact = new TpContact(smsContact, member, TpContactType.EMAIL);
															tpContact.setAvatar(getAvatar(tpContact));
															// A contact already added through its phone is not
															// added again; this relies on TpContact equality.
															if (!tpContacts.contains(tpContact)) {
																tpContacts.add(tpContact);
															}
														}
													}

													// Sorted by TpContact's natural order, then saved as
													// the friend list, so the next load takes the cached
													// branch.
													Collections.sort(tpContacts);
													app.getTextPlusAPI().updateFriends(tpContacts);

													checked = new boolean[tpContacts.size()];
													// The fragment may have been detached while the
													// searches ran; with no activity, no adapter is
													// built and native contacts are not loaded.
													if (getActivity() != null) {
														tpContactAdapter = new TpContactAdapter(getActivity(), tpContacts);
														updateDisplay();
														progressBar.setVisibility(View.INVISIBLE);

														drawNativeContacts();
													}
												}
											});
									}
								});
						}
					}).execute();
				} else {
					// Cached friends get their avatars looked up again each time they are shown.
					for (TpContact contact : tpContacts) {
						contact.setAvatar(getAvatar(contact));
					}

					checked = new boolean[tpContacts.size()];
					if (getActivity() != null) {
						tpContactAdapter = new TpContactAdapter(getActivity(), tpContacts);
						updateDisplay();
						progressBar.setVisibility(View.INVISIBLE);

						drawNativeContacts();
					}
				}
			}
		}).execute();
	}


	/**
	 * Appends every device phone contact, sorted, after the contacts already in tpContacts. Each
	 * gets its small local image as avatar and no member, so its row hides the member icon.
	 */
	private void drawNativeContacts() {
		new AsyncLoadList<SMSContact>(new BackgroundTask<SMSContact>() {
			@Override
			public List<SMSContact> getList() {
				return app.getSMSContacts().getPhoneContacts();
			}
		}, new Listener<SMSContact>() {
			@Override
			public void listFetched(List<SMSContact> result) {
				Collections.sort(result);
				// Locks the list that the adapter's filter also locks while copying it, so a
				// filter run does not copy the list in the middle of this append.
				synchronized (tpContacts) {
					for (SMSContact contact : result) {
						tpContacts.add(new TpContact(contact, null, TpContactType.PHONE,
							app.createDrawable(app.getSMSContacts().getContactImage(contact, ContactImageSize.SMALL))));
					}
				}

				// The list has grown, so checked is rebuilt at the new size and earlier check
				// marks are cleared.
				checked = new boolean[tpContacts.size()];
				updateDisplay();
				progressBar.setVisibility(View.INVISIBLE);
			}
		}).execute();
	}


	/**
	 * Returns a drawable for the member's current image straight away. When a new image finishes
	 * downloading later, the listener swaps it in and redraws the list.
	 */
	private Drawable getAvatar(final TpContact contact) {
		return app.createDrawable(app.getContacts().getContactImage(contact.getMember(), ContactImageSize.SMALL, new ContactImageListener() {
			@Override
			public void contactImageDownloaded(Uri uri, Bitmap image, Result result) {
				// Only a newly fetched image replaces the avatar; other results keep the drawable
				// returned at first.
				if (image != null && result == Result.NEW_IMAGE_SUCCESS) {
					contact.setAvatar(app.createDrawable(image));
					updateDisplay();
				}
			}
		}));
	}


	/**
	 * Attaches the adapter and the tap handler the first time the list view has no adapter, and
	 * otherwise just notifies the adapter; nothing happens once the fragment has no view.
	 */
	private void updateDisplay() {
		View view = getView();
		if (view != null) {
			ListView listView = (ListView) view.findViewById(R.id.contact_list);
			if (listView.getAdapter() == null) {
				listView.setAdapter(tpContactAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row id is the contact's index in the unfiltered list, so a tap while
						// a filter is active toggles that contact's own flag.
						checked[(int) id] = !checked[(int) id];
						tpContactAdapter.notifyDataSetChanged();
					}
				});
			} else {
				tpContactAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Adapter that keeps two lists: staticItems, the full list shared with the fragment, and
	 * items, the currently shown subset that the filter replaces.
	 */
	private class TpContactAdapter extends ArrayAdapter<TpContact> {
		private ArrayList<TpContact> staticItems;
		private ArrayList<TpContact> items;
		private TpContactFilter mFilter;
		LayoutInflater mLayoutInflater;


		public TpContactAdapter(Context context, ArrayList<TpContact> items) {
			super(context, 0, items);
			this.items = items;
			this.staticItems = items;
			this.mLayoutInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return items.size();
		}


		@Override
		public TpContact getItem(int position) {
			return items.get(position);
		}


		@Override
		public int getPosition(TpContact item) {
			return items.indexOf(item);
		}


		/**
		 * Reports the row's index in the unfiltered list as its id. For example, with staticItems
		 * [A, B, C] and a filter showing only [C], position 0 gets id 2, which is the slot used in
		 * checked.
		 */
		@Override
		public long getItemId(int position) {
			return staticItems.indexOf(items.get(position));
		}


		@Override
		public boolean isEnabled(int position) {
			return true;
		}


		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new TpContactFilter();
			}

			return mFilter;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final TpContact contact = getItem(position);
			final long id = getItemId(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.tp_contact_cell, parent, false);

				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.tp_contact_avatar);
				holder.icon = (ImageView) convertView.findViewById(R.id.tp_contact_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tp_contact_name);
				holder.addressView = (TextView) convertView.findViewById(R.id.tp_contact_address);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.tp_contact_checkbox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			updateData(holder, contact, id);

			return convertView;
		}


		public void updateData(ViewHolder holder, final TpContact contact, final long id) {
			LorlavelMember member = contact.getMember();
			String address = contact.getSmsContact().getAddress();

			holder.avatarView.setImageDrawable(contact.getAvatar());
			if (member == null) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
			}

			holder.addressView.setText(address);
			holder.nameView.setText(contact.getDisplayName());
			// Both the initial check state and later clicks use the unfiltered index, so check
			// marks survive filtering and view recycling.
			holder.checkBox.setChecked(checked[(int) id]);
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checked[(int) id] = ((CheckBox) v).isChecked();
				}
			});
		}


		/**
		 * Matches the query as a substring, not only as a prefix, against the contact's name, the
		 * member's username and the address.
		 */
		private class TpContactFilter extends Filter {
			/**
			 * Locks the same list object that drawNativeContacts locks while appending to it.
			 */
			private Object mLock = staticItems;


			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						// An empty query restores a copy of the full list.
						ArrayList<TpContact> list = new ArrayList<TpContact>(staticItems);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// The query is lowercased and so is the name before matching, so typing "Ann"
					// finds "Joanne"; username and address are compared as stored.
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<TpContact> values;
					synchronized (mLock) {
						values = new ArrayList<TpContact>(staticItems);
					}
					int count = values.size();

					ArrayList<TpContact> newValues = new ArrayList<TpContact>();

					for (int i = 0; i < count; i++) {
						TpContact value = values.get(i);
						SMSContact smsValue = value.getSmsContact();
						String nameValue = smsValue.getName().toLowerCase();
						LorlavelMember userValue = value.getMember();
						String usernameValue = userValue == null ? null : Objects.toString(userValue.getUsername());
						String addressValue = smsValue.getAddress();

						if (nameValue.contains(prefixString) || (usernameValue != null && usernameValue.contains(prefixString)) || addressValue.contains(prefixString)) {
							newValues.add(value);
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}


			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				// The shown list becomes the filter's copy while staticItems stays the full list;
				// with zero matches the list is invalidated rather than just notified of a change.
				items = (ArrayList<TpContact>) results.values;
				if (results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();

			}
		}

		class ViewHolder {
			TextView nameView;
			TextView addressView;
			ImageView avatarView;
			ImageView icon;
			CheckBox checkBox;
		}
	}
}
