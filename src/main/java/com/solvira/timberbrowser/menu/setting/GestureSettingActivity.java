/*
 * Lets the user pick one of six gesture button positions, three on the left and three on the
 * right, numbered 0 to 5, and stores the choice under the "gesloca" preference. initViews sets the
 * background by the saved hand, loads the saved position or a default, and highlights that button.
 * A button tap starts a GestureSaveThread, which sends the position number to handler and saves
 * it; handler applies the view changes on the thread it was created on and shows the confirmation
 * text. The thread then blocks back presses for one second through saving and closes the screen.
 */
package com.solvira.timberbrowser.menu.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class GestureSettingActivity extends BaseActivity{

	private Button leftButton1;
	private Button leftButton2;
	private Button leftButton3;
	
	private Button rightButton1;
	private Button rightButton2;
	private Button rightButton3;
	
	private TextView alarmText;
	
	private String hand;
	
	private Context context;
	
	StatisticsUtil statisticsUtil;
	
	private int location;
	
	private RelativeLayout gestureMainLayout;
	
	/**
	 * This is true only during the one-second pause after a choice. onBackPressed reads it on the
	 * UI thread while the save thread writes it.
	 */
	private boolean saving;
	
	/**
	 * Message what is the position number: 0 to 2 are left buttons 1 to 3, and 3 to 5 are right
	 * buttons 1 to 3. The chosen button gets the pressed drawable and the other five are hidden.
	 * Any other value changes no button but still sets the text.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				leftButton1.setBackgroundResource(R.drawable.gesture_l_p);
				leftButton2.setVisibility(Button.INVISIBLE);
				leftButton3.setVisibility(Button.INVISIBLE);
				
				rightButton1.setVisibility(Button.INVISIBLE);
				rightButton2.setVisibility(Button.INVISIBLE);
				rightButton3.setVisibility(Button.INVISIBLE);
				
				break;
			
			case 1:
				leftButton1.setVisibility(Button.INVISIBLE);
				leftButton2.setBackgroundResource(R.drawable.gesture_l_p);
				leftButton3.setVisibility(Button.INVISIBLE);
				
				rightButton1.setVisibility(Button.INVISIBLE);
				rightButton2.setVisibility(Button.INVISIBLE);
				rightButton3.setVisibility(Button.INVISIBLE);
				
				break;
			case 2:
				leftButton1.setVisibility(Button.INVISIBLE);
				leftButton2.setVisibility(Button.INVISIBLE);
				leftButton3.setBackgroundResource(R.drawable.gesture_l_p);
				
				rightButton1.setVisibility(Button.INVISIBLE);
				rightButton2.setVisibility(Button.INVISIBLE);
				rightButton3.setVisibility(Button.INVISIBLE);
				
				break;
			case 3:
				leftButton1.setVisibility(Button.INVISIBLE);
				leftButton2.setVisibility(Button.INVISIBLE);
				leftButton3.setVisibility(Button.INVISIBLE);
				
				rightButton1.setBackgroundResource(R.drawable.gesture_r_p);
				rightButton2.setVisibility(Button.INVISIBLE);
				rightButton3.setVisibility(Button.INVISIBLE);
				
				break;
			case 4:
				leftButton1.setVisibility(Button.INVISIBLE);
				leftButton2.setVisibility(Button.INVISIBLE);
				leftButton3.setVisibility(Button.INVISIBLE);
				
				rightButton1.setVisibility(Button.INVISIBLE);
				rightButton2.setBackgroundResource(R.drawable.gesture_r_p);
				rightButton3.setVisibility(Button.INVISIBLE);
				break;
			case 5:
				leftButton1.setVisibility(Button.INVISIBLE);
				leftButton2.setVisibility(Button.INVISIBLE);
				leftButton3.setVisibility(Button.INVISIBLE);
				
				rightButton1.setVisibility(Button.INVISIBLE);
				rightButton2.setVisibility(Button.INVISIBLE);
				rightButton3.setBackgroundResource(R.drawable.gesture_r_p);
				break;
			}
			
			alarmText.setText(context.getResources().getString(R.string.gesture_alrim_2));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_gesture_setting);
		initViews();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Browser.Log("GestureSettingActivity", "GestureSettingActivity"+ " onStart");
		
		if(Browser.wasInBackground){
			StatisticsUtil.sendAppExeState(this,true);
			
					if(statisticsUtil == null){
						statisticsUtil = new StatisticsUtil(this);
					}
					statisticsUtil.start();

			Browser.wasInBackground = false;
		}
	}
	private void initViews(){
		context = this;
		saving = false;
		gestureMainLayout = (RelativeLayout)findViewById(R.id.rel_gesture_setting_main);
		hand = "right";
		hand = DevicePreferences.restore(context, "hand");
		if( hand.equals("left")){
			gestureMainLayout.setBackgroundResource(R.drawable.gesture_setting_left);
		} else {
			gestureMainLayout.setBackgroundResource(R.drawable.gesture_setting_right);
		}
		// This is the default position when nothing is saved: the third button of the chosen side,
		// which is 2 for "left" and 5 for any other hand value.
		if(hand.equals("left"))
			location = 2;
		else
			location = 5;
		
		// A saved value replaces the default, so a stored "1" highlights leftButton2. A value
		// outside 0 to 5 matches no case in the switch below and highlights nothing.
		try {
			location = Integer.parseInt(DevicePreferences.restore(context, "gesloca"));
		} catch (Exception e) {
			// no saved location yet: keep the default for the hand
		}
		
		rightButton1 = (Button)findViewById(R.id.btn_right1);
		rightButton2 = (Button)findViewById(R.id.btn_right2);
		rightButton3 = (Button)findViewById(R.id.btn_right3);
		
		leftButton1 = (Button)findViewById(R.id.btn_left1);
		leftButton2 = (Button)findViewById(R.id.btn_left2);
		leftButton3 = (Button)findViewById(R.id.btn_left3);
		
		switch(location)
		{
		case 0:
			leftButton1.setBackgroundResource(R.drawable.gesture_l_p);
			break;
		case 1:
			leftButton2.setBackgroundResource(R.drawable.gesture_l_p);
			break;
		case 2:
			leftButton3.setBackgroundResource(R.drawable.gesture_l_p);
			break;
		case 3:
			rightButton1.setBackgroundResource(R.drawable.gesture_r_p);
			break;
		case 4:
			rightButton2.setBackgroundResource(R.drawable.gesture_r_p);
			break;
		case 5:
			rightButton3.setBackgroundResource(R.drawable.gesture_r_p);
			break;
		}
		
		alarmText = (TextView)findViewById(R.id.tv_gesture_alrim);
		alarmText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
	}
	
	/**
	 * Runs for the tapped view. The save and the one-second wait happen on a separate thread, so
	 * the UI thread stays free to draw the highlight before the screen closes.
	 */
	public void onClick(View v) {
		GestureSaveThread thread = new GestureSaveThread(context, v.getId());
		thread.start();
	}

	@Override
	public void onBackPressed() {
		// While saving is true a back press is ignored, so the confirmation stays visible until
		// the thread calls finish.
		if(!saving)
			finish();
	}

	class GestureSaveThread extends Thread
	{
		private int buttonId;
		private Context context;
		public GestureSaveThread(Context context, int buttonId)
		{
			this.buttonId = buttonId;
			this.context = context;
		}
		
		@Override
		public void run()
		{
			try {
				// Each button id maps to the same number for the handler message and for the saved
				// string, so btn_right2 sends 4 and saves "4". An id not listed here sends and
				// saves nothing, but still leads to the wait and finish below.
				switch(buttonId)
				{
				case R.id.btn_left1:
					handler.sendEmptyMessage(0);
					DevicePreferences.save(context, "gesloca", "0");
					break;
				case R.id.btn_right1:
					handler.sendEmptyMessage(3);
					DevicePreferences.save(context, "gesloca", "3");
					break;
				case R.id.btn_left2:
					handler.sendEmptyMessage(1);
					DevicePreferences.save(context, "gesloca", "1");
					break;
				case R.id.btn_right2:
					handler.sendEmptyMessage(4);
					DevicePreferences.save(context, "gesloca", "4");
					break;
				case R.id.btn_left3:
					handler.sendEmptyMessage(2);
					DevicePreferences.save(context, "gesloca", "2");
					break;
				case R.id.btn_right3:
					handler.sendEmptyMessage(5);
					DevicePreferences.save(context, "gesloca", "5");
					break;
				}
				
				// Block back presses while the chosen location is shown, then close
				saving = true;
				
				sleep(1000);
				
				saving = false;
				// Clearing saving before finish returns back presses to normal handling while the
				// screen is still shown.
				finish();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
