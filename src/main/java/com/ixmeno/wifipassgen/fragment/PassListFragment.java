/*
 * Lists the stored passwords in a RecyclerView and keeps the database and the adapter's in-memory
 * list in step. A tap copies a password; the item's menu button opens a popup to copy, share, edit
 * or delete it. Adding and editing go through AddPassActivity started for a result, with the mode
 * constant doubling as the request code. onActivityResult then applies the returned name and
 * password. Every change is written to DataBaseHelper first and then mirrored into the adapter, so
 * the two must be updated together.
 */
package com.ixmeno.wifipassgen.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemAnimator;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.activity.AddPassActivity;
import com.ixmeno.wifipassgen.adapter.RecyclerViewAdapter;
import com.ixmeno.wifipassgen.adapter.RecyclerViewAdapter.ItemClickListener;
import com.ixmeno.wifipassgen.util.DataBaseHelper;
import com.ixmeno.wifipassgen.util.DataBaseHelper.Password;
import com.ixmeno.wifipassgen.util.PassGenerator;

public class PassListFragment extends Fragment implements ItemClickListener {
	
	/**
	 * Holds the displayed list loaded from the database in onViewCreated; later changes are
	 * applied to it directly instead of reloading.
	 */
	private RecyclerViewAdapter mRecyclerViewAdapter;
	private DataBaseHelper dataBaseHelper;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pass_list, container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataBaseHelper = DataBaseHelper.getInstance(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The passwords are read from the database only here; after this, the adapter's list is
        // the source of positions used by edit and onActivityResult.
        mRecyclerViewAdapter = new RecyclerViewAdapter(getActivity(), dataBaseHelper.getPasswords());
        mRecyclerViewAdapter.setItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setAdapter(mRecyclerViewAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);

        ImageButton fabButton = (ImageButton) view.findViewById(R.id.fab_button);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPassword();
            }
        });

        configureFab(fabButton);
    }

    @SuppressLint("NewApi")
    public void configureFab(View fabButton) {
        // View outlines exist only from Lollipop on; on older versions nothing is set and the
        // button keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fabButton.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is an oval the size of the fab_size dimension in pixels. For
                    // example, a 56dp size on a density-2 screen gives setOval(0, 0, 112, 112), so
                    // the shadow follows a circle rather than the view's bounds.
                    int fabSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.fab_size);
                    outline.setOval(0, 0, fabSize, fabSize);
                }
            });
        }
    }

    @Override
    public void onItemClick(final int position, final Password password) {
        // A plain tap does the same as the popup's copy entry.
        copy(password);
    }

    @Override
    public void onItemMenuClick(final int position, View view, final Password password) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts as true; any menu item not listed falls to default and returns false,
                // leaving it unhandled.
                boolean processed = true;
                switch (item.getItemId()) {
                case R.id.copy:
                    copy(password);
                    break;
                case R.id.share:
                    share(password);
                    break;
                case R.id.edit:
                    // The adapter position is passed on so the edited result can be matched back
                    // to the same list entry.
                    editPassword(position, password);
                    break;
                case R.id.delete:
                    delete(password);
                    break;
                default:
                    processed = false;
                    break;
                }
                return processed;
            }
        });

        popup.show();
    }

    private void copy(Password password) {
        // Copies only the password text; the toast names the entry by its name.
        PassGenerator.copyToClipBoard(getActivity(), password.getPass());
        Toast.makeText(getActivity(), getString(R.string.password_copied, password.getName()), Toast.LENGTH_LONG).show();
    }

    private void share(Password password) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, password.getPass());
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    private void delete(Password password) {
        // Removed from the database before the adapter, matching the order used for insert and
        // update.
        dataBaseHelper.delete(password);
        mRecyclerViewAdapter.delete(password);
    }

    private void addPassword() {
        Intent intent = new Intent(getActivity(), AddPassActivity.class);
        // MODE_ADD is both the mode and the request code; onActivityResult inserts only for it.
        intent.putExtra(AddPassActivity.KEY_MODE, AddPassActivity.MODE_ADD);
        // The request code equals MODE_ADD, which onActivityResult uses to choose an insert.
        startActivityForResult(intent, AddPassActivity.MODE_ADD);
    }

    private void editPassword(int position, Password password) {
        Intent intent = new Intent(getActivity(), AddPassActivity.class);
        // MODE_EDIT is both the mode and the request code. The position and current values are
        // passed so they can be prefilled and the position returned.
        intent.putExtra(AddPassActivity.KEY_MODE, AddPassActivity.MODE_EDIT);
        intent.putExtra(AddPassActivity.KEY_POSITION, position);
        intent.putExtra(AddPassActivity.KEY_NAME, password.getName());
        intent.putExtra(AddPassActivity.KEY_PASS, password.getPass());
        startActivityForResult(intent, AddPassActivity.MODE_EDIT);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
            Password password = new Password();
            // A missing KEY_POSITION yields -1 and a new Password for an add. A position of 0 or
            // more fetches the adapter's existing object, so an edit changes that object in place
            // and it keeps any other fields it holds.
            int position = data.getIntExtra(AddPassActivity.KEY_POSITION, -1);
            if(position >= 0) {
                password = mRecyclerViewAdapter.getPasswordByIndex(position);
            }
            String name = data.getStringExtra(AddPassActivity.KEY_NAME);
            String pass = data.getStringExtra(AddPassActivity.KEY_PASS);
            // Both fields are overwritten with whatever the result carried, including null if an
            // extra is absent.
            password.setName(name);
            password.setPass(pass);

			// The request code, not the returned mode, selects insert or update; any other code
			// changes nothing.
			switch (requestCode) {
			case AddPassActivity.MODE_ADD:
                dataBaseHelper.insert(password);
                mRecyclerViewAdapter.insert(password);
				break;
			case AddPassActivity.MODE_EDIT:
                dataBaseHelper.update(password);
                mRecyclerViewAdapter.edit(password, position);
				break;
			}
		}
        // Runs for every result, cancelled ones included, redrawing the whole list.
        mRecyclerViewAdapter.notifyDataSetChanged();
	}

    /**
     * Public, so callers outside the fragment can add a ready-made Password, in the same
     * database-then-adapter order as the add flow.
     */
    public void addPassword(Password password) {
        dataBaseHelper.insert(password);
        mRecyclerViewAdapter.insert(password);
    }
}
