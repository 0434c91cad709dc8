package com.ixmeno.wifipassgen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.fragment.CreatePasswordFragment;
import com.ixmeno.wifipassgen.fragment.LoginFragment;
import com.ixmeno.wifipassgen.fragment.RestorePasswordFragment;
import com.ixmeno.wifipassgen.util.LoginCallback;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

/**
 * Login screen: creating the password on the first start, asking for it later, restoring it by the
 * secret answer. Back leaves with RESULT_CANCELED.
 */
public class LoginActivity extends GrandGoogleAnalyticsActivity implements LoginCallback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// After re-creation the fragment manager restores the shown fragment.
		if (savedInstanceState != null) return;

		SimpleDataCommon data = SimpleDataCommon.getInstance(this);
		if (!data.getFisrtStart())
		{
			showFragment(new CreatePasswordFragment());
		} else if (!TextUtils.isEmpty(data.getLoginPass()))
		{
			showFragment(new LoginFragment());
		} else
		{
			// No password to ask for: the incoming extras go back with RESULT_OK, as the fragments do.
			Intent result = new Intent();
			Bundle oExtras = getIntent().getExtras();
			if (oExtras != null)
				result.putExtras(oExtras);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private void showFragment(Fragment fragment)
	{
		getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commit();
	}

	@Override
	public void onRestorePassword()
	{
		showFragment(new RestorePasswordFragment());
	}

	@Override
	public void onRestoreSuccess()
	{
		showFragment(new CreatePasswordFragment());
	}
}
