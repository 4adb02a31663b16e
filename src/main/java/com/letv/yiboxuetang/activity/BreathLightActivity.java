/*
 * Holds the light state in three fields: on/off, colour and brightness. Each listener callback
 * updates its own field and then sends the whole state. The switch and a released colour pick send
 * at once. Brightness moves are debounced through handler so only the last one within 300 ms is
 * sent. sendLight chooses the socket or the IM channel from LeConfig.marker. The picked hue is
 * also saved to preferences so the picker reopens at it.
 */
package com.letv.yiboxuetang.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.OnColorChangedListener;
import com.letv.yiboxuetang.intface.OnLightSwitchToggleListener;
import com.letv.yiboxuetang.intface.OnLightnessChangedListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.view.BreathLightSwitch;
import com.letv.yiboxuetang.view.ColorPickerView;
import com.letv.yiboxuetang.view.LightnessController;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼吸灯: the device light's on/off, colour and brightness, sent to the device as
 * {"act":"light","open":0|1,"color":"#RRGGBB","brightness":1..100}.
 */
public class BreathLightActivity extends BaseActivity implements OnLightSwitchToggleListener,
		OnColorChangedListener, OnLightnessChangedListener {

	@InjectView(id = R.id.light_switch)
	private BreathLightSwitch mLightSwitch;
	@InjectView(id = R.id.color_picker)
	private ColorPickerView mColorPicker;
	@InjectView(id = R.id.lightness_controller)
	private LightnessController mLightnessController;

	/**
	 * Defaults sent until the user changes a control: on, white, and 50% brightness.
	 */
	private boolean mOpen = true;
	private int mColor = Color.WHITE;
	private int mBrightness = 50;

	/**
	 * Posted on the base class's handler, so brightness changes can be cancelled and re-posted.
	 */
	private final Runnable mSendLight = new Runnable() {
		@Override
		public void run() {
			sendLight();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breath_light);
		setTitle("呼吸灯");
		// A negative stored angle is clamped to 0, so the picker starts at hue 0.
		float angle = Math.max(0f, LePreference.getInstance().getFloat("init_picker_angle"));
		mColorPicker.setInitAngle(angle);
		// The colour starts fully saturated and bright at the stored hue. For example, angle 120
		// gives pure green, 0xFF00FF00.
		mColor = Color.HSVToColor(new float[]{angle, 1f, 1f});
		mLightSwitch.setOnLightSwitchToggleListener(this);
		mColorPicker.setColorPickerChangedListener(this);
		mLightnessController.setOnLightnessChangedListener(this);
	}

	@Override
	public void OnLightSwitchToggle(boolean off) {
		// The switch reports its new mSwitchOff.
		mOpen = !off;
		sendLight();
	}

	@Override
	public void onColorPickerPositionChanged(float x, float y, double hue, boolean released) {
		// Only the release of the picker changes the colour. Intermediate drag positions are
		// ignored.
		if (released) {
			// The hue is wrapped into 0..360, so 370 becomes 10. The same wrapped value is saved
			// for the next start.
			mColor = Color.HSVToColor(new float[]{(float) (hue % 360), 1f, 1f});
			LePreference.getInstance().save("init_picker_angle", (float) (hue % 360));
			sendLight();
		}
	}

	@Override
	public void onLightnessChanged(float minDegrees, float maxDegrees, boolean handler, double degrees) {
		// Maps the controller's angle onto 1..100. For example, with min 0, max 270 and degrees
		// 135 the result is 50. An angle at the minimum gives 0, which is raised to 1.
		mBrightness = Math.max(1, (int) Math.round((degrees - minDegrees) * 100 / (maxDegrees - minDegrees)));
		// The controller reports every move: send once the finger rests.
		this.handler.removeCallbacks(mSendLight);
		// Each move cancels the pending send and schedules a new one. Only a pause of 300 ms lets
		// sendLight run.
		this.handler.postDelayed(mSendLight, 300);
	}

	private void sendLight() {
		try {
			JSONObject light = new JSONObject();
			light.put("open", mOpen ? 1 : 0);
			// Masking drops the alpha byte and %06X keeps leading zeros. White gives "#FFFFFF",
			// and pure blue gives "#0000FF".
			light.put("color", String.format("#%06X", mColor & 0xFFFFFF));
			light.put("brightness", mBrightness);
			// With marker 2 the light fields are sent flat over the socket with code 202.
			// Otherwise they are wrapped as a string in the data field of an IM message with code
			// "app".
			if (LeConfig.marker == 2) {
				light.put("code", 202);
				light.put("act", "light");
				SocketThreadManager.getInstance().send(light.toString());
			} else {
				ImHelper im = LeXiaoXiaoBanApp.getInstance().getImHelper();
				// When the IM helper is missing or not logged in, nothing is sent and the change
				// stays only in the fields.
				if (im != null && im.isLogin()) {
					JSONObject jo = new JSONObject();
					jo.put("code", "app");
					jo.put("act", "light");
					jo.put("data", light.toString());
					im.send(jo.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending brightness send so it cannot run after the screen is gone.
		handler.removeCallbacks(mSendLight);
		super.onDestroy();
	}
}
