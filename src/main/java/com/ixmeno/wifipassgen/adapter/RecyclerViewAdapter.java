/*
 * Shows a list of saved Password entries as rows with a letter avatar, the name and a masked
 * password that the eye button reveals or hides. The list is held by reference and changed in
 * place by insert, delete and edit, each followed by the matching RecyclerView notification so
 * that row animations line up with the data. Row taps and menu-button taps go to one optional
 * ItemClickListener, along with the entry and an index.
 */
package com.ixmeno.wifipassgen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.DataBaseHelper.Password;
import com.ixmeno.wifipassgen.util.ImageManager;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
{
	/**
	 * Mutated in place by insert, delete and edit; must be non-null because getItemCount reads its
	 * size.
	 */
	private List<Password> passwords;
	private Context mContext;
	private ItemClickListener mItemClickListener;

	public RecyclerViewAdapter(Context context, List<Password> passwords)
	{
		this.mContext = context;
		this.passwords = passwords;
	}

	public void setPasswords(List<Password> passwords)
	{
		this.passwords = passwords;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener mItemClickListener)
	{
		this.mItemClickListener = mItemClickListener;
	}

	@Override
	public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_item, viewGroup, false);
		return new RecyclerViewAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerViewAdapter.ViewHolder viewHolder, int position)
	{
		final Password password = passwords.get(position);
		// The avatar uses the uppercased first letter, e.g. "home" gives "H"; the name must be
		// non-empty or substring throws.
		viewHolder.icon.setImageBitmap(ImageManager.drawAvatarBySign(mContext, password.getName().substring(0, 1).toUpperCase()));
		viewHolder.name.setText(password.getName());
		// Every bind starts masked, so a recycled row never keeps a revealed password from the
		// entry it showed before.
		viewHolder.pass.setText("********");
		viewHolder.pass.setTag(this);
		// The holder's listeners are reused across binds, so each bind points them at the current
		// entry.
		viewHolder.itemListener.setPassword(position, password);
		viewHolder.itemMenuListener.setPassword(password);
		viewHolder.eyeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles by comparing the shown text with the mask: masked text is replaced by
				// the real password, and anything else is masked again.
				if (viewHolder.pass.getText().equals("********"))
					viewHolder.pass.setText(password.getPass());
				else viewHolder.pass.setText("********");

			}
		});
	}

	@Override
	public int getItemCount()
	{
		return passwords.size();
	}

	public void delete(Password password)
	{
		// The entry is found with equals; if it is absent, indexOf gives -1 and remove throws.
		int position = passwords.indexOf(password);
		passwords.remove(position);
		notifyItemRemoved(position);
	}

	public Password getPasswordByIndex(int position)
	{
		return passwords.get(position);
	}

	public void delete(int position)
	{
		Log.e("TEST____ " + position);
		try
		{
			passwords.remove(position);
			notifyItemRemoved(position);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("TEST____ " + position + " e.mes: " + e.getMessage());
		}
	}

	public void insert(Password password)
	{
		// The size is read before add, so it equals the new item's index: with 3 entries the new
		// one lands at index 3.
		int position = passwords.size();
		passwords.add(password);
		notifyItemInserted(position);
	}

	public void edit(Password password, int position)
	{
		// Removing and then adding at the same index replaces the entry in place; the full refresh
		// rebinds every row.
		passwords.remove(position);
		passwords.add(position, password);
		notifyDataSetChanged();
	}

	// allows click events to be caught
	public interface ItemClickListener
	{
		public void onItemClick(int position, Password password);
		public void onItemMenuClick(int position, View view, Password password);
	}

	public void showPass(int position, View v, Password password)
	{
	}

	// View Holder
	class ViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView icon;
		private TextView name;
		private TextView pass;
		private ImageView menuButton;
		private ImageView eyeButton;
		private ItemListener itemListener;
		private ItemMenuListener itemMenuListener;

		public ViewHolder(View itemView)
		{
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			name = (TextView) itemView.findViewById(R.id.tvName);
			pass = (TextView) itemView.findViewById(R.id.tvPass);
			menuButton = (ImageView) itemView.findViewById(R.id.recyclerViewItemCopyButton);
			eyeButton = (ImageView) itemView.findViewById(R.id.im_view_password);
			// Created once per holder; onBindViewHolder hands them their entry through
			// setPassword.
			itemListener = new ItemListener();
			itemView.setOnClickListener(itemListener);
			itemMenuListener = new ItemMenuListener();
			menuButton.setOnClickListener(itemMenuListener);
		}
	}

	private class ItemListener implements View.OnClickListener
	{
		private int position;
		private Password password;

		@Override
		public void onClick(View v)
		{
			if(mItemClickListener != null)
			{
				mItemClickListener.onItemClick(position, password);
			}
		}

		public void setPassword(int position, Password password)
		{
			this.position = position;
			this.password = password;
		}
	}

	private class ItemMenuListener implements View.OnClickListener
	{
		private Password password;

		@Override
		public void onClick(View v)
		{
			if(mItemClickListener != null)
			{
				// The index is looked up at click time, so it reflects removals made since the
				// bind; it is -1 if the entry is no longer in the list.
				mItemClickListener.onItemMenuClick(passwords.indexOf(password), v, password);
			}
		}

		public void setPassword(Password password)
		{
			this.password = password;
		}
	}

}
