/*
 * Shows a list of events fetched from a web service around the user's stored coordinates, and lets
 * the user open, create, reload, hide or ban them. onCreate wires the list, its adapter and the
 * touch handlers, then OsmotryGetWSsynhro runs the request on a worker thread and posts GetWS_end
 * back through a Handler to rebuild OsmotryAL from the SOAP rows. The shared list OsmotryAL, the
 * current row selectedOsmotr and the prompt text sMes are set by the click and menu handlers and
 * read later by the dialogs. Hide and ban go through a confirmation dialog, call the service on a
 * worker thread and reload the list on success, and activities that return a matching result also
 * trigger a reload.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MotoRouterActivity extends Menu_Main
{
	private static final int MENU_CMD_EDIT = 1002;
	/**
	 * Each command value does two jobs: it is the order of a context-menu item, which
	 * onContextItemSelected switches on, and it is the dialog id passed to showDialog.
	 */
	private static final int MENU_CMD_HIDE = 1003;
	private static final int MENU_CMD_BAN = 1004;

	Button Operator_Button, Add_but, Reload_But, OnLine_But, Map_List_But;
	ProgressBar Main_ProgressBar;
	ListView OsmotryListView;
	/**
	 * sMes holds the confirmation text built in onContextItemSelected, and it must be set before
	 * showDialog because onCreateDialog and onPrepareDialog both read it. isOnLine caches the last
	 * read of the isOnLine preference.
	 */
	String sMes, isOnLine;
	/**
	 * This list is handed to the adapter in onCreate, so it is cleared and refilled in place
	 * rather than replaced, and list positions index straight into it.
	 */
	ArrayList<Osmotry> OsmotryAL = new ArrayList<Osmotry>();

	ToDoItemAdapter aa;
	/**
	 * Holds the row the user last tapped or long-pressed. The hide and ban confirmations read its
	 * id at the moment the user answers yes.
	 */
	public Osmotry selectedOsmotr;

	/**
	 * Holds the background for the on-line button that is applied on ACTION_UP, so after the press
	 * highlight the button settles to the drawable for its current state.
	 */
	int layout_bg_but_on_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Registred_Chek(this);

		// 1 - Не используем геокодинг
		// 2 - Устанавливаем ListView
		// 3 - Грузим Actions с сервера
			
		isReverseGeocoding = false;
		isReverseGeocodingEditText = false;
		isUseNetsPos=true;
		getGPS(60);
		
		// 2
		OsmotryListView = (ListView) this.findViewById(R.id.ActionListView);
		Main_ProgressBar = (ProgressBar) findViewById(R.id.Main_ProgressBar);

		// устанавливаем кастомный адаптер
		int layoutID = R.layout.list_item_2;
		// The adapter must exist before the first load below, because the load's completion step
		// calls aa.notifyDataSetChanged().
		aa = new ToDoItemAdapter(this, layoutID, OsmotryAL);
		OsmotryListView.setAdapter(aa);

		OsmotryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> _av, View _v, int _index, long id) {

				// The click index maps directly onto OsmotryAL because the adapter shows that same
				// list in the same order.
				selectedOsmotr = OsmotryAL.get(_index);

				// Each field the detail screen needs travels as an extra, keyed by the getter's
				// name, so these strings are the only link between the two screens. The nickname
				// is resolved with prefs at this point. The screen is started for a result so that
				// onActivityResult can reload the list when it returns.
				Intent i = new Intent(MotoRouterActivity.this, ActionViewActivity.class);
				// параметры отправляем в класс
				i.putExtra("getAcFl_ID", selectedOsmotr.getAcFl_ID());
				i.putExtra("getTime", selectedOsmotr.getTime());
				i.putExtra("getNik", selectedOsmotr.getNik(prefs));
				i.putExtra("getNikStrong", selectedOsmotr.getNikStrong());
				i.putExtra("getPhone", selectedOsmotr.getPhone());
				i.putExtra("getActionStatusID", selectedOsmotr.getActionStatusID());

				i.putExtra("getActionType", selectedOsmotr.getActionType());
				i.putExtra("getActionType1", selectedOsmotr.getActionType1());
				i.putExtra("getActionType2", selectedOsmotr.getActionType2());
				i.putExtra("getActionType3", selectedOsmotr.getActionType3());

				i.putExtra("getMemo", selectedOsmotr.getMemo());

				i.putExtra("Lat", selectedOsmotr.getLat());
				i.putExtra("Lng", selectedOsmotr.getLng());
				i.putExtra("getDistance", selectedOsmotr.getDistance());
				i.putExtra("getPriehali", selectedOsmotr.getPriehali());
				i.putExtra("getEdut", selectedOsmotr.getEdut());
				i.putExtra("getDateFin", selectedOsmotr.getDateFin());

				i.putExtra("getEdutYa", selectedOsmotr.getEdutYa());
				i.putExtra("getPriehalYa", selectedOsmotr.getPriehalYa());
				i.putExtra("getsAddr", selectedOsmotr.getsAddr());

				i.putExtra("getMesage", selectedOsmotr.getMesage());

				startActivityForResult(i, Action_View_Activity);

			}
		});

		// 3
		OsmotryGetWSsynhro("ToDay");

		// Кнопка "Объявить осмотр"
		Add_but = (Button) findViewById(R.id.Add_Action_But);
		Add_but.setVisibility(View.VISIBLE);
		Add_but.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				// The work happens on ACTION_DOWN, and returning true there lets the later
				// ACTION_UP reach this listener too. Any other action returns false.
				boolean consumed = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Add_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
					Handler handler = new Handler();
					// A posted Runnable clears the highlight after 1000 ms, whether or not
					// ACTION_UP arrives.
					handler.postDelayed(new Runnable() {
						public void run() {
							Add_but.setBackgroundResource(R.layout.bg_but_pan_off);
						}

					}, 1000);

					// Both location listeners are stopped before this screen is left. Each removal
					// is wrapped separately, so if the first throws the second still runs.
					try {
						locationManager.removeUpdates(MylocationListener);
					} catch (Exception e) {
						// Maybe empty
					}

					try {
						locationManager.removeUpdates(MylocationListener_WiFi);
					} catch (Exception e) {
						// Maybe empty
					}

					TextView Mytext = (TextView) findViewById(R.id.myLocationText);
					Mytext.setText("w");
					GPS_ProgressBar.setVisibility(View.GONE);

					Intent i = new Intent(MotoRouterActivity.this, ActionActivity.class);
					startActivityForResult(i, Action_Activity);
					consumed = true;
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Add_but.setBackgroundResource(R.layout.bg_but_pan_off);
					consumed = true;
				}
				return consumed;
			}
		});

		// Кнопка "Обновить список"
		Reload_But = (Button) findViewById(R.id.Reload_But);
		Reload_But.setVisibility(View.VISIBLE);
		Reload_But.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				boolean consumed = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Reload_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
					// The reload fires on press, not on release.
					OsmotryGetWSsynhro("ToDay");
					consumed = true;
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Reload_But.setBackgroundResource(R.layout.bg_but_pan_off);
					consumed = true;
				}
				return consumed;
			}
		});

		// Кнопка "На карту"
		if (Integer.parseInt(prefs.getString("MemberStatusID", "0")) > -1) {
			Map_List_But = (Button) findViewById(R.id.Map_List_But);
			Map_List_But.setVisibility(View.VISIBLE);
			Map_List_But.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent me) {
					boolean consumed = false;
					if (me.getAction() == MotionEvent.ACTION_DOWN) {
						Map_List_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
						Intent i = new Intent(MotoRouterActivity.this, MapActionsActivity.class);
						startActivityForResult(i, MapActions_Activity);
						consumed = true;
					} else if (me.getAction() == MotionEvent.ACTION_UP) {
						Map_List_But.setBackgroundColor(Color.argb(0, 0, 0, 0));
						consumed = true;
					}
					return consumed;
				}
			});
		}

		// Кнопка вызова оператора
		Operator_Button = (Button) findViewById(R.id.Operator_Button);
		Operator_Button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				boolean consumed = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Operator_Button.setBackgroundColor(Color.argb(255, 255, 153, 51));

					String uri = "tel:" + "+70000000000";
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);

					consumed = true;

				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					Operator_Button.setBackgroundResource(R.layout.bg_but_pan_off);
					consumed = true;
				}
				return consumed;
			}
		});

		// Кнопка включения isOnLine
		OnLine_But = (Button) findViewById(R.id.OnLine_But);
		OnLine_But.setVisibility(View.VISIBLE);
		OnLine_But.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				boolean consumed = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					OnLine_But.setBackgroundColor(Color.argb(255, 255, 153, 51));

					// The stored preference, not the button text, decides the state. It is read
					// fresh on every press, flipped and written back with SetPrefs. Only the
					// switch to On starts DeltaService2, and switching off only changes the
					// preference and the button.
					isOnLine = prefs.getString("isOnLine", "Off");

					if (isOnLine.equalsIgnoreCase("On")) {
						SetPrefs("isOnLine", "Off");
						layout_bg_but_on_line = R.layout.bg_but_pan_off;

						OnLine_But.setText("Off Line");
						OnLine_But.setTextColor(Color.rgb(128, 128, 128));

					} else {
						SetPrefs("isOnLine", "On");
						layout_bg_but_on_line = R.layout.bg_but_pan_on;

						OnLine_But.setText("On Line");
						OnLine_But.setTextColor(Color.rgb(255, 153, 51));

						StartDeltaService2();
					}

					consumed = true;

				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					OnLine_But.setBackgroundResource(layout_bg_but_on_line);

					consumed = true;
				}
				return consumed;
			}
		});

		// The initial button state follows the stored preference. Any value other than On (case
		// ignored), including the default Off, shows Off Line.
		isOnLine = prefs.getString("isOnLine", "Off");
		if (!isOnLine.equalsIgnoreCase("On")) {
			layout_bg_but_on_line = R.layout.bg_but_pan_off;
			OnLine_But.setText("Off Line");
			OnLine_But.setTextColor(Color.rgb(128, 128, 128));
		} else {
			layout_bg_but_on_line = R.layout.bg_but_pan_on;
			OnLine_But.setText("On Line");
			OnLine_But.setTextColor(Color.rgb(255, 153, 51));
		}
		OnLine_But.setBackgroundResource(layout_bg_but_on_line);

		if (IsRegist.equalsIgnoreCase("Ok")) {
			SetPrefs("CountStart", "20");
		}

		// контекстное меню только для пользователей со статусом выше 0
		if (Integer.parseInt(prefs.getString("MemberStatusID", "0")) > 0) {
			registerForContextMenu(OsmotryListView);
		}

	}

	/**
	 * Starts DeltaService2 and swallows any exception from startService, so a failed start still
	 * leaves the on-line preference set to On.
	 */
	private void StartDeltaService2() {
		// Запускаем DeltaService2
		try {
			Intent service = new Intent(MotoRouterActivity.this, DeltaService2.class);
			startService(service);
		} catch (Exception e) {
		}

	}

	// загрузка списка осмотров с сервера
	private void OsmotryGetWSsynhro(final String MyDate) {

		// Nothing is fetched unless IsRegist is Ok. In that case the list, the progress bar and
		// the adapter are left as they were.
		if (IsRegist.equalsIgnoreCase("Ok")) {
			// The stored coordinates, or the fixed defaults when none are stored, go to
			// ReverseGeocodingMain on the calling thread before the worker starts.
			ReverseGeocodingMain(Double.parseDouble(prefs.getString("lats", "55.7519")),
					Double.parseDouble(prefs.getString("lngs", "37.6173")));

			// The Handler is created on the calling UI thread, so runnables posted from the worker
			// run back on that thread, where views may be touched.
			final Handler mHandler = new Handler();

			Main_ProgressBar.setVisibility(View.VISIBLE);

			// Creating and starting the new thread
			new Thread() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
						}
					});

					try {
						// получаем список в пределах DistanceList исходя из
						// координат клиента
						String lngs_l = prefs.getString("lngs", "37.6173");
						String lats_l = prefs.getString("lats", "55.7519");

						SetPrefs("lngs_l", lngs_l);
						SetPrefs("lats_l", lats_l);

						GetWS("F6", lngs_l, lats_l, prefs.getString("DistanceList", "5000"));

					} catch (final Exception e) {
						// An exception here is only printed. The completion step below still runs
						// either way.
						e.printStackTrace();
					}

					mHandler.post(new Runnable() {
						public void run() {

							// GetWS_end rebuilds OsmotryAL from the shared results, then the
							// adapter is told to redraw. The progress bar is hidden last, and any
							// exception from that step is ignored.
							GetWS_end(MyDate);
							aa.notifyDataSetChanged();

							try {
								Main_ProgressBar.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
							}
						}
					});
				}
			}.start();
		}

	}

	private void GetWS_end(final String MyDate) {
		// The list is cleared first, so after an error or an empty reply no rows are shown. A
		// non-null eWS shows the error dialog. Otherwise a row count of zero shows the "no events"
		// alert, and that includes the case where reading tableOsm throws and RowCount stays 0.
		OsmotryAL.clear();
		int RowCount;
		String TimePl;
		String TimeFc;

		if (IsRegist.equalsIgnoreCase("Ok")) {

			if (eWS != null) {
				// Выводим сообщение об ошибке
				ErrorDIALOGsetMessage = myError(eWS.toString());
				showDialog(Error_DIALOG);
			} else {
				RowCount = 0;
				try {
					RowCount += tableOsm.getPropertyCount();
				} catch (Exception e) {

				}

				if (RowCount > 0) {
					for (int x = 0; x < RowCount; x++) {

						// Each property of tableOsm is one row, and cs reads one named field of it
						// as a string. The short keys feed the Osmotry constructor by position, so
						// their order must match its parameters.
						SoapObject tr = (SoapObject) tableOsm.getProperty(x);

						TimePl = cs(tr, "TI");
						// Both times are cut to their first five characters, so 14:35:20 becomes
						// 14:35. Strings of five characters or fewer are kept as they are.
						if (TimePl.length() > 5)
							TimePl = TimePl.substring(0, 5);
						TimeFc = cs(tr, "DF");
						if (TimeFc.length() > 5)
							TimeFc = TimeFc.substring(0, 5);

						Osmotry osm = new Osmotry(cs(tr, "AFID"), // Код акции
								TimePl, // Время
								cs(tr, "NI"), // Ник
								cs(tr, "T"), // Телефон
								cs(tr, "ST"), // Статус
								cs(tr, "AT"), // Пассаж1
								cs(tr, "AT1"), // Пассаж2
								cs(tr, "AT2"), // Пассаж3
								cs(tr, "AT3"), // Пассаж4
								cs(tr, "ME"), // Описание
								cs(tr, "iY"), // Lat
								cs(tr, "iX"), // Lng
								cs(tr, "DI"), // Растояние
								cs(tr, "PR"), // Приходит
								cs(tr, "ED"), // Едет
								TimeFc, // Окончание
								cs(tr, "EDU"), // Едет Ya
								cs(tr, "PRU"), // Приходит Ya
								cs(tr, "US"), // Владелец
								cs(tr, "sA"), // Адрес
								cs(tr, "MS")); // Статус пользователя

						OsmotryAL.add(osm);
					}
				} else {// Нет совпадений!
					ErrorDIALOGsetMessage = "Нет событий";
					showDialog(Alert_DIALOG);
				}

			}// eWS!=null
		}// IsRegist
	}

	/**
	 * Asks the server, through command F91, to hide the event with the given id, while a modal
	 * progress dialog is shown. A set eWS wins and shows an error. Otherwise the reply counts as
	 * success only when tableOsm_Str equals True (case ignored), and then the list reloads. Any
	 * other reply is shown as an error.
	 */
	private void HideAction(final String ActionFlowID) {

		final Handler mHandler = new Handler();
		final ProgressDialog di = ProgressDialog.show(MotoRouterActivity.this, "", "Запрос к серверу ...", true);

		// Creating and starting the new thread
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});

				try {
					// скрываем событие на сервере
					GetWS_Str15("F91", ActionFlowID, "1", "", "", "", "", "", "", "", "iX", "iY", "");

				} catch (final Exception e) {
				}

				// This runs on the UI thread, and the progress dialog is dismissed before any
				// result dialog is shown.
				mHandler.post(new Runnable() {
					public void run() {
						di.dismiss();
						if (eWS != null) {
							// Выводим сообщение об ошибке
							ErrorDIALOGsetMessage = myError(eWS.toString());
							showDialog(Error_DIALOG);
						} else {
							// Выводим сообщение что информация передана
							if (tableOsm_Str.equalsIgnoreCase("True")) {
								ErrorDIALOGsetMessage = "Информация передана.";
								showDialog(Alert_DIALOG);
								OsmotryGetWSsynhro("");
							} else {
								ErrorDIALOGsetMessage = "Ошибка. Информация НЕ передана. " + myError(tableOsm_Str);
								showDialog(Error_DIALOG);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Follows the same flow and result handling as HideAction, but uses command F92 on the given
	 * event id.
	 */
	private void BanUserOnAction(final String ActionFlowID) {
		final Handler mHandler = new Handler();
		final ProgressDialog di = ProgressDialog.show(MotoRouterActivity.this, "", "Запрос к серверу ...", true);

		// Creating and starting the new thread
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});

				try {
					// баним пользователя события на сервере
					GetWS_Str15("F92", ActionFlowID, "1", "", "", "", "", "", "", "", "iX", "iY", "");
				} catch (final Exception e) {
				}

				mHandler.post(new Runnable() {
					public void run() {
						di.dismiss();
						if (eWS != null) {
							// Выводим сообщение об ошибке
							ErrorDIALOGsetMessage = myError(eWS.toString());
							showDialog(Error_DIALOG);
						} else {
							// Выводим сообщение что информация передана
							if (tableOsm_Str.equalsIgnoreCase("True")) {
								ErrorDIALOGsetMessage = "Информация передана.";
								showDialog(Alert_DIALOG);
								OsmotryGetWSsynhro("");
							} else {
								ErrorDIALOGsetMessage = "Ошибка. Информация НЕ передана. " + myError(tableOsm_Str);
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
		// The base class gets the first chance at every dialog id. Only ids it returns null for
		// fall through to the cases here, and an unknown id yields null.
		Dialog Super = super.onCreateDialog(id);

		if (Super != null) {
			return Super;
		} else {

			switch (id) {
			case OperatorYesNo_DIALOG:
				AlertDialog.Builder OperatorYesNoDialog = new AlertDialog.Builder(this);
				OperatorYesNoDialog.setTitle("Передача в Дельту");
				OperatorYesNoDialog.setMessage("Запросить отзвон оператора?");
				// Both answers in this dialog only close it.
				OperatorYesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				OperatorYesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				return OperatorYesNoDialog.create();

			case MENU_CMD_HIDE:
				AlertDialog.Builder HideYesNoDialog = new AlertDialog.Builder(this);
				HideYesNoDialog.setTitle(R.string.app_name);
				// sMes is applied here only when the dialog is first created. Android reuses a
				// managed dialog after that, so onPrepareDialog sets the message again.
				HideYesNoDialog.setMessage(sMes);
				HideYesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// selectedOsmotr is read when the user answers, which means it is the row
						// set by the last context-menu selection.
						HideAction(selectedOsmotr.getAcFl_ID());
					}
				});
				HideYesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				return HideYesNoDialog.create();

			case MENU_CMD_BAN:
				AlertDialog.Builder BanYesNoDialog = new AlertDialog.Builder(this);
				BanYesNoDialog.setTitle(R.string.app_name);
				BanYesNoDialog.setMessage(sMes);
				BanYesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BanUserOnAction(selectedOsmotr.getAcFl_ID());
					}
				});
				BanYesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				return BanYesNoDialog.create();

			}
			return null;
		}

	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		// Runs before every display of a managed dialog, so the hide and ban prompts always show
		// the current sMes rather than the text from their first showing.
		switch (id) {

		case MENU_CMD_HIDE:
			((AlertDialog) dialog).setMessage(sMes);
			break;

		case MENU_CMD_BAN:
			((AlertDialog) dialog).setMessage(sMes);
			break;

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.ActionListView) {
			// Если контекстное меню было использовано, то getMenuInfo()
			// возвращает объект AdapterView.AdapterContextMenuInfo,
			// где находится позиция вызванного из списка контекстного меню
			// элемента,id позиции и View элемента
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The long-pressed row becomes the selection straight away, before the menu appears.
			selectedOsmotr = OsmotryAL.get(info.position);

			// для события с кодом "0" меню не показываем
			boolean Enabled_Selec = !selectedOsmotr.getAcFl_ID().equalsIgnoreCase("0");

			if (Enabled_Selec) {
				// The list position goes into the item id and the command into the item order, and
				// onContextItemSelected relies on exactly this split to find both the row and the
				// action. For example, choosing БАН on row 3 gives id 3 and order 1004.
				menu.add(0, info.position, MENU_CMD_HIDE, "Скрыть").setEnabled(Enabled_Selec);
				menu.add(0, info.position, MENU_CMD_BAN, "БАН").setEnabled(Enabled_Selec);
				// устанавливаем в качестве
				// header title значение поля item по position
				menu.setHeaderTitle(Html.fromHtml(selectedOsmotr.toString()));
			}

		}
	}

	// Обработка выбора пункта контекстного меню
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position stored in onCreateContextMenu, so it indexes OsmotryAL
		// directly.
		selectedOsmotr = OsmotryAL.get(item.getItemId());

		switch (item.getOrder()) {

		case MENU_CMD_HIDE:
			// sMes must be built before showDialog, because onPrepareDialog copies it into the
			// dialog. The hide prompt quotes the whole event text, while the ban prompt quotes
			// only the nickname.
			sMes = "Скрыть '" + Html.fromHtml(selectedOsmotr.toString()) + "'?";
			showDialog(MENU_CMD_HIDE);
			break;
		case MENU_CMD_BAN:
			sMes = "Бан '" + Html.fromHtml(selectedOsmotr.getNik(prefs)) + "'?";
			showDialog(MENU_CMD_BAN);
			break;

		}
		// Every item is reported as handled, including orders that match neither case.
		return true;
	}

	@Override
	public void UpDateList() {
		super.UpDateList();

		// After the base class's update, the list is fetched again from the server.
		OsmotryGetWSsynhro("");

	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {

		super.onActivityResult(reqCode, resCode, data); // important!
		// The base call runs first. Either of the two result codes triggers the same reload, and
		// any other result leaves the list as it is.
		if (resCode == RESULT_Ok) {
			// обновляем список
			OsmotryGetWSsynhro("ToDay");
		}
		if (resCode == RESULT_UpDate) {
			OsmotryGetWSsynhro("ToDay");
		}
		return;
	}
}
