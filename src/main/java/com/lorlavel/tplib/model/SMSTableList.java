package com.lorlavel.tplib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.SMSTableCellData;
import com.lorlavel.tplib.model.sms.SMSContacts;

import java.util.List;

/**
 * List of SMS conversation rows, each drawn by one of three cell layouts: thread, create and
 * "more".
 */
public class SMSTableList extends ListView
{
	/**
	 * Adapter over the cell data. TYPE_* values double as view-type ids, so they must stay within
	 * 0 to TYPE_MAX_COUNT - 1.
	 */
	private class TableAdapter extends ArrayAdapter<SMSTableCellData>
	{
		private static final int TYPE_THREAD = 0;
		private static final int TYPE_CREATE = 1;
		private static final int TYPE_MORE = 2;
		private static final int TYPE_MAX_COUNT = 3;
		private BaseApp app;
		private LayoutInflater mLayoutInflater;
		private OnClickListener avatarClickListener;

		public TableAdapter(Context context, List<SMSTableCellData> items, OnClickListener avatarClickListener)
		{
			super(context, 0, items);
			app = BaseApp.from(context);
			mLayoutInflater = LayoutInflater.from(context);
			this.avatarClickListener = avatarClickListener;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Any type that is neither THREAD nor CREATE is drawn as a "more" cell.
			SMSTableCellData data = getItem(position);
			return data.getType() == SMSTableCellData.CellType.THREAD ? TYPE_THREAD :
				data.getType() == SMSTableCellData.CellType.CREATE ? TYPE_CREATE :
				TYPE_MORE;
		}

		@Override 
		public int getViewTypeCount()
		{
			// Must cover every value getItemViewType returns, or recycled views of the wrong
			// layout would reach getView.
			return TYPE_MAX_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			switch (getItemViewType(position))
			{
				case TYPE_THREAD:
				{
					ThreadViewHolder threadHolder;

					if (convertView == null)
					{
						convertView = mLayoutInflater.inflate(R.layout.sms_table_cell, parent, false);
						threadHolder = new ThreadViewHolder();
						threadHolder.badge = (TextView)convertView.findViewById(R.id.badge);
						threadHolder.avatarFrame = (FrameLayout)convertView.findViewById(R.id.avatar_frame);
						threadHolder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
						threadHolder.contact = (ImageView)convertView.findViewById(R.id.contact);
						threadHolder.name = (TextView)convertView.findViewById(R.id.name);
						threadHolder.message = (TextView)convertView.findViewById(R.id.message);
						threadHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
						threadHolder.attachment = (ImageView)convertView.findViewById(R.id.attachment);
						convertView.setTag(threadHolder);
					}
					else
					{
						threadHolder = (ThreadViewHolder)convertView.getTag();
					}

					updateData(threadHolder, getItem(position), avatarClickListener);
					break;
				}
				case TYPE_CREATE:
				{
					// The create cell has no per-row content, so a recycled view is returned
					// unchanged.
					if (convertView == null)
					{
						convertView = mLayoutInflater.inflate(R.layout.sms_table_create_cell, parent, false);
					}
					break;
				}
				default:
				{
					MoreViewHolder moreHolder;

					if (convertView == null)
					{
						convertView = mLayoutInflater.inflate(R.layout.sms_table_more_cell, parent, false);
						moreHolder = new MoreViewHolder();
						moreHolder.text = (TextView)convertView.findViewById(R.id.sms_table_more_cell_text);
						convertView.setTag(moreHolder);
					}
					else
					{
						moreHolder = (MoreViewHolder)convertView.getTag();
					}

					setMoreText(moreHolder, getItem(position));
					break;
				}
			}

			return convertView;
		}

		class ThreadViewHolder
		{
			TextView badge;
			FrameLayout avatarFrame;
			ImageView avatar;
			ImageView contact;
			TextView name;
			TextView message;
			TextView timestamp;
			ImageView attachment;
			Object tag;
		}

		class MoreViewHolder
		{
			TextView text;
		}

		private void setMoreText(MoreViewHolder holder, SMSTableCellData data)
		{
			holder.text.setText(data.getPost());
		}

		private void updateBadgeWithCount(ThreadViewHolder holder, long count)
		{
			if(count > 0)
			{
				// Counts above 99 are capped: 150 shows "99+", 7 shows "7".
				String s = (count > 99) ? "99+" : Long.toString(count);
				holder.badge.setText(s);
			}
			else
			{
				// Hidden with INVISIBLE rather than GONE, so the badge keeps its space in the row.
				holder.badge.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Binds one thread row. Recycled views carry the previous row's state, so every field is
		 * set again here.
		 */
		public void updateData(final ThreadViewHolder holder, final SMSTableCellData data,
				final OnClickListener avatarClickListener)
		{
			// Records which data this view now shows, so the late image callback can tell whether
			// the view has been reused.
			holder.tag = data;

			// A recycled view may have had its badge hidden by an earlier zero count.
			holder.badge.setVisibility(View.VISIBLE);
			updateBadgeWithCount(holder, data.getUnreadPosts());

			holder.avatarFrame.setVisibility(View.VISIBLE);
			holder.contact.setTag(data);
			holder.contact.setOnClickListener(avatarClickListener);

			Drawable avatarDrawable = data.getAvatar();
			if (avatarDrawable != null)
			{
				holder.avatar.setImageDrawable(avatarDrawable);
			}
			else
			{
				holder.avatar.setImageDrawable(null);
				// Needs at least one contact in the cell data when no avatar is stored yet.
				SMSContacts.SMSContact contact = data.getContacts().get(0);
				Bitmap contactImage = app.getSMSContacts().getContactImage(contact,
						BaseContacts.ContactImageSize.SMALL,
						new BaseContacts.ContactImageListener()
						{
							@Override
							public void contactImageDownloaded(Uri uri, Bitmap image, Result result)
							{
								if (image != null && result == Result.NEW_IMAGE_SUCCESS)
								{
									Drawable avatar = app.createDrawable(image);
									// Stored on the data, so later binds of this row take the
									// branch above without asking for the image again.
									data.setAvatar(avatar);
									// Only update the view if it still shows this row; otherwise
									// the image would land on whichever row reused it.
									if (data.equals(holder.tag))
									{
										holder.avatar.setImageDrawable(avatar);
									}
								}
							}
						});

				// An image returned right away is shown now; one that arrives later goes through
				// the listener.
				if (contactImage != null)
				{
					holder.avatar.setImageDrawable(app.createDrawable(contactImage));
				}
			}

			holder.name.setText(data.getNames());
			holder.message.setText(data.getPost());
			holder.timestamp.setText(data.getLastPost());

			if (data.isAttachment())
			{
				holder.attachment.setVisibility(View.VISIBLE);
				holder.attachment.setImageResource(R.drawable.sms_attachment_icon);
			}
			else
			{
				holder.attachment.setVisibility(View.GONE);
				// Clears the image so a recycled row holds no stale drawable.
				holder.attachment.setImageResource(0);
			}
		}
	}

	public SMSTableList(Context context)
	{
		super(context);
	}

	public SMSTableList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SMSTableList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The first call builds the adapter and sets the click listener. Later calls only notify the
	 * existing adapter. The list passed in is not swapped in, so changes must go into the list
	 * given first.
	 */
	public void updateWithData(List<SMSTableCellData> data, OnItemClickListener listener,
			OnClickListener avatarClickListener)
	{
		ListAdapter listAdapter = getAdapter();
		TableAdapter smsAdapter = null;

		if (listAdapter != null)
		{
			if (listAdapter instanceof WrapperListAdapter)
			{
				// A wrapping adapter, such as one adding headers or footers, hides the
				// TableAdapter inside it.
				smsAdapter = (TableAdapter)((WrapperListAdapter)listAdapter).getWrappedAdapter();
			}
			else if (listAdapter instanceof TableAdapter)
			{
				smsAdapter = (TableAdapter)listAdapter;
			}
		}

		if (smsAdapter == null)
		{
			setAdapter(new TableAdapter(getContext(), data, avatarClickListener));
			setOnItemClickListener(listener);
		}
		else
		{
			smsAdapter.notifyDataSetChanged();
		}
	}
}
