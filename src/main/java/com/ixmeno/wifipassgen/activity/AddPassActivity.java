/*
 * Screen for adding a new password entry or editing an existing one. The caller passes KEY_MODE in
 * the intent extras, plus name, pass and position when editing. On a valid save the activity
 * returns name and pass, and position in edit mode only, through setResult(RESULT_OK) and then
 * finishes. A letter avatar follows the first character of the name field. The first button fills
 * the password field from the generator using the stored settings. Every touch resets the
 * screen-protect timer.
 */
package com.ixmeno.wifipassgen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.ImageManager;
import com.ixmeno.wifipassgen.util.PassGenerator;
import com.ixmeno.wifipassgen.util.ScreenProtectHelper;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

public class AddPassActivity extends GrandGoogleAnalyticsActivity implements View.OnClickListener
{	
	/**
	 * Extra keys, shared by the incoming intent and the result intent.
	 */
	public static final String KEY_MODE = "mode";
	public static final String KEY_NAME = "name";
	public static final String KEY_PASS = "pass";	
	public static final String KEY_POSITION = "position";
	public static final String KEY_DELETE = "delete";
	
	public static final int MODE_ADD = 0;
	public static final int MODE_EDIT = 1;	
		
	private ImageView mIconImageView;
	private EditText mNameEditText;
	private EditText mPassEditText;
	
	private int mMode;
	/**
	 * Only read from the extras in edit mode, and only returned in edit mode.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mIconImageView = (ImageView) findViewById(R.id.iv_icon);
		updateIcon(getString(R.string.name_service));		
		
		mNameEditText = (EditText) findViewById(R.id.ed_name);
		mPassEditText = (EditText) findViewById(R.id.ed_pass);		
		
		mNameEditText.addTextChangedListener(new TextWatcher() 
		{
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// An emptied name field falls back to the name_service string, because updateIcon
				// cannot take an empty string.
				if (s.length() > 0)
				{
					updateIcon(s.toString());					
				} else 
				{
					updateIcon(getString(R.string.name_service));
				}
			} });		
		
		Button btnFirst = (Button) findViewById(R.id.btnFirst);
		Button btnSecond = (Button) findViewById(R.id.btnSecond);
		
		btnFirst.setOnClickListener(this);
		btnSecond.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		// A missing KEY_MODE yields 0, which is MODE_ADD.
		mMode = extras.getInt(KEY_MODE);		
		
		// Any mode value other than MODE_ADD takes the edit branch.
		if (mMode == MODE_ADD)
		{
			btnFirst.setText(getString(R.string.generate_pass));
			btnSecond.setText(getString(R.string.save));		
			
			getSupportActionBar().setTitle(getString(R.string.adding_pass));
			
		} else  //edit
		{
			btnFirst.setText(getString(R.string.create_new_pass));
			btnSecond.setText(getString(R.string.save));
			
			getSupportActionBar().setTitle(getString(R.string.editing_pass));
			
			String name = extras.getString(KEY_NAME);
			String pass = extras.getString(KEY_PASS);
			mPosition = extras.getInt(KEY_POSITION);
			
			mNameEditText.setText(name);
			mPassEditText.setText(pass);
		}
	}

	private void updateIcon(String name)	
	{   
		// Draws an avatar from the first character in upper case, so "home" gives "H". Callers
		// must pass a non-empty string, since substring(0, 1) throws on "".
		mIconImageView.setImageBitmap(ImageManager.drawAvatarBySign(this, name.substring(0, 1).toUpperCase()));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnFirst:
			{
				// создание нового пароля из настроек
				SimpleDataCommon data = SimpleDataCommon.getInstance(this);
				// The generator is asked for the stored length setting plus 4. A stored 8, for
				// example, is passed as 12, together with the four character-class switches.
				String pass = PassGenerator.generatePass(this, data.getSettingsLength() + 4, data.getSettingsUp(), 
																		data.getSettingsDown(), 
																		data.getSettingsDigital(), 
																		data.getSettingsSpec());
				mPassEditText.setText(pass);				
				break;
			}
			case R.id.btnSecond:
			{
				String name = mNameEditText.getText().toString();
				String pass = mPassEditText.getText().toString();
				
				// The name is checked before the password, so at most one toast appears per tap.
				// Nothing is returned until both fields are non-empty.
				if (TextUtils.isEmpty(name))
				{
					Toast.makeText(this, getString(R.string.add_name), Toast.LENGTH_SHORT).show();//добавьте название					
				} else 
				{
					if (TextUtils.isEmpty(pass))
					{
						Toast.makeText(this, getString(R.string.add_pass), Toast.LENGTH_SHORT).show();//добавьте пароль
					} else
					{
						Intent data = new Intent();
						data.putExtra(KEY_NAME, name);
						data.putExtra(KEY_PASS, pass);
						// Position is added only when editing, so in add mode the caller receives
						// just name and pass.
						if (mMode == MODE_EDIT)
						{
							data.putExtra(KEY_POSITION, mPosition);
						}
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			}
			default:
				break;
		}		
	}
	
	@Override
	public void onBackPressed()
	{
		// Only delegates to the default behaviour, which finishes without setResult, so the caller
		// receives RESULT_CANCELED and no data.
		super.onBackPressed();		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Each touch restarts the protection timer before the event is dispatched as usual.
		ScreenProtectHelper.getInstance(this).resetTime();
		return super.dispatchTouchEvent(ev);
	}
}
