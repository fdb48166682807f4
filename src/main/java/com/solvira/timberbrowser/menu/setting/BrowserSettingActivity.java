/*
 * Shows the browser's settings screen, with rows for version, rating, feedback, report and privacy
 * policy, each wired in initViews to the shared onClick handler. onCreate inflates the layout and
 * calls initViews once, and onStart may restart usage statistics after the app returns from the
 * background. onClick routes by view id: the version and rate rows open the app's store page, the
 * feedback and report rows build a prefilled email shown through a chooser, and the privacy row
 * opens a page whose address comes from a string resource. getLocalVersionName supplies the
 * version line of the email body.
 */
package com.solvira.timberbrowser.menu.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.regex.Pattern;

public class BrowserSettingActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout checkVersionLayout;
	RelativeLayout rateLayout;
	RelativeLayout feedbackLayout;
	RelativeLayout sendReportLayout;
	RelativeLayout legalInfoLayout;
	RelativeLayout privacyPolicyLayout;

	private Context context;

	private TextView checkVersionText;
	private TextView rateText;
	private TextView feedbackText;
	private TextView sendReportText;
	private TextView version2Text;

	private TextView legalInfoText;
	private TextView legalInfoDescText;
	private TextView versionInfoText;

	private LinearLayout backButton;

	StatisticsUtil statisticsUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_browser_setting);
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		Browser.Log("BrowserSettingActivity", "BrowserSettingActivity" + " onStart");

		// Browser.wasInBackground is a shared flag. Clearing it after reporting makes the report
		// and the statistics start happen once per return to the foreground, not on every onStart.
		if (Browser.wasInBackground) {
			StatisticsUtil.sendAppExeState(this, true);

					// The StatisticsUtil is created on first need and reused by later onStart
					// calls of this activity.
					if(statisticsUtil == null){
						statisticsUtil = new StatisticsUtil(this);
					}
					statisticsUtil.start();

			Browser.wasInBackground = false;
		}

	}

	private void initViews() {
		context = this;
		checkVersionText = (TextView) findViewById(R.id.tv_check_version);
		checkVersionText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		rateText = (TextView) findViewById(R.id.tv_rate);
		rateText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		feedbackText = (TextView) findViewById(R.id.tv_feedback);
		feedbackText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		sendReportText = (TextView) findViewById(R.id.tv_send_report);
		sendReportText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		version2Text = (TextView) findViewById(R.id.tv_version2);
		version2Text.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		versionInfoText = (TextView) findViewById(R.id.tv_versioninfo);
		versionInfoText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		legalInfoText = (TextView) findViewById(R.id.tv_legal_info);
		legalInfoText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		legalInfoDescText = (TextView) findViewById(R.id.tv_legal_info_desc);
		legalInfoDescText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		checkVersionLayout = (RelativeLayout) findViewById(R.id.rel_check_version);
		checkVersionLayout.setOnClickListener(this);
		rateLayout = (RelativeLayout) findViewById(R.id.rel_rate);
		rateLayout.setOnClickListener(this);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rel_feedback);
		feedbackLayout.setOnClickListener(this);
		sendReportLayout = (RelativeLayout) findViewById(R.id.rel_send_report);
		sendReportLayout.setOnClickListener(this);
		legalInfoLayout = (RelativeLayout) findViewById(R.id.rel_legal_info);
		legalInfoLayout.setOnClickListener(this);
		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.rel_privacy_policy);
		privacyPolicyLayout.setOnClickListener(this);

		// If the package lookup throws, packageInfo stays null and the version label keeps
		// whatever text the layout gives it.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(packageInfo != null){
			versionInfoText.setText(packageInfo.versionName);
		}

		backButton = (LinearLayout) findViewById(R.id.ll_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both rows fall through to the same store-page intent.
		case R.id.rel_check_version:
		case R.id.rel_rate: {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.solvira.timberbrowser"));
			// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving the
			// screen, so onUserLeaveHint is not called for it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		}
			break;

		case R.id.rel_feedback:
		case R.id.rel_send_report: {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			// Accounts are counted only to decide on the warning toast. With zero email-like
			// account names the toast shows, but the email chooser still opens below.
			Account[] accounts = AccountManager.get(this).getAccounts();
			int count = 0;
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					Browser.Log("email==" + account.name);
					count++;
				}
			}
			if (count == 0)
				Toast.makeText(getApplicationContext(), getString(R.string.setting_email_not_exist), Toast.LENGTH_SHORT).show();

			String os_version = Build.VERSION.RELEASE;
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;

			Uri uri=Uri.parse("mailto:"+getString(R.string.admin_email));

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_contactus));

			String ver=getLocalVersionName(this);

			// The body lines run in this order: app version, the Android label, manufacturer,
			// model and OS release, then a blank line and the description prompt. An empty string
			// from getLocalVersionName leaves the version label with nothing after it.
			emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_appver) + ver + "\n" +
					getString(R.string.setting_android) + "\n" +
					getString(R.string.setting_manufacturer) + " " + manufacturer+ "\n" +
					getString(R.string.setting_model) + " " + model + "\n" +
					getString(R.string.setting_osver) + " " + os_version + "\n\n" +
					getString(R.string.setting_description));

			// Wrapping the intent in a chooser lets the user pick which mail app handles the
			// mailto address.
			BrowserSettingActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.setting_email_title)));
		}

			break;

		case R.id.rel_privacy_policy:
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.privacy_policy_site)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	  /**
	   * Returns the installed versionName, or an empty string when the package manager cannot find
	   * this package.
	   */
	  public String getLocalVersionName(Context ctx) {
		  String curVersionName="";
		  try {
			  PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			  return pi.versionName;
		  } catch (PackageManager.NameNotFoundException e) {
			  e.printStackTrace();
		  }
		  return curVersionName;
		  
	  }
	  
}
