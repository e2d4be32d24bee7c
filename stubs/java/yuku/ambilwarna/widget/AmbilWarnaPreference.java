/*
 * Stand-in for the AmbilWarna colour-picker preference (android-ambilwarna), a library no registry
 * serves. It shows the stored colour beside its title; a click opens a dialog where a touch on
 * the hue strip picks the hue and a touch on the square picks saturation (left to right) and
 * brightness (top to bottom); OK stores the new colour as an int.
 */
package yuku.ambilwarna.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.b.a.R;

public class AmbilWarnaPreference extends Preference {
	private int value = Color.WHITE;
	private AlertDialog dialog;
	private final float[] hsv = new float[3];
	private View satBriView;
	private View newColorView;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(R.id.ambilwarna_pref_widget_kotak).setBackgroundColor(value);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		String colour = a.getString(index);
		return colour == null ? Color.WHITE : Color.parseColor(colour);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restoreValue) {
			persistInt(value);
		}
	}

	@Override
	protected void onClick() {
		Color.colorToHSV(value, hsv);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.ambilwarna_dialog, null);
		satBriView = view.findViewById(R.id.ambilwarna_viewSatBri);
		newColorView = view.findViewById(R.id.ambilwarna_warnaBaru);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(value);
		view.findViewById(R.id.ambilwarna_viewHue).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hsv[0] = 360f * (1f - fraction(event.getY(), v.getHeight()));
				showColor();
				return true;
			}
		});
		satBriView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hsv[1] = fraction(event.getX(), v.getWidth());
				hsv[2] = 1f - fraction(event.getY(), v.getHeight());
				showColor();
				return true;
			}
		});
		showColor();
		dialog = new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						int color = Color.HSVToColor(hsv);
						if (callChangeListener(color)) {
							value = color;
							persistInt(color);
							notifyChanged();
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static float fraction(float at, int size) {
		return size <= 0 ? 0f : Math.max(0f, Math.min(1f, at / size));
	}

	/** The square shows the full colour of the hue; the new-colour box shows the pick. */
	private void showColor() {
		satBriView.setBackgroundColor(Color.HSVToColor(new float[] { hsv[0], 1f, 1f }));
		newColorView.setBackgroundColor(Color.HSVToColor(hsv));
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}
