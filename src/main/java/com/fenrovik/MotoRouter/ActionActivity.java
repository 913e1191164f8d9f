/*
 * Lets the user report an event of one of four kinds, with sub-type spinners, a memo and an
 * address, and send it off. The top spinner decides which group of sub-type spinners is visible
 * and, in GetData, which sub-type IDs are filled in. Both OK buttons check the stored GPSok flag,
 * set DateFactClose and open a yes/no dialog whose Yes runs SendAction. SendAction calls GetData
 * on a worker thread, then reports the outcome, read from eWS and tableOsm_Str, back on the UI
 * thread. When MemberStatusID is above zero, tapping the GPS label opens MapAddrActivity, and its
 * OK result fills the address field.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class ActionActivity extends Menu_Main {
	Spinner ActionType_spinner;
	Button Cancel_but;
	Button Ok_but, Ok_fin_but;

	TextView GPS_Lbl;

	LinearLayout DTP_Layout;
	Spinner DTP_Type_spinner;
	Spinner Postrad_Type_spinner;
	Spinner Na_Hodu_Type_spinner;

	LinearLayout Polomka_Layout;
	Spinner Polomka_Type_spinner;
	Spinner Polomka_Nugno_Type_spinner;

	LinearLayout Ugon_Layout;
	Spinner Ugon_Type_spinner;

	LinearLayout Prochee_Layout;
	Spinner Prochee_Type_spinner;

	EditText memo_edit_text;
	EditText addr_edit_text;

	/**
	 * Kept as the text "True" or "False"; GetData uses it to choose "F31an" over "F31n", so it
	 * must be set before the confirm dialog leads to SendAction.
	 */
	String DateFactClose = "False";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.action);
		Registred_Chek(this);

		// These inherited flags are set before getGPS(-1) so that the position lookup started
		// there sees them.
		isReverseGeocoding = true;
		isReverseGeocodingEditText = true;
		isUseNetsPos = false;
		getGPS(-1);

		DTP_Layout = (LinearLayout) findViewById(R.id.DTP_Layout);
		Polomka_Layout = (LinearLayout) findViewById(R.id.Polomka_Layout);
		Ugon_Layout = (LinearLayout) findViewById(R.id.Ugon_Layout);

		memo_edit_text = (EditText) findViewById(R.id.memo_edit_text);
		addr_edit_text = (EditText) findViewById(R.id.addr_edit_text);

		Prochee_Layout = (LinearLayout) findViewById(R.id.Prochee_Layout);

		// Each spinner below gets its entries from its own string array, shown with my_spinner and
		// the platform dropdown layout.
		ActionType_spinner = (Spinner) findViewById(R.id.ActionType_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.action_type_array,
						R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ActionType_spinner.setAdapter(adapter);

		DTP_Type_spinner = (Spinner) findViewById(R.id.DTP_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.dtp_type_array,
				R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DTP_Type_spinner.setAdapter(adapter);

		Postrad_Type_spinner = (Spinner) findViewById(R.id.Postrad_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.postrad_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Postrad_Type_spinner.setAdapter(adapter);

		Na_Hodu_Type_spinner = (Spinner) findViewById(R.id.Na_Hodu_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.na_hodu_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Na_Hodu_Type_spinner.setAdapter(adapter);

		Polomka_Type_spinner = (Spinner) findViewById(R.id.Polomka_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.polomka_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Polomka_Type_spinner.setAdapter(adapter);

		Polomka_Nugno_Type_spinner = (Spinner) findViewById(R.id.Polomka_Nugno_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.polomka_nugno_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Polomka_Nugno_Type_spinner.setAdapter(adapter);

		Ugon_Type_spinner = (Spinner) findViewById(R.id.Ugon_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.ugon_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Ugon_Type_spinner.setAdapter(adapter);

		Prochee_Type_spinner = (Spinner) findViewById(R.id.Prochee_Type_spinner);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.prochee_type_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Prochee_Type_spinner.setAdapter(adapter);

		// Fires on every selection, including the first one made when the adapter is attached, so
		// one group is visible from the start.
		ActionType_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						ActionTypeShow(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});

		Cancel_but = (Button) findViewById(R.id.Cancel_but);
		Cancel_but.setVisibility(View.VISIBLE);
		Cancel_but.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean Res = false;

				// Returning true on ACTION_DOWN keeps the later events for this view, so ACTION_UP
				// arrives and can restore the background; finish() already runs on the press
				// itself.
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Res = true;

					Cancel_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
					finish();

				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Res = true;

					Cancel_but.setBackgroundResource(R.layout.bg_but_pan_off);
				}

				return Res;
			}
		});

		Ok_but = (Button) findViewById(R.id.Ok_but);
		Ok_but.setVisibility(View.VISIBLE);
		Ok_but.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean Handled = false;

				// A press is accepted only when the stored GPSok flag equals "True" in any case.
				// Otherwise the GPS message goes to the error dialog and no send is offered.
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Handled = true;

					Ok_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
					
					String Res = "";
					if (prefs.getString("GPSok", "False")
							.equalsIgnoreCase("True")) {
						Res = "Ok";
					} else {
						Res = "Ваша GPS позиция устарела. Обеспечьте возможность устройству определить Вашу GPS позицию.";
					}

					if (Res.equalsIgnoreCase("Ok")) {
						// "False" makes GetData call GetWS_Str16 with "F31n"; this button and
						// Ok_fin_but differ only in this value.
						DateFactClose = "False";
						showDialog(SendAction_YesNo_DIALOG);
					} else {
						ErrorDIALOGsetMessage = Res;
						showDialog(Error_DIALOG);
					}

				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Handled = true;

					Ok_but.setBackgroundResource(R.layout.bg_but_pan_off);
				}

				return Handled;
			}
		});

		Ok_fin_but = (Button) findViewById(R.id.Ok_fin_but);
		Ok_fin_but.setVisibility(View.VISIBLE);
		Ok_fin_but.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean Handled = false;

				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Handled = true;

					Ok_fin_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
					String Res = "";
					if (prefs.getString("GPSok", "False")
							.equalsIgnoreCase("True")) {
						Res = "Ok";
					} else {
						// Res is still empty here, so += gives the same text as the plain
						// assignment in Ok_but.
						Res += "Ваша GPS позиция устарела. Обеспечьте возможность устройству определить Вашу GPS позицию.";
					}
					
					if (Res.equalsIgnoreCase("Ok")) {
						DateFactClose = "True";
						showDialog(SendAction_YesNo_DIALOG);
					} else {
						ErrorDIALOGsetMessage = Res;
						showDialog(Error_DIALOG);
					}

				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Handled = true;

					Ok_fin_but.setBackgroundResource(R.layout.bg_but_pan_off);
				}

				return Handled;
			}
		});

		// parseInt throws if the stored value is not a whole number. With the default "0", or any
		// value of zero or less, GPS_Lbl is never looked up and stays null.
		int isMemberIdStatus_True = Integer.parseInt(prefs.getString(
				"MemberStatusID", "0"));
		if (isMemberIdStatus_True > 0) {
			GPS_Lbl = (TextView) findViewById(R.id.GPS_Lbl);
			GPS_Lbl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent me) {
					boolean Res = false;

					if (me.getAction() == MotionEvent.ACTION_DOWN) {
						Res = true;

						GPS_Lbl.setBackgroundColor(Color.argb(255, 255, 153,
								51));

						// The Handler is created on the UI thread, so the posted reset runs there
						// and clears the highlight one second after the press, even if no
						// ACTION_UP comes.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								GPS_Lbl.setBackgroundColor(Color.argb(0, 255,
										255, 255));
							}
						}, 1000);

						// Both location listeners are stopped before the map opens; each removal
						// swallows its own exception so that a failure in one does not skip the
						// other.
						try {
							locationManager
									.removeUpdates(MylocationListener);
						} catch (Exception e) {
						}
						try {
							locationManager
									.removeUpdates(MylocationListener_WiFi);
						} catch (Exception e) {
						}
						((TextView) findViewById(R.id.myLocationText))
								.setText("map");

						GPS_ProgressBar.setVisibility(View.GONE);

						Intent intent = new Intent(ActionActivity.this, MapAddrActivity.class);
						// onActivityResult does not check the request code, only the result code.
						startActivityForResult(intent, MapAddr_Activity);

					} else if (me.getAction() == MotionEvent.ACTION_UP) {
						Res = true;

						GPS_Lbl.setBackgroundColor(Color.argb(0, 255, 255, 255));
					}
					return Res;
				}
			});
		}
	}

	/**
	 * Hides all four groups first, then shows the one for the position. Example: position 2 shows
	 * only Ugon_Layout; any position above 3 leaves all four hidden.
	 */
	private void ActionTypeShow(int position) {
		DTP_Layout.setVisibility(View.GONE);
		Polomka_Layout.setVisibility(View.GONE);
		Ugon_Layout.setVisibility(View.GONE);
		Prochee_Layout.setVisibility(View.GONE);
		switch (position) {
		case 0:
			DTP_Layout.setVisibility(View.VISIBLE);
			break;
		case 1:
			Polomka_Layout.setVisibility(View.VISIBLE);
			break;
		case 2:
			Ugon_Layout.setVisibility(View.VISIBLE);
			break;
		case 3:
			Prochee_Layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sub-type spinner positions are read with getLastVisiblePosition, and the action type is read
	 * the same way.
	 */
	private void GetData() {
		String ActionTypeID = Integer.toString(ActionType_spinner
				.getLastVisiblePosition());

		// Every sub-type ID starts at "-1", and only the group that matches the action type
		// overwrites its own. Example: action type "1" fills PolomkaTypeID and PolomkaNugnoTypeID
		// and sends "-1" for the other five.
		String DtpTypeID = "-1";
		String PostradTypeID = "-1";
		String NaHoduTypeID = "-1";
		String PolomkaTypeID = "-1";
		String PolomkaNugnoTypeID = "-1";
		String UgonTypeID = "-1";
		String ProcheeTypeID = "-1";

		if (ActionTypeID.equalsIgnoreCase("0")) {
			DtpTypeID = Integer.toString(DTP_Type_spinner
					.getLastVisiblePosition());
			PostradTypeID = Integer.toString(Postrad_Type_spinner
					.getLastVisiblePosition());
			NaHoduTypeID = Integer.toString(Na_Hodu_Type_spinner
					.getLastVisiblePosition());
		}
		if (ActionTypeID.equalsIgnoreCase("1")) {
			PolomkaTypeID = Integer.toString(Polomka_Type_spinner
					.getLastVisiblePosition());
			PolomkaNugnoTypeID = Integer.toString(Polomka_Nugno_Type_spinner
					.getLastVisiblePosition());
		}
		if (ActionTypeID.equalsIgnoreCase("2")) {
			UgonTypeID = Integer.toString(Ugon_Type_spinner
					.getLastVisiblePosition());
		}
		if (ActionTypeID.equalsIgnoreCase("3")) {
			ProcheeTypeID = Integer.toString(Prochee_Type_spinner
					.getLastVisiblePosition());
		}

		String Memo = memo_edit_text.getText().toString();

		// Longitude, latitude and accuracy come from preferences as strings, each "-1" when
		// absent.
		String iX = prefs.getString("lngs", "-1");
		String iY = prefs.getString("lats", "-1");
		String accs = prefs.getString("accs", "-1");

		String addr = addr_edit_text.getText().toString();

		String Fan = "F31n";
		if (DateFactClose.equalsIgnoreCase("True")) Fan = "F31an";
		GetWS_Str16(Fan, ActionTypeID, DtpTypeID, PostradTypeID, NaHoduTypeID,
				PolomkaTypeID, PolomkaNugnoTypeID, UgonTypeID, ProcheeTypeID,
				Memo, iX, iY, accs, addr);
	}

	/**
	 * Must be called on the UI thread, because mHandler attaches to the calling thread's looper
	 * and the result runnable has to show dialogs there.
	 */
	private void SendAction() {
		final Handler mHandler = new Handler();
		final ProgressDialog di = ProgressDialog.show(this, "",
				"Запрос к серверу ...", true);

		new Thread() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});

				// An exception from GetData is only printed; the result runnable still runs and
				// decides from whatever eWS and tableOsm_Str hold at that point.
				try {
					GetData();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mHandler.post(new Runnable() {
					public void run() {
						di.dismiss();

						// A non-null eWS takes priority over tableOsm_Str. Only a tableOsm_Str of
						// "True" (any case) counts as success; then the activity sets RESULT_Ok
						// and finishes. Any other value is shown after the failure text.
						if (eWS != null) {
							ErrorDIALOGsetMessage = myError(eWS.toString());
							showDialog(Error_DIALOG);
						} else {
							if (tableOsm_Str.equalsIgnoreCase("True")) {
								ErrorDIALOGsetMessage = "Информация передана.";
								showDialog(Alert_DIALOG);

								setResult(RESULT_Ok);
								finish();
							} else {
								ErrorDIALOGsetMessage = "Ошибка. Информация НЕ передана. "
										+ myError(tableOsm_Str);
								showDialog(Error_DIALOG);
							}
						}
					}
				});
			}
		}.start();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Dialog ids the superclass already builds, such as Error_DIALOG and Alert_DIALOG, come
		// from there; only a null from it lets this switch build SendAction_YesNo_DIALOG or return
		// null.
		Dialog Super = super.onCreateDialog(id);
		if (Super == null) {
			Dialog dialog;

			switch (id) {
				case SendAction_YesNo_DIALOG:
					AlertDialog.Builder ChekIn_YesNoDialog = new AlertDialog.Builder(
							this);
					ChekIn_YesNoDialog.setTitle("Motocitizen");
					ChekIn_YesNoDialog.setMessage("Передать?");
					ChekIn_YesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							SendAction();
						}
					});
					// The No handler does nothing, and the AlertDialog closes itself after the
					// click.
					ChekIn_YesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
						}
					});
					dialog = ChekIn_YesNoDialog.create();
					break;
				default:
					dialog = null;
			}
			return dialog;
		} else {
			return Super;
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		// Only RESULT_Ok changes the form: the address comes from the GPS_addr preference, falling
		// back to "нет", and the address field is made visible.
		if (resCode == RESULT_Ok) {
			addr_edit_text.setText(prefs.getString("GPS_addr", "нет"));
			addr_edit_text.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.myLocationText)).setText("m ok");
		}
	}
}
